/*
 * Seeds a stats file into a temporary world folder, boots one shared TestServer on it, then drives
 * console commands such as join, /pvp, wait, tp, block and suggest, and checks the printed lines
 * with has and hasNot. Tests also count bot entities and compare player positions. Each test uses
 * its own T1-prefixed player names, so the shared server and shared stats do not leak between
 * tests. The first test instead starts a separate server process on a fresh copy of the seeded
 * world.
 */
package de.melvario.pvptraining;

import static de.melvario.pvptraining.TestServer.has;
import static de.melvario.pvptraining.TestServer.hasNot;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.world.entity.boss.enderdragon.EndCrystal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs J0, J1, J2, J4, J5, J7–J10, J14, J20 through the console, and the history trend; stats are seeded in the world folder. */
class CommandJobsTest {
    /**
     * Started once in boot and stopped in halt; every test except j0 runs its commands on this
     * same server.
     */
    static TestServer ts;
    /**
     * Keyed by the player UUID string and written by Gson as the whole stats file, so an entry
     * only shows up if its key matches the joining player's UUID.
     */
    static final Map<String, Stats.PlayerStats> SEED = new HashMap<>();

    static Stats.PlayerStats seed(String name) {
        // Uses the name-based UUID of "OfflinePlayer:" plus the name, the scheme offline-mode
        // servers use, so this entry matches the player who later joins under that name;
        // computeIfAbsent returns the same object on repeat calls.
        String id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
        return SEED.computeIfAbsent(id, k -> {
            Stats.PlayerStats p = new Stats.PlayerStats();
            p.name = name;
            return p;
        });
    }

    /** Bot rounds of one kind, one per accuracy, stamped "01.01. 00:mm" by their place in the history. */
    static void rounds(String name, String kind, double... acc) {
        Stats.PlayerStats p = seed(name);
        for (double a : acc) {
            Stats.Round r = new Stats.Round();
            // The stamp comes from the history size before the add, so the first round reads
            // "00:01" and the twelfth "00:12"; a later call keeps counting, which is why T1Hana's
            // mace round becomes "00:13".
            r.when = String.format("01.01. 00:%02d", p.history.size() + 1);
            r.kind = kind;
            r.type = "bot_leicht";
            r.result = "Sieg";
            r.accuracy = a;
            r.bestCombo = 2;
            p.history.add(r);
        }
    }

    /**
     * Returns the sword stats object itself so callers can set further fields on it.
     */
    static Stats.KindStats sword(String name, long swings, long hits) {
        Stats.KindStats k = seed(name).of(Kind.SCHWERT);
        k.swings = swings;
        k.hits = hits;
        return k;
    }

    @BeforeAll
    static void boot() throws Exception {
        // These numbers feed j7: 7/10 gives 70 %, wins 1+2+0+3 = 6 of 6+2 = 8 rounds, 12 combo
        // hits over 4 combos gives Ø 3.0, 700 ms over 2 reactions gives Ø 350 ms, and 20.25 prints
        // as 20.3.
        Stats.KindStats k = sword("T1Sam", 10, 7);
        k.crits = 3; k.combosCount = 4; k.combosSum = 12; k.longestCombo = 5; k.bestCps = 9.6;
        k.damageDealt = 55.5; k.damageTaken = 20.25;
        k.reactionCount = 2; k.reactionSumMs = 700; k.reactionBestMs = 300;
        k.wins = new int[] {1, 2, 0, 3};
        k.losses = new int[] {0, 1, 1, 0};
        k.extra.put("schild_gebrochen", 2L);
        seed("T1Sam").best.put("schwert_reaktion", 312.4);
        sword("T1Oli", 4, 1);
        // Timing ranks higher values first and reaction lower values first, so T1P12 tops timing
        // with 12 and T1P1 tops reaction with 101 ms, and the timing top ten ends at T1P3.
        for (int i = 1; i <= 12; i++) {
            seed("T1P" + i).best.put("schwert_timing", (double) i);
            seed("T1P" + i).best.put("schwert_reaktion", 100.0 + i);
        }
        // Twelve sword rounds: only the newest ten show, hiding 00:01 and 00:02. The last five
        // (0.6) against the five before (0.5) give a 10-point rise.
        rounds("T1Hana", "schwert", 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.6, 0.6, 0.6, 0.6, 0.6);
        rounds("T1Hana", "mace", 0.9);
        // Seven rounds: the compared halves are three rounds each, 5–7 (0.6) against 2–4 (0.5), so
        // the leading 0.1 never counts.
        rounds("T1TrUp", "axt", 0.1, 0.5, 0.5, 0.5, 0.6, 0.6, 0.6);
        // The mace rounds at 0.2 would change the result if mixed in; the test asks for axt only,
        // so they must be filtered out before the trend is taken.
        rounds("T1TrDn", "axt", 0.8, 0.8, 0.8, 0.5, 0.5, 0.5);
        rounds("T1TrDn", "mace", 0.2, 0.2, 0.2, 0.2, 0.2, 0.2);
        // A 0.5-point rise is expected to show with the flat arrow →, not ↑.
        rounds("T1TrEq", "axt", 0.5, 0.5, 0.5, 0.505, 0.505, 0.505);
        // Only five of these eight rounds have a nonzero accuracy, and the test expects no trend
        // line here, while T1TrEq's six rounds do get one.
        rounds("T1TrFew", "axt", 0.5, 0, 0.5, 0, 0.5, 0, 0.9, 0.9);
        // 3 of 4 mace hits gives the "Quote 75 %" that j0 expects for T1Zed.
        seed("T1Zed").of(Kind.MACE).swings = 4;
        seed("T1Zed").of(Kind.MACE).hits = 3;
        ts = new TestServer(seededWorld());
    }

    /** A new world folder holding the seeded stats. */
    static Path seededWorld() throws Exception {
        Path w = Files.createTempDirectory("pvp-t1");
        // Each call writes a new folder, so j0's separate process does not touch the folder the
        // shared server uses.
        Files.writeString(w.resolve("pvp_training_stats.json"), new Gson().toJson(SEED));
        return w;
    }

    @AfterAll
    static void halt() { ts.stop(); }

    static long bots() {
        long n = 0;
        // End crystals count as well, so a crystal the player places shows up here just like a
        // bot.
        for (var e : ts.server().overworld().getAllEntities()) if (e instanceof TrainingBot || e instanceof EndCrystal) n++;
        return n;
    }

    /**
     * Returns Vec3's text form, e.g. "(0.50, 101.00, 4.50)", which the tests compare as strings.
     */
    static String pos(String name) { return ts.player(name).position().toString(); }

    @Test
    void j0StartLoadsTheModThenStatsAndWorldLanguageFromTheWorldFolder() throws Exception {
        Path w = seededWorld();
        // With "en" on file the world language is English, so the bot's name reads "Bot Easy",
        // while chat for the German player stays German.
        Files.writeString(w.resolve("pvp_training_lang.txt"), "en");
        String cp = "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).strip();
        // Runs the real server main in a child JVM on the built classes, with the agent jar and
        // the dependency classpath from target/classpath.txt.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstdout.encoding=UTF-8", "-javaagent:target/pvp-training-agent.jar", "-cp", cp,
                "net.minecraft.server.Main", w.toString()).redirectErrorStream(true).start();
        // Closing the writer ends the child's standard input after "stop".
        try (var in = p.outputWriter(UTF_8)) {
            in.write("join T1Zed de\n/pvp stats\n/pvp bot schwert leicht\nentities\nstop\n");
        }
        // readAllBytes returns only once the child closes its output, so waitFor then only
        // confirms the exit within 60 seconds.
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        has(out, "INFO pvp_training - PvP Training geladen – 22 Drills, 9 Kampfarten",
                "T1Zed [chat] Mace: Quote 75 % · Combo 0 · Siege 0/0", "\"Bot Easy ❤ 20\"");
    }

    @Test
    void j1HelpShowsOverviewTipsAndDrillButtons() {
        String all = ts.run("join T1Hel de", "/pvp");
        has(all, "=== PvP-Training ===", "/pvp kit <art> – Kit der Kampfart holen",
                "Bereiche: [Schwert] (/pvp gehe schwert) [Mace] (/pvp gehe mace)", "[Parcours & Clutch] (/pvp gehe bewegung)");
        String bow = ts.run("/pvp help bow");
        has(bow, "=== Bogen & Armbrust ===");
        // Each tip from PvpCommand.tips must appear as its own chat line with a bullet.
        for (String tip : PvpCommand.tips(Kind.BOGEN)) has(bow, "T1Hel [chat] • " + tip);
        has(bow, "[Zielscheiben] (/pvp drill bogen_ziele) 45 s:", "[Bewegte Ziele] (/pvp drill bogen_bewegt)");
        hasNot(bow, "=== PvP-Training ===");
        String bad = ts.run("/pvp hilfe quatsch");
        // The error must come before the overview, so an unknown kind prints the error and then
        // the general help.
        int err = bad.indexOf("Unbekannte Kampfart. Möglich: schwert, mace, crystal, axt, bogen, speer, uhc, pot, bewegung");
        assertTrue(err >= 0 && bad.indexOf("=== PvP-Training ===") > err, bad);
    }

    @Test
    void j2KitReplacesInventoryArmourOffhandAndEffects() {
        // The pot kit adds Speed II and a splash potion; the axe kit that follows must clear both,
        // which shows a kit replaces effects and inventory.
        has(ts.run("join T1Kit de", "/pvp kit pot", "inv"), "effects: Speed II", "slot 3: 1 minecraft:splash_potion");
        String out = ts.run("/pvp kit axe", "inv");
        has(out, "[PvP] Kit Axt & Schild ausgerüstet.", "effects: none",
                "head: 1 minecraft:netherite_helmet [Protection 4, unbreakable]",
                "offhand: 1 minecraft:shield [unbreakable]", "slot 0: 1 minecraft:netherite_axe [Sharpness 5, unbreakable]");
        hasNot(out, "potion");
    }

    @Test
    void j4StopEndsFightOrDrillElseSaysNothingRuns() {
        // Both "stopp" and "stop" are accepted.
        has(ts.run("join T1Sto de", "/pvp stopp"), "T1Sto [chat] [PvP] Es läuft gerade nichts.");
        ts.run("/pvp bot schwert leicht", "wait 5");
        assertEquals(1, bots());
        has(ts.run("/pvp stop"), "[PvP] Kampf beendet.");
        assertEquals(0, bots());
        ts.run("/pvp drill schwert_reaktion");
        assertTrue(bots() > 0);
        has(ts.run("/pvp stopp"), "[PvP] Drill abgebrochen.");
        assertEquals(0, bots());
        has(ts.run("/pvp stopp"), "[PvP] Es läuft gerade nichts.");
    }

    @Test
    void j5ResetEmptiesAndRepaintsArenaButNotDuringAFight() {
        // Reset is refused while the bot fight runs, and the bot stays.
        has(ts.run("join T1Rea de", "/pvp bot crystal leicht", "/pvp reset crystal"),
                "[PvP] Während eines Kampfes geht das nicht.");
        assertEquals(1, bots());
        // After the fight ends, the crystal kit's slot 2 places an end crystal, which bots()
        // counts as 1, and the UHC kit's slot 3 pours water.
        ts.run("/pvp stopp", "/pvp reset crystal", "tp 90.5 101 -175.5 0", "select 2", "use", "/pvp kit uhc", "select 3", "use");
        assertEquals(1, bots());
        has(ts.run("block 90 101 -176", "block 91 100 -171"), ": minecraft:water", "-171: minecraft:bedrock");
        // Reset removes the water and the crystal while the bedrock floor remains.
        has(ts.run("/pvp reset crystal", "block 90 101 -176", "block 91 100 -171"),
                "[PvP] Crystal: Arena geleert.", "-176: minecraft:air", "-171: minecraft:bedrock");
        assertEquals(0, bots());
        ts.run("tp 0.5 101 320.5", "use", "tp 60.5 101 320.5", "use");
        has(ts.run("block 0 101 320", "block 60 101 320"), "0 101 320: minecraft:water", "60 101 320: minecraft:water");
        has(ts.run("/pvp reset parkour", "block 0 101 320", "block 60 101 320"), "[PvP] Parcours & Clutch: Arena geleert.",
                "0 101 320: minecraft:air", "60 101 320: minecraft:air");
    }

    @Test
    void j7StatsOverviewDetailsAndOtherPlayer() {
        has(ts.run("join T1Sam de", "/pvp stats"), "=== Statistik von T1Sam ===",
                "Schwert: Quote 70 % · Combo 5 · Siege 6/8 [Details] (/pvp stats schwert)");
        has(ts.run("/pvp stats sword"), "=== Schwert – T1Sam ===",
                "Trefferquote 70 % (7/10)  ·  Krits 3  ·  Max. CPS 9",
                "Längste Combo 5  ·  Ø Combo 3.0  ·  Combos 4", "Schaden 55.5 ausgeteilt / 20.3 eingesteckt",
                "Bots (Sieg:Niederlage) Leicht 1:0  ·  Mittel 2:1  ·  Schwer 0:1  ·  Profi 3:0",
                "Reaktion Ø 350 ms  ·  beste 300 ms", "Schilde gebrochen 2",
                "Bestwert Cooldown-Timing: –", "Bestwert Reaktion: 312 ms", "[Verlauf] (/pvp verlauf schwert)");
        ts.run("join T1Oli de");
        // "as T1Sam" makes T1Sam the player issuing commands while looking up T1Oli's stats.
        has(ts.run("as T1Sam", "/pvp stats schwert T1Oli"), "=== Schwert – T1Oli ===", "Trefferquote 25 % (1/4)");
    }

    @Test
    void j8HistoryShowsNewestTenRoundsAndTrend() {
        String out = ts.run("join T1Hana de", "/pvp history schwert");
        has(out, "=== Verlauf Schwert ===", "01.01. 00:03  Schwert · Bot Leicht: Sieg  (50 %, Combo 2)",
                "01.01. 00:12  Schwert · Bot Leicht: Sieg  (60 %, Combo 2)",
                "Trend Trefferquote: ↑ 10.0 Prozentpunkte (letzte 5 Runden)");
        // The trailing space keeps "00:01 " from matching inside other stamps such as "00:10".
        hasNot(out, "00:01 ", "00:02 ", "Mace");
        has(ts.run("/pvp verlauf"), "00:13  Mace · Bot Leicht: Sieg  (90 %", "00:04 ");
    }

    @Test
    void historyTrendComparesTheLastHalfOfRoundsWithAccuracyAgainstTheHalfBefore() {
        has(ts.run("join T1TrUp de", "/pvp verlauf"), "Trend Trefferquote: ↑ 10.0 Prozentpunkte (letzte 3 Runden)");
        has(ts.run("join T1TrDn de", "/pvp verlauf axt"), "Trend Trefferquote: ↓ 30.0 Prozentpunkte (letzte 3 Runden)");
        has(ts.run("join T1TrEq de", "/pvp verlauf"), "Trend Trefferquote: → 0.5 Prozentpunkte (letzte 3 Runden)");
        hasNot(ts.run("join T1TrFew de", "/pvp verlauf"), "Trend");
    }

    @Test
    void j9LeaderboardTopThreePerDrillTopTenForOneDrill() {
        String all = ts.run("join T1Top de", "/pvp top");
        has(all, "=== Bestenliste ===", "Schwert – Cooldown-Timing: 1. T1P12 12 Punkte  2. T1P11 11 Punkte  3. T1P10 10 Punkte",
                "Schwert – Reaktion: 1. T1P1 101 ms  2. T1P2 102 ms  3. T1P3 103 ms", "Mace – Fallhöhe: noch keine Einträge");
        // "4. " must not appear, because the overview lists only three places per drill.
        hasNot(all, "4. ");
        String one = ts.run("/pvp top sword_timing");
        has(one, "10. T1P3 3 Punkte");
        // The single-drill list stops at ten, so T1P2 is absent, and other drills such as Reaktion
        // are not printed.
        hasNot(one, "T1P2 ", "Reaktion");
        has(ts.run("/pvp top schwert"), "Schwert – Reaktion: 1. T1P1", "Schwert – Combo halten: noch keine Einträge");
        has(ts.run("/pvp top quatsch"), "T1Top [chat] Unbekannt: quatsch");
    }

    @Test
    void j10TravelEndsFightOrDrillAndTeleports() {
        ts.run("join T1Tra de", "/pvp bot mace leicht", "/pvp hub");
        assertEquals("(0.50, 101.00, 4.50)", pos("T1Tra"));
        assertEquals(0, bots());
        // Going to another area ends the running drill as well as the earlier bot fight.
        ts.run("/pvp drill mace_wind", "/pvp go sword");
        assertEquals("(-269.50, 101.00, -197.50)", pos("T1Tra"));
        assertEquals(0, bots());
        has(ts.run("/pvp gehe bewegung", "/pvp stopp"), "Es läuft gerade nichts.");
        assertEquals("(0.50, 101.00, 302.50)", pos("T1Tra"));
    }

    static String title(String out) {
        int i = out.indexOf(" title {text:");
        // " title {text:" is 13 characters, so i + 14 skips it and its opening quote; the result
        // runs to the next quote, or is empty if there is no title.
        return i < 0 ? "" : out.substring(i + 14, out.indexOf('"', i + 14));
    }

    @Test
    void j14LanguageChoiceSetsTitlesAndSuggestions() {
        assertEquals("Speer", title(ts.run("join T1Lia de", "/pvp bot speer leicht")));
        // After choosing English, titles, subtitles and command suggestions all switch, e.g. "Bot
        // Easy – get ready" and "spear, sword".
        String en = ts.run("/pvp sprache en", "/pvp bot speer leicht", "suggest /pvp kit s");
        has(en, "[PvP] Sprache: Englisch", "subtitle {text:\"Bot Easy – get ready\"", "suggestions: spear, sword");
        assertEquals("Spear", title(en));
        String auto = ts.run("/pvp language auto", "/pvp bot speer leicht", "suggest /pvp kit s", "/pvp stopp");
        has(auto, "Sprache: automatisch (wie dein Spiel)", "suggestions: schwert, speer");
        assertEquals("Speer", title(auto));
        // A client set to English returns to English when its choice goes back to auto, even after
        // it chose German.
        assertEquals("Spear", title(ts.run("join T1Lib en", "/pvp language de", "/pvp language auto", "/pvp bot speer leicht", "/pvp stop")));
    }

    @Test
    void j20SuggestionsInTheAskersLanguage() {
        String de = ts.run("join T1Sud de", "suggest /pvp bot ", "suggest /pvp bot axt ", "suggest /pvp drill schwert",
                "suggest /pvp top b", "suggest /pvp sprache ");
        // Each expectation ends with a newline so the whole list must match exactly; German bot
        // kinds are eight, without bewegung.
        has(de, "suggestions: axt, bogen, crystal, mace, pot, schwert, speer, uhc\n", "suggestions: leicht, mittel, profi, schwer\n",
                "suggestions: schwert_combo, schwert_krit, schwert_reaktion, schwert_timing\n",
                "suggestions: bewegung, bogen, bogen_bewegt, bogen_ziele, bridge\n", "suggestions: auto, de, en\n");
        String en = ts.run("join T1Sue en", "suggest /pvp kit ", "suggest /pvp bot sword ", "suggest /pvp drill sword",
                "suggest /pvp top b", "suggest /pvp language ");
        // The English kit list has nine kinds including parkour, while bot difficulties are
        // translated and sorted: easy, hard, medium, pro.
        has(en, "suggestions: axe, bow, crystal, mace, parkour, pot, spear, sword, uhc\n", "suggestions: easy, hard, medium, pro\n",
                "suggestions: sword_combo, sword_crit, sword_reaction, sword_timing\n",
                "suggestions: bow, bow_moving, bow_targets, bridge\n", "suggestions: auto, de, en\n");
    }
}
