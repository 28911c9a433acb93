/*
 * Drives a server through console lines and checks what it prints for drills, courses, map
 * building, stats saving, hub boards and the self test. Most tests share one server whose map is
 * built before they run. Tests that need a fresh world, or startup switches, start their own
 * server and stop it in `finally`. `startWith` sets the `pvptraining.*` system properties only
 * while the server starts, so they never leak into later servers.
 */
package de.melvario.pvptraining;

import static de.melvario.pvptraining.TestServer.has;
import static de.melvario.pvptraining.TestServer.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs J6 drills, J12 courses, J13 map building, J17 persistence, J18 hub boards, J19 self test. */
class WorldJobsTest {
    static TestServer srv;

    @BeforeAll
    static void up() { srv = TestServer.withMap(); }

    @AfterAll
    static void down() { srv.stop(); }

    /** A server started on a fresh world with these pvptraining.* switches on, cleared after the start. */
    static TestServer startWith(String... props) {
        // The properties are read during startup. Clearing them in `finally` keeps them off later
        // servers, even if the start throws.
        for (String p : props) System.setProperty("pvptraining." + p, "true");
        try {
            return TestServer.start();
        } finally {
            for (String p : props) System.clearProperty("pvptraining." + p);
        }
    }

    @Test
    void drillRunsFromResetAndCountdownToAScoredResult() {
        // water left on the sword drill field must be gone once the station is reset
        String out = srv.run("join T3WJa de", "/pvp drill", "/pvp kit bewegung", "tp -224.5 101 -175", "select 2",
                "use", "block -225 101 -175");
        // Slot 2 of the movement kit places water, and the block check confirms it lies on the
        // sword field before the drill resets it.
        has(out, "[Cooldown-Timing] (/pvp drill schwert_timing)", "[Clutch-Turm] (/pvp drill clutch)",
                "block -225 101 -175: minecraft:water");
        // The English id `sword_timing` starts the same drill. The second player is refused while
        // the field is taken. The third attack, only 3 ticks after the second, is reported as too
        // early.
        out = srv.run("/pvp drill sword_timing", "block -225 101 -175", "join T3WJb de", "/pvp drill schwert_krit",
                "/pvp drill nix", "leave", "as T3WJa", "wait 60", "tp -223.5 101 -185",
                "attack", "wait 30", "attack", "wait 3", "attack", "wait 600", "/pvp verlauf schwert");
        has(out, "Kit Schwert ausgerüstet.", "Drill: Cooldown-Timing", "block -225 101 -175: minecraft:air",
                "T3WJb [chat] [PvP] Der Drill-Bereich Schwert ist gerade belegt.", "Unbekannter Drill.",
                "title T3WJa title {text:\"2\"", "title T3WJa title {text:\"Los!\"", "attacks #",
                "title T3WJa subtitle {text:\"Neuer Bestwert!\"", "title T3WJa title {text:\"3 Punkte\"",
                "Cooldown-Timing: 3 Punkte  ★ Neuer Bestwert!", "Bestwert: 3 Punkte", "2 perfekte Schläge, 1 zu früh.",
                "Bestenliste: 1. T3WJa 3 Punkte", "[Nochmal] (/pvp drill schwert_timing) [Statistik] (/pvp stats schwert)",
                "Schwert · Cooldown-Timing: 3 Punkte");
        // a drill whose own damage kills the player is finished once: one result, one history round
        out = srv.run("/pvp drill pot_heil", "wait 400", "/pvp verlauf pot", "leave");
        // `has` proves each line appears at least once, and equal first and last positions prove
        // it appears exactly once.
        has(out, "T3WJa [chat] [PvP] Heiltrank-Tempo: ", "Pot-PvP · Heiltrank-Tempo: ");
        for (String once : new String[] {"[PvP] Heiltrank-Tempo: ", "Pot-PvP · Heiltrank-Tempo: "})
            assertEquals(out.indexOf(once), out.lastIndexOf(once), once);
    }

    @Test
    void coursesAreTimedFromStartPlateToFinishPlate() {
        String k = "/pvp kurs parcours ";
        // The same checkpoint is reached twice but counts once. Timing runs from start to finish:
        // 20 ticks give 0:01.00 at the checkpoint and 40 ticks give 0:02.00, and the bridge's 10
        // ticks give 0:00.50.
        String out = srv.run("join T3WJc de", k + "start", "wait 20", k + "cp 1", k + "cp 1", "wait 20", k + "ziel",
                "wait 1", "/pvp course bridge start", "wait 10", "/pvp kurs bridge ziel", "wait 1", "leave");
        has(out, "Drill: Sprung-Parcours", "T3WJc [actionbar] Los!", "Checkpoint 1  ·  0:01.00",
                "Sprung-Parcours: 0:02.00  ★ Neuer Bestwert!", "0× runtergefallen.", "Drill: Bridging-Sprint",
                "Los – bau rüber!", "Bridging-Sprint: 0:00.50  ★ Neuer Bestwert!");
        // a checkpoint counts once, going forward only
        assertEquals(out.indexOf("[actionbar] Checkpoint 1"), out.lastIndexOf("[actionbar] Checkpoint 1"));
        // the bridge is one shared field: a second start is refused and leaves the first runner's blocks
        out = srv.run("join T3WJd de", "/pvp drill bridge", "tp 0.5 101 312.5", "select 2", "use", "join T3WJe de",
                "/pvp kurs bridge start", "block 0 101 312", "leave", "leave T3WJd");
        // T3WJd's water block is still there after T3WJe's refused start, so a refused start
        // resets nothing.
        has(out, "T3WJe [chat] [PvP] Der Drill-Bereich Parcours & Clutch ist gerade belegt.",
                "block 0 101 312: minecraft:water");
    }

    @Test
    void operatorsBuildTheMapAndAutobuildBuildsItAtStart() {
        TestServer s = TestServer.start();
        try {
            // For a non-operator the `map` branch is not usable, so parsing stops after `pvp`. The
            // dispatcher then reports an incorrect argument and the block stays air.
            has(s.run("join T3WJm de", "/pvp map bauen", "block 0 100 0"),
                    "Incorrect argument for command", "block 0 100 0: minecraft:air");
            has(s.run("join T3WJo de op", "/pvp map bereich schwert", "block -224 100 -188", "/pvp map hub",
                            "block 0 100 0"),
                    "Schwert neu gebaut.", "block -224 100 -188: minecraft:gold_block", "Hub neu gebaut.",
                    "block 0 100 0: minecraft:beacon", "text:{text:\"PvP-Training\",color:\"gold\"}");
            // The English literal `build` runs the full build, including the world spawn and the
            // board text.
            has(s.run("/pvp map build", "block 0 100 356"), "Baue die PvP-Trainingsmap", "Fertig!",
                    "command: setworldspawn 0 101 4", "command: data merge entity", "block 0 100 356: minecraft:gold_block");
        } finally {
            s.stop();
        }
        // With `autobuild`, the hub and the far station exist without any command being run.
        TestServer a = startWith("autobuild");
        try {
            has(a.run("block 0 100 0", "block 0 100 356"), "minecraft:beacon", "minecraft:gold_block");
        } finally {
            a.stop();
        }
    }

    @Test
    void statsAreSavedOnLeaveAndStopAndReadAtTheNextStart() throws Exception {
        TestServer s = TestServer.start();
        Path file = s.world.resolve("pvp_training_stats.json");
        String k = "/pvp kurs parcours ";
        // Leaving saves at once, so the file names T3WPa. T3WPb stays online and is absent from
        // the file until `stop` saves again.
        s.run("join T3WPa de", k + "start", "wait 5", k + "ziel", "wait 1", "leave");
        has(Files.readString(file), "\"T3WPa\"");
        s.run("join T3WPb de", k + "start", "wait 7", k + "ziel", "wait 1");
        hasNot(Files.readString(file), "\"T3WPb\"");
        s.stop();
        has(Files.readString(file), "\"T3WPb\"");
        TestServer again = new TestServer(s.world);
        try {
            has(again.run("join T3WPb de", "/pvp stats", "/pvp top parcours"),
                    "Parcours & Clutch: Quote", "1. T3WPa 0:00.25  2. T3WPb 0:00.35");
        } finally {
            again.stop();
        }
        // an unreadable stats file is kept as it is, not saved over
        file = Files.createTempDirectory("pvp-world").resolve("pvp_training_stats.json");
        // The broken JSON must be the same after a leave and a stop, so neither of them overwrites
        // it.
        Files.writeString(file, "{\"x\": {");
        TestServer broken = new TestServer(file.getParent());
        broken.run("join T3WPc de", k + "start", "wait 5", k + "ziel", "wait 1", "leave");
        broken.stop();
        assertEquals("{\"x\": {", Files.readString(file));
    }

    @Test
    void hubBoardsAreUpdatedEvery200TicksWhileSomeoneIsNearTheHub() {
        // After 200 ticks with a player at the hub, both boards receive a `data merge`.
        has(srv.run("join T3WJh de", "wait 200"), "command: data merge entity @e[type=minecraft:text_display,tag=pvp_board_0",
                "tag=pvp_board_1", "{text:\"Bestenliste – Rekorde\\n\"");
        // Away at the sword station, no board update is printed during the same 200 ticks.
        String far = srv.run("/pvp gehe schwert", "wait 200", "leave");
        hasNot(far, "data merge");
    }

    @Test
    void selfTestFightsEveryLevelGivesEveryKitRunsEveryDrillAndStops() {
        // This is set outside `startWith` because the server must still see it when the self test
        // ends, long after startup. It is cleared in `finally` instead.
        System.setProperty("pvptraining.autostop", "true");
        TestServer s = startWith("autobuild", "selftest"); // the arena walls keep the bots in
        try {
            String out = s.run("wait 1300");
            // Every level is fought against every combat kind, and each pair must report a living
            // bot.
            for (BotLevel l : BotLevel.values())
                for (Kind k : Kind.values())
                    if (k.combat) has(out, "[Selbsttest] " + k.id + " / " + l.id + ": Bot lebt=true");
            has(out, "[Selbsttest] Kits ok: 9/9", "[Selbsttest] Drills ok: 22/22", "[Selbsttest] Statistik/Bestenliste ok");
            // The server stopped itself, so the `stop` in `finally` runs no console line.
            assertFalse(s.server().isRunning());
        } finally {
            System.clearProperty("pvptraining.autostop");
            s.stop();
        }
    }
}
