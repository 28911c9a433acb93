/*
 * Sends players chat lines behind a "[PvP] " prefix, action-bar text, clickable chat buttons and
 * positional sounds. Also runs console commands with output suppressed unless verbose is set,
 * logging any exception. title translates its texts with Lang.tr, wraps them as JSON text via json
 * and quote, and issues three title commands through run. The remaining helpers format ratios,
 * decimals and tick counts as text.
 */
package de.melvario.pvptraining;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class Msg {
    private Msg() {}

    public static MutableComponent prefix() {
        return Component.literal("[PvP] ").withStyle(ChatFormatting.DARK_AQUA);
    }

    public static void send(ServerPlayer p, String text, ChatFormatting color) {
        // Each of info, good and bad goes through here, differing only in colour.
        p.sendSystemMessage(prefix().append(Component.literal(text).withStyle(color)));
    }

    public static void info(ServerPlayer p, String text) { send(p, text, ChatFormatting.GRAY); }
    public static void good(ServerPlayer p, String text) { send(p, text, ChatFormatting.GREEN); }
    public static void bad(ServerPlayer p, String text) { send(p, text, ChatFormatting.RED); }

    public static void actionbar(ServerPlayer p, String text, ChatFormatting color) {
        // The true flag places the text in the action bar above the hotbar rather than in chat.
        p.sendSystemMessage(Component.literal(text).withStyle(color), true);
    }

    /** Klickbarer Button im Chat (z.B. "[Training starten]"). */
    public static MutableComponent button(String label, String command, ChatFormatting color, String hover) {
        // Clicking runs the command as the clicking player, and hovering shows the hover text.
        return Component.literal("[" + label + "]").withStyle(s -> s
                .withColor(color)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
    }

    public static void sound(ServerPlayer p, SoundEvent sound, float volume, float pitch) {
        // Passing null as the excluded player means every listener in range hears it, p included.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    // ---- Serverbefehle ----

    /** true: Ausgaben der internen Befehle nicht unterdruecken, z.B. fuer Debugging. */
    public static boolean verbose = false;

    /** Fuehrt einen Serverbefehl aus; Fehler werden nur geloggt. */
    public static void run(MinecraftServer server, String command) {
        try {
            CommandSourceStack src = server.createCommandSourceStack();
            // Feedback is dropped unless verbose is true, so helper commands such as title don't
            // echo to the console.
            if (!verbose) src = src.withSuppressedOutput();
            server.getCommands().performPrefixedCommand(src, command);
        } catch (Exception e) {
            PvpTraining.LOGGER.warn("Befehl fehlgeschlagen: {} ({})", command, e.toString());
        }
    }

    /** Vollbild-Titel fuer den Spieler. */
    public static void title(ServerPlayer p, String title, String sub, String color) {
        // Times are 5, 30 and 10 ticks for fade-in, stay and fade-out. The subtitle is sent before
        // the title because the title command is what shows the stored subtitle.
        MinecraftServer server = p.level().getServer();
        String name = p.getPlainTextName();
        title = Lang.tr(p, title);
        sub = Lang.tr(p, sub);
        run(server, "title " + name + " times 5 30 10");
        run(server, "title " + name + " subtitle " + json(sub, "gray"));
        run(server, "title " + name + " title " + json(title, color));
    }

    public static String json(String text, String color) {
        // Example: json("Hi", "gold") gives {text:"Hi",color:"gold"}. Only the text is escaped;
        // color is inserted verbatim.
        return "{text:" + quote(text) + ",color:\"" + color + "\"}";
    }

    public static String quote(String s) {
        // Escapes double quote, backslash and newline, so a"b becomes "a\"b" with the outer quotes
        // added.
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                default -> sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    // ---- Formatierung ----

    public static String pct(double v) { return String.format(Locale.ROOT, "%.0f %%", v * 100); }
    public static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }
    public static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /**
     * Uses 50 ms per tick. For example, 1234 ticks is 61700 ms, giving 1 minute, 61 % 60 = 1
     * second and 700 / 10 = 70 hundredths, so "1:01.70".
     */
    public static String time(int ticks) {
        int ms = ticks * 50;
        return String.format(Locale.ROOT, "%d:%02d.%02d", ms / 60000, (ms / 1000) % 60, (ms % 1000) / 10);
    }
}
