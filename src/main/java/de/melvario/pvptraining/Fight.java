/*
 * Runs timed fights of one player against a TrainingBot, or of two players against each other,
 * with one Session per participant kept in a static map keyed by player UUID. A duel creates two
 * sessions that point at each other through opponent. tick advances every session each server
 * tick: a three-second countdown, then arena and bot checks, a timeout and a live action-bar
 * readout. A fight ends through finish, which records stats, heals, teleports to the lobby, sends
 * a debriefing and resets the arena, or through abort, which records nothing and also cancels the
 * duel partner's session.
 */
package de.melvario.pvptraining;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Herausforderungen gegen Bots und Spieler: Vorbereitung, Countdown, Zeitlimit,
 * Ausgang und die Nachbesprechung samt Statistik.
 */
public final class Fight {
    private Fight() {}

    private static final int COUNTDOWN = 60;          // 3 s
    private static final int TIMEOUT = 20 * 300;      // 5 Minuten

    /**
     * ticks counts from session creation, countdown included. over stops a session from being
     * finished or aborted twice while a copied session list is still being iterated.
     */
    private static final class Session {
        final java.util.UUID player;
        final Kind kind;
        final BotLevel level;                          // null = Spieler-Duell
        TrainingBot bot;
        java.util.UUID opponent;
        int ticks;
        boolean over;

        Session(java.util.UUID player, Kind kind, BotLevel level) {
            this.player = player;
            this.kind = kind;
            this.level = level;
        }
    }

    /**
     * A duel has two entries here, one per player, whose opponent fields name each other.
     */
    private static final Map<java.util.UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Keyed by the challenged player, so a new challenge to the same target replaces the older
     * one. CHALLENGE_KIND is kept in step under the same key.
     */
    private static final Map<java.util.UUID, java.util.UUID> CHALLENGES = new HashMap<>(); // ziel -> herausforderer
    private static final Map<java.util.UUID, Kind> CHALLENGE_KIND = new HashMap<>();

    public static boolean inFight(ServerPlayer p) {
        return SESSIONS.containsKey(p.getUUID());
    }

    /**
     * Compares by identity, scanning every session.
     */
    public static boolean isFightBot(Entity e) {
        for (Session s : SESSIONS.values()) {
            if (s.bot == e) return true;
        }
        return false;
    }

    /**
     * A session counts as occupying the arena only if neither its player nor its opponent is
     * except. Callers stop the player's own fight first, so only other people's fights remain to
     * block.
     */
    private static boolean arenaBusy(Kind kind, java.util.UUID except) {
        for (Session s : SESSIONS.values()) {
            if (s.kind == kind && !s.player.equals(except) && (s.opponent == null || !s.opponent.equals(except)))
                return true;
        }
        return false;
    }

    /**
     * The previous fight and drill are stopped before the busy check, so the player's own old
     * session cannot block the new one. The bot spawns facing yaw 180 and only switches to FIGHT
     * mode when tick reaches the end of the countdown.
     */
    public static void startBot(ServerPlayer p, Kind kind, BotLevel level) {
        if (!kind.combat) { Msg.bad(p, "In diesem Bereich gibt es keine Bots."); return; }
        stop(p, false);
        Drills.stop(p, false);
        if (arenaBusy(kind, p.getUUID())) {
            Msg.bad(p, "Die Arena " + kind.title + " ist gerade belegt. Nimm den Drill-Bereich oder warte kurz.");
            return;
        }
        ServerLevel world = p.level();
        MapBuilder.resetArena(world, kind);
        Kits.give(p, kind);

        Vec3 spawn = Area.arenaPlayer(kind);
        p.teleportTo(world, spawn.x, spawn.y, spawn.z, java.util.Set.of(), 0, 0, true);
        p.resetFallDistance();
        Vec3 botPos = Area.arenaBot(kind);
        Session s = new Session(p.getUUID(), kind, level);
        s.bot = TrainingBot.fighter(world, kind, level, botPos, 180f, p);
        SESSIONS.put(p.getUUID(), s);
        Tracker.beginRound(p);
        Msg.title(p, kind.title, "Bot " + level.title + " – gleich geht's los", "gold");
    }

    /**
     * Only stores the challenge and notifies both players. Whether the challenger is still online
     * and the arena is free is checked in accept.
     */
    public static void challenge(ServerPlayer p, ServerPlayer other, Kind kind) {
        if (other == p) { Msg.bad(p, "Du kannst dich nicht selbst herausfordern."); return; }
        CHALLENGES.put(other.getUUID(), p.getUUID());
        CHALLENGE_KIND.put(other.getUUID(), kind);
        Msg.good(p, "Herausforderung an " + other.getPlainTextName() + " geschickt (" + kind.title + ").");
        other.sendSystemMessage(Msg.prefix()
                .append(Component.literal(p.getPlainTextName() + " fordert dich zum Duell (" + kind.title + ") heraus! ")
                        .withStyle(ChatFormatting.YELLOW))
                .append(Msg.button("Annehmen", "/pvp duell annehmen", ChatFormatting.GREEN, "Duell starten")));
    }

    public static void accept(ServerPlayer p) {
        // The challenge is removed before any check, so a failed acceptance still consumes it. A
        // challenger who has gone offline resolves to null here.
        java.util.UUID from = CHALLENGES.remove(p.getUUID());
        Kind kind = CHALLENGE_KIND.remove(p.getUUID());
        MinecraftServer server = p.level().getServer();
        ServerPlayer other = from == null ? null : server.getPlayerList().getPlayer(from);
        if (other == null || kind == null) {
            Msg.bad(p, "Keine offene Herausforderung.");
            return;
        }
        stop(p, false);
        stop(other, false);
        Drills.stop(p, false);
        Drills.stop(other, false);
        // Both players are checked separately because arenaBusy can exclude only one UUID at a
        // time.
        if (arenaBusy(kind, p.getUUID()) || arenaBusy(kind, other.getUUID())) {
            Msg.bad(p, "Die Arena " + kind.title + " ist gerade belegt.");
            Msg.bad(other, "Die Arena " + kind.title + " ist gerade belegt.");
            return;
        }
        ServerLevel world = p.level();
        MapBuilder.resetArena(world, kind);
        Kits.give(p, kind);
        Kits.give(other, kind);
        Vec3 a = Area.arenaPlayer(kind);
        Vec3 b = Area.arenaBot(kind);
        // The challenger takes the player start and the accepting player takes the bot start
        // facing yaw 180, so the two face each other.
        other.teleportTo(world, a.x, a.y, a.z, java.util.Set.of(), 0, 0, true);
        p.teleportTo(world, b.x, b.y, b.z, java.util.Set.of(), 180f, 0, true);
        Session s1 = new Session(other.getUUID(), kind, null);
        s1.opponent = p.getUUID();
        Session s2 = new Session(p.getUUID(), kind, null);
        s2.opponent = other.getUUID();
        SESSIONS.put(other.getUUID(), s1);
        SESSIONS.put(p.getUUID(), s2);
        Tracker.beginRound(p);
        Tracker.beginRound(other);
        Msg.title(p, "Duell", "gegen " + other.getPlainTextName(), "gold");
        Msg.title(other, "Duell", "gegen " + p.getPlainTextName(), "gold");
    }

    public static void tick(MinecraftServer server) {
        // Iterates over a copy because abort and finish remove entries from SESSIONS during the
        // loop. An aborted duel partner that is still in the copy is skipped through its over
        // flag.
        List<Session> list = new ArrayList<>(SESSIONS.values());
        for (Session s : list) {
            if (s.over) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.player);
            if (p == null) {
                abort(server, s);
                continue;
            }
            // ticks is incremented before the countdown check. At 20 the title shows (60 − 20) /
            // 20 = 2, at 40 it shows 1, and at 60 it shows "Los!", so no "3" ever appears.
            s.ticks++;

            // Countdown
            if (s.ticks < COUNTDOWN) {
                if (s.ticks % 20 == 0) {
                    int left = (COUNTDOWN - s.ticks) / 20;
                    Msg.title(p, String.valueOf(left), "", "yellow");
                    Msg.sound(p, SoundEvents.NOTE_BLOCK_HAT.value(), 1f, 1f);
                }
                continue;
            } else if (s.ticks == COUNTDOWN) {
                // For bot sessions, level is non-null, so reading its title is safe whenever bot
                // is set.
                Msg.title(p, "Los!", s.bot != null ? "Bot " + s.level.title : "Duell", "green");
                Msg.sound(p, SoundEvents.NOTE_BLOCK_PLING.value(), 1f, 1.5f);
                if (s.bot != null) s.bot.mode = TrainingBot.Mode.FIGHT;
            }

            // Aus der Arena geflogen → Abbruch
            if (!Area.inArena(s.kind, p.position()) && !p.isDeadOrDying()) {
                Msg.info(p, "Du hast die Arena verlassen – Kampf abgebrochen.");
                abort(server, s);
                continue;
            }
            // Bot gestorben / entfernt
            if (s.bot != null && (!s.bot.isAlive() || s.bot.isRemoved())) {
                if (!s.over) finish(server, s, true);
                continue;
            }
            // Bot aus der Arena gedrängt → zurückholen
            if (s.bot != null && !Area.inArena(s.kind, s.bot.position())) {
                Vec3 botPos = Area.arenaBot(s.kind);
                s.bot.teleportTo(botPos.x, botPos.y, botPos.z);
            }
            // The limit counts the countdown too, so the actual fighting time before a draw is
            // 6000 − 60 = 5940 ticks, which is 297 s.
            if (s.ticks > TIMEOUT) {
                Msg.info(p, "Zeit abgelaufen – unentschieden.");
                abort(server, s);
                continue;
            }

            // Refreshes twice per second. The shown time subtracts the countdown, so it starts at
            // zero on "Los!".
            if (s.ticks % 10 == 0) {
                Tracker.Counter c = Tracker.round(p);
                if (c != null) {
                    Msg.actionbar(p,
                            "Treffer " + c.hits + "/" + c.swings
                                    + "  ·  Combo " + Tracker.currentCombo(p)
                                    + "  ·  CPS " + Tracker.cps(p)
                                    + "  ·  " + Msg.time(s.ticks - COUNTDOWN),
                            ChatFormatting.AQUA);
                }
            }
        }
    }

    public static void onBotDeath(MinecraftServer server, TrainingBot bot) {
        // Uses a copy because finish removes the session from SESSIONS.
        for (Session s : new ArrayList<>(SESSIONS.values())) {
            if (s.bot == bot && !s.over) {
                finish(server, s, true);
            }
        }
    }

    /** Wertet den Tod eines Spielers im laufenden Kampf aus; true = behandelt. */
    public static boolean onPlayerDeath(MinecraftServer server, ServerPlayer p) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null || s.over) return false;
        // In a duel the opponent's session is fetched before finishing the loser, then finished as
        // a win, so both players get a debriefing. finish only removes its own player's entry, so
        // os is still present at that point.
        if (s.opponent != null) {
            Session os = SESSIONS.get(s.opponent);
            finish(server, s, false);
            if (os != null && !os.over) finish(server, os, true);
        } else {
            finish(server, s, false); // Bot gewann
        }
        return true;
    }

    private static void finish(MinecraftServer server, Session s, boolean win) {
        // The session is marked over and removed before anything else, so re-entrant calls through
        // events such as the bot's death find nothing to do. If the player is offline, the bot is
        // still discarded but no stats are recorded.
        s.over = true;
        SESSIONS.remove(s.player);
        ServerPlayer p = server.getPlayerList().getPlayer(s.player);
        if (s.bot != null && s.bot.isAlive()) s.bot.discard();
        if (p == null) return;
        Tracker.Counter c = Tracker.endRound(p);
        // Clamped so that a fight ending during the countdown, for example at tick 30, reports 0
        // instead of a negative time.
        int fightTicks = Math.max(0, s.ticks - COUNTDOWN);

        Stats.KindStats ks = Stats.get(p.getUUID(), p.getPlainTextName(), s.kind);
        String vs;
        if (s.level != null) {
            // Counters are indexed by BotLevel ordinal, one slot per level.
            if (win) ks.wins[s.level.ordinal()]++;
            else ks.losses[s.level.ordinal()]++;
            vs = "Bot " + s.level.title;
        } else {
            ServerPlayer o = server.getPlayerList().getPlayer(s.opponent);
            vs = o == null ? "Gegner" : o.getPlainTextName();
            ks.add(win ? "duell_siege" : "duell_niederlagen", 1L);
        }
        // Any hit counts as a combo of at least one: longestCombo 0 with 3 hits is reported as 1.
        int combo = Math.max(c.longestCombo, c.hits > 0 ? 1 : 0);
        Stats.addRound(p.getUUID(), p.getPlainTextName(), s.kind,
                s.level != null ? "bot_" + s.level.id : "duell",
                win ? "Sieg" : "Niederlage", c.accuracy(), combo, c.dealt);
        Stats.markDirty();

        // The player is healed before being teleported to the lobby, so they arrive with full
        // health and no effects.
        heal(p);
        Vec3 spawn = Area.lobby(s.kind);
        p.teleportTo(p.level(), spawn.x, spawn.y, spawn.z, java.util.Set.of(), 0, 0, true);

        // Ergebnis groß am Bildschirm
        Msg.title(p, win ? "Sieg!" : "Niederlage",
                vs + " · " + Msg.time(fightTicks),
                win ? "green" : "red");
        Msg.sound(p, win ? SoundEvents.PLAYER_LEVELUP : SoundEvents.VILLAGER_NO, 1f, 1f);

        // Ausführliche Nachbesprechung
        MutableComponent head = Msg.prefix()
                .append(Component.literal((win ? "Sieg" : "Niederlage") + " gegen " + vs
                        + " (" + s.kind.title + ") in " + Msg.time(fightTicks))
                        .withStyle(win ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD));
        p.sendSystemMessage(head);
        p.sendSystemMessage(Component.literal("  Trefferquote ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(Msg.pct(c.accuracy()) + " (" + c.hits + "/" + c.swings + ")")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  ·  Längste Combo ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.valueOf(combo)).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  ·  Krits ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.valueOf(c.crits)).withStyle(ChatFormatting.WHITE))
        );
        p.sendSystemMessage(Component.literal("  Schaden ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(Msg.f1(c.dealt) + " ausgeteilt / " + Msg.f1(c.taken) + " eingesteckt")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  ·  Max. CPS ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal(String.valueOf((int) c.maxCps)).withStyle(ChatFormatting.WHITE)));

        // Coaching-Tipp
        p.sendSystemMessage(Component.literal("  Tipp: ").withStyle(ChatFormatting.DARK_AQUA)
                .append(Component.literal(tip(s.kind, c, win)).withStyle(ChatFormatting.GRAY)));

        // Zeilen-Ende: Aktionen (Knöpfe)
        if (s.level != null) {
            MutableComponent row = Component.literal("  ");
            row.append(Msg.button("Nochmal", "/pvp bot " + s.kind.id + " " + s.level.id,
                    ChatFormatting.YELLOW, "Gleicher Bot"));
            if (s.level.ordinal() < BotLevel.values().length - 1) {
                BotLevel next = BotLevel.values()[s.level.ordinal() + 1];
                row.append(Component.literal(" ")).append(Msg.button("Stufe " + next.title,
                        "/pvp bot " + s.kind.id + " " + next.id, next.color, "Nächste Stufe"));
            }
            row.append(Component.literal(" "))
                    .append(Msg.button("Statistik", "/pvp stats " + s.kind.id, ChatFormatting.AQUA, "Statistik anzeigen"));
            p.sendSystemMessage(row);
        }

        // Arena zurücksetzen
        MapBuilder.resetArena(p.level(), s.kind);
    }

    /**
     * Checks run in a fixed order: heavy missing first (more than 10 swings and under 45%
     * accuracy), then clicking above 12 CPS except in CRYSTAL, and only then the per-kind advice.
     * For SCHWERT, hits / 4 is integer division: with 10 hits the threshold is 2, so 1 crit gets
     * the crit tip and 2 crits get the W-tap tip.
     */
    private static String tip(Kind k, Tracker.Counter c, boolean win) {
        if (c.swings > 10 && c.accuracy() < 0.45)
            return "Viele Fehlschläge – lieber auf vollen Cooldown warten und gezielt treffen.";
        if (c.swings > 0 && c.maxCps > 12 && k != Kind.CRYSTAL)
            return "Du spammst: Beim Schwert bringt Klicken über den Cooldown keinen Schaden.";
        return switch (k) {
            case SCHWERT -> c.crits < c.hits / 4
                    ? "Mehr Krits: springen, im Fallen schlagen, dabei nicht sprinten."
                    : "Halte Combos mit W-Tap (kurz loslassen nach dem Treffer).";
            case MACE -> "Je höher der Fall, desto mehr Schaden – Windladung unter die Füße und im Fallen schlagen.";
            case CRYSTAL -> "Obsidian, Kristall, sofort zünden – und das Totem in der Zweithand immer nachlegen.";
            case AXT -> "Hebt der Gegner den Schild: Axt nehmen und draufhauen – der Schild ist 5 s weg.";
            case BOGEN -> "Bei bewegten Zielen vorhalten; voll gespannt (1 s) fliegt der Pfeil am geradesten.";
            case SPEER -> "Nutze die Reichweite: auf 3,5–4,5 Blöcken stechen, für Anlauf-Stöße Abstand holen.";
            case UHC -> "Angel trifft → sofort hinterher schlagen. Bei wenig Leben Goldapfel hinter Blöcken.";
            case POT -> "Heiltrank beim Rückzug nach unten werfen, nicht im Nahkampf.";
            default -> win ? "Weiter so!" : "Probier es nochmal.";
        };
    }

    /** Setzt den Spieler in einen sauberen Zustand zurück. */
    public static void heal(ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        p.removeAllEffects();
        p.setRemainingFireTicks(0);
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(10f);
        p.resetFallDistance();
        p.setAbsorptionAmount(0f);
    }

    /**
     * Ends the fight without recording a result and without healing or teleporting anyone; only
     * the tracker round is closed. The recursion into the partner stops after one step, because
     * the partner's call finds this session already removed.
     */
    private static void abort(MinecraftServer server, Session s) {
        s.over = true;
        SESSIONS.remove(s.player);
        if (s.bot != null && s.bot.isAlive()) s.bot.discard();
        ServerPlayer p = server.getPlayerList().getPlayer(s.player);
        if (p != null) Tracker.endRound(p);
        if (s.opponent != null) {
            Session os = SESSIONS.get(s.opponent);
            if (os != null && !os.over) {
                ServerPlayer op = server.getPlayerList().getPlayer(os.player);
                if (op != null) Msg.info(op, "Duell abgebrochen.");
                abort(server, os);
            }
        }
    }

    /**
     * Does nothing when the player has no session. say only controls whether the confirmation
     * message is sent.
     */
    public static void stop(ServerPlayer p, boolean say) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null) return;
        abort(p.level().getServer(), s);
        if (say) Msg.info(p, "Kampf beendet.");
    }

    public static void stopAll(MinecraftServer server) {
        // Each abort may already remove a partner's session; the final clear empties the map in
        // any case.
        for (Session s : new ArrayList<>(SESSIONS.values())) abort(server, s);
        SESSIONS.clear();
    }
}
