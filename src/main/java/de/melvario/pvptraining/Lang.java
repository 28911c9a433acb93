package de.melvario.pvptraining;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Sprachschicht: alle Texte der Mod sind deutsch, Lang macht daraus Englisch, wo Englisch
 * gewünscht ist – je Spieler (Titel) oder je Welt (Schilder, Tafeln, Namen).
 */
public final class Lang {

    /** Deutsch → Englisch, aus der Tabelle im Jar. */
    private static final Map<String, String> EN = loadTable();
    /** Die deutschen Phrasen, längste zuerst. */
    private static final List<String> KEYS = new ArrayList<>(EN.keySet());
    static {
        KEYS.sort(Comparator.comparingInt(String::length).reversed());
    }

    /** Eigene Wahl je Spieler: true Deutsch, false Englisch; fehlt = automatisch. */
    private static final Map<UUID, Boolean> CHOICE = new HashMap<>();

    private static Path file;
    private static boolean worldGerman = true;

    private Lang() {}

    // ---------------------------------------------------------------- world language

    static void loadWorld(MinecraftServer server) {
        // The file holds "de" or "en". No file (or an unreadable one) means German.
        file = server.getWorldPath(LevelResource.ROOT).resolve("pvp_training_lang.txt");
        worldGerman = true;
        if (Files.exists(file)) {
            try {
                worldGerman = Files.readString(file, StandardCharsets.UTF_8).trim().startsWith("de");
            } catch (Exception e) {
                PvpTraining.LOGGER.error("Weltsprache konnte nicht geladen werden", e);
            }
        }
    }

    static void setWorld(boolean german) {
        worldGerman = german;
        if (file == null) return;
        try {
            Files.writeString(file, german ? "de" : "en", StandardCharsets.UTF_8);
        } catch (Exception e) {
            PvpTraining.LOGGER.error("Weltsprache konnte nicht gespeichert werden", e);
        }
    }

    /** Text in der Weltsprache. */
    static String world(String german) {
        return worldGerman ? german : english(german);
    }

    // ---------------------------------------------------------------- player language

    static void set(ServerPlayer p, Boolean german) {
        if (german == null) CHOICE.remove(p.getUUID());
        else CHOICE.put(p.getUUID(), german);
    }

    static boolean german(ServerPlayer p) {
        // While automatic, the client's game language decides, e.g. "de_de" or "de_at".
        Boolean c = CHOICE.get(p.getUUID());
        if (c != null) return c;
        String lang = p.clientInformation().language();
        return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("de");
    }

    /** Text in der Sprache des Spielers. */
    static String tr(ServerPlayer p, String german) {
        return german(p) ? german : english(german);
    }

    // ---------------------------------------------------------------- translation

    /**
     * Replaces every known German phrase, longest first; a replaced stretch is not touched again,
     * and a phrase only matches as whole words. Unknown parts stay as they are, so "Bot Leicht –
     * gleich geht's los" becomes "Bot Easy – get ready".
     */
    private static String english(String text) {
        if (text == null || text.isEmpty()) return text;
        int n = text.length();
        boolean[] taken = new boolean[n];
        String[] at = new String[n];
        for (String key : KEYS) {
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + 1)) {
                int end = i + key.length();
                if (free(taken, i, end) && edge(text, i - 1, key.charAt(0))
                        && edge(text, end, key.charAt(key.length() - 1))) {
                    for (int j = i; j < end; j++) taken[j] = true;
                    at[i] = key;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; ) {
            if (at[i] != null) {
                sb.append(EN.get(at[i]));
                i += at[i].length();
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString();
    }

    private static boolean free(boolean[] taken, int from, int to) {
        for (int j = from; j < to; j++) if (taken[j]) return false;
        return true;
    }

    /** A phrase that starts or ends with a letter or digit must not continue a word there. */
    private static boolean edge(String text, int i, char inside) {
        if (!Character.isLetterOrDigit(inside) || i < 0 || i >= text.length()) return true;
        return !Character.isLetterOrDigit(text.charAt(i));
    }

    private static Map<String, String> loadTable() {
        try (InputStream in = Lang.class.getResourceAsStream("/pvp_training/lang_en.json")) {
            if (in == null) throw new IllegalStateException("pvp_training/lang_en.json fehlt");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
                if (m != null) return m;
            }
        } catch (Exception e) {
            PvpTraining.LOGGER.error("Englische Texte konnten nicht geladen werden", e);
        }
        return new HashMap<>();
    }
}
