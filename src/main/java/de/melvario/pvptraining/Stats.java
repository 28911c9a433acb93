/*
 * Keeps per-player training statistics in memory as a map from UUID string to PlayerStats and
 * stores it as pretty-printed JSON with Gson in the world folder. load must run first, because it
 * sets the file path and replaces the map; save writes only while the dirty flag is set, using a
 * temporary file and an atomic rename. Every call to get marks the data dirty, so even reads
 * through get make the next save write. Rankings are built on demand from each player's best map.
 */
package de.melvario.pvptraining;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Persistent stats per player and kind, file in the world folder. */
public final class Stats {

    // ---------------------------------------------------------------- data

    public static final class KindStats {
        public long swings, hits, crits, combosCount, combosSum;
        public int longestCombo;
        public double bestCps;
        public double damageDealt, damageTaken;
        public long reactionCount, reactionSumMs, reactionBestMs;
        /**
         * Four win counters and four loss counters per kind, held as fixed-size arrays.
         */
        public int[] wins = new int[4];
        public int[] losses = new int[4];
        /** Free-form counters by key */
        public Map<String, Long> extra = new HashMap<>();

        /**
         * Capped at 1 and 0 when there are no swings; 7 hits from 10 swings give 0.7, and 12 hits
         * from 10 swings give 1.
         */
        public double accuracy() { return swings == 0 ? 0 : Math.min(1, (double) hits / swings); }
        /**
         * 15 combo hits over 4 combos give 3.75; no combos give 0.
         */
        public double avgCombo() { return combosCount == 0 ? 0 : (double) combosSum / combosCount; }
        /**
         * Adds v to an existing counter, or creates the counter with v.
         */
        public void add(String key, long v) { extra.merge(key, v, Long::sum); }
    }

    public static final class Round {
        /**
         * Formatted as day, month, hour and minute, without a year.
         */
        public String when;
        public String kind;
        public String type;
        public String result;
        public double accuracy;
        public int bestCombo;
        public double score;
    }

    public static final class PlayerStats {
        /**
         * Stays "?" until a get call passes a non-null name.
         */
        public String name = "?";
        /**
         * Keys are Kind.id values.
         */
        public Map<String, KindStats> kinds = new LinkedHashMap<>();
        /** Drill id → best score */
        public Map<String, Double> best = new HashMap<>();
        public List<Round> history = new ArrayList<>();

        /**
         * Creates empty stats for a kind the first time that kind is asked for.
         */
        public KindStats of(Kind k) { return kinds.computeIfAbsent(k.id, x -> new KindStats()); }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("dd.MM. HH:mm");

    /**
     * Keyed by UUID strings, as written into the JSON file.
     */
    private static Map<String, PlayerStats> data = new HashMap<>();
    /**
     * null before load or after a failed load, which makes save do nothing.
     */
    private static java.nio.file.Path file;
    private static boolean dirty;

    private Stats() {}

    // ---------------------------------------------------------------- persistence

    public static void load(MinecraftServer server) {
        // Resets the in-memory data before reading. A missing or unreadable file leaves an empty
        // map; an unreadable one is kept as it is and never saved over.
        file = server.getWorldPath(LevelResource.ROOT).resolve("pvp_training_stats.json");
        // Replaced before reading, so a second load never merges with old data.
        data = new HashMap<>();
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Map<String, PlayerStats> m = GSON.fromJson(r,
                        new TypeToken<Map<String, PlayerStats>>() {}.getType());
                // Gson yields null for an empty file, which leaves the map empty.
                if (m != null) data = m;
            } catch (Exception e) {
                PvpTraining.LOGGER.error("Statistik konnte nicht geladen werden", e);
                file = null;
            }
        }
        dirty = false;
    }

    public static void save() {
        // Does nothing before load, after a failed load or when nothing changed.
        if (file == null || !dirty) return;
        try {
            // write-then-rename so a crash never corrupts the stats
            java.nio.file.Path tmp = file.resolveSibling("pvp_training_stats.json.tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
            // On any failure, including a file system that cannot do the atomic move, the error is
            // logged and dirty stays set, so the next save tries again.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            dirty = false;
        } catch (Exception e) {
            PvpTraining.LOGGER.error("Statistik konnte nicht gespeichert werden", e);
        }
    }

    public static void markDirty() { dirty = true; }

    // ---------------------------------------------------------------- access

    public static PlayerStats get(java.util.UUID id, String name) {
        // Creates an empty entry for an unknown player, so this never returns null.
        PlayerStats ps = data.computeIfAbsent(id.toString(), x -> new PlayerStats());
        if (name != null) ps.name = name;
        // Marks dirty even when the caller only reads.
        dirty = true;
        return ps;
    }

    public static KindStats get(java.util.UUID id, String name, Kind k) {
        return get(id, name).of(k);
    }

    public static void addRound(java.util.UUID id, String name, Kind kind, String type,
                                String result, double accuracy, int combo, double score) {
        PlayerStats ps = get(id, name);
        Round r = new Round();
        r.when = LocalDateTime.now().format(FMT);
        r.kind = kind.id;
        r.type = type;
        r.result = result;
        r.accuracy = accuracy;
        r.bestCombo = combo;
        r.score = score;
        ps.history.add(r);
        while (ps.history.size() > 200) ps.history.remove(0);
        dirty = true;
    }

    /** Enters a personal best; true = new record. */
    public static boolean submitBest(java.util.UUID id, String name, String drill,
                                     double score, boolean higherBetter) {
        PlayerStats ps = get(id, name);
        Double old = ps.best.get(drill);
        // Ties are not records. With higherBetter, old 10 and score 12 gives true; when lower is
        // better, old 30 and score 30 gives false.
        boolean better = old == null || (higherBetter ? score > old : score < old);
        if (better) ps.best.put(drill, score);
        // Marks dirty even when no record was set, because get already did.
        dirty = true;
        return better;
    }

    // ---------------------------------------------------------------- rankings

    public record Entry(String name, double score) {}

    /** The best n entries of a drill's personal bests. */
    public static List<Entry> top(String drill, boolean higherBetter, int n) {
        List<Entry> list = new ArrayList<>();
        for (PlayerStats ps : data.values()) {
            Double v = ps.best.get(drill);
            if (v != null) list.add(new Entry(ps.name, v));
        }
        Comparator<Entry> c = Comparator.comparingDouble(Entry::score);
        list.sort(higherBetter ? c.reversed() : c);
        // Returns a view of the first n entries, or the whole list when there are n or fewer.
        return list.size() > n ? list.subList(0, n) : list;
    }

    /**
     * Returns the live map, so removing or changing entries alters what the next save writes.
     */
    public static Map<String, PlayerStats> all() { return data; }
}
