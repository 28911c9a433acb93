/*
 * Tests `Stats` by calling it directly and `Lang` through console lines, all on one server started
 * before the tests and stopped after them. The world-language test stops that server and puts a
 * new one on the same world folder into `srv`, so the final stop always reaches whichever server
 * is current.
 */
package de.melvario.pvptraining;

import static de.melvario.pvptraining.TestServer.has;
import static de.melvario.pvptraining.TestServer.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules of Stats (best values, history, top lists, the file) and Lang (choice, texts, world language). */
class StatsLangTest {
    /**
     * This server is replaced during the world-language test, so it must not be cached elsewhere.
     */
    static TestServer srv;

    @BeforeAll
    static void up() { srv = TestServer.start(); }

    @AfterAll
    static void down() { srv.stop(); }

    static List<String> names(List<Stats.Entry> top) {
        return top.stream().map(Stats.Entry::name).toList();
    }

    @Test
    void bestValuesHistoryAndTopListsSurviveSaveAndLoad() {
        UUID a = UUID.randomUUID();
        // `hi` ranks higher values as better (flag true), and `lo` ranks lower values as better
        // (flag false).
        String hi = "t3sl_hi", lo = "t3sl_lo";
        // `submitBest` returns true only for a strict improvement: 12 is new, 12 again ties, 11 is
        // worse and 13 beats it.
        assertTrue(Stats.submitBest(a, "T3SLa", hi, 12, true));
        assertFalse(Stats.submitBest(a, "T3SLa", hi, 12, true), "a tie is no record");
        assertFalse(Stats.submitBest(a, "T3SLa", hi, 11, true));
        assertTrue(Stats.submitBest(a, "T3SLa", hi, 13, true));
        assertTrue(Stats.submitBest(a, "T3SLa", lo, 12, false));
        assertFalse(Stats.submitBest(a, "T3SLa", lo, 12, false), "a tie is no record");
        assertFalse(Stats.submitBest(a, "T3SLa", lo, 13, false));
        assertTrue(Stats.submitBest(a, "T3SLa", lo, 11, false));
        String[] who = {"T3SLb", "T3SLc", "T3SLd"};
        double[] score = {20, 5, 9};
        for (int i = 0; i < who.length; i++) {
            UUID id = UUID.randomUUID();
            Stats.submitBest(id, who[i], hi, score[i], true);
            Stats.submitBest(id, who[i], lo, score[i], false);
        }
        // A player who only has stats and never submitted a score must not appear in the top
        // lists.
        Stats.get(UUID.randomUUID(), "T3SLe"); // no score: not listed
        // The last argument is the score. After 205 rounds only the newest 200 remain, so the
        // oldest kept is "r5" with score 5.
        for (int i = 0; i < 205; i++) Stats.addRound(a, "T3SLa", Kind.AXT, "drill_axt_schild", "r" + i, 0.5, 1, i);
        Stats.get(a, null, Kind.AXT).add("schild_gebrochen", 3);
        // The later check reads index 3, so it holds only while `BotLevel` has four values.
        Stats.get(a, null, Kind.AXT).wins[BotLevel.values().length - 1] = 4;
        // The first pass checks the data in memory and the second pass checks it after `save` and
        // `load`, which proves the file round trip.
        for (int round = 0; round < 2; round++) {
            // `hi` sorts descending and is cut at 3: 20, 13, 9 (T3SLc's 5 is dropped). `lo` sorts
            // ascending and lists all four: 5, 9, 11, 20.
            assertEquals(List.of("T3SLb", "T3SLa", "T3SLd"), names(Stats.top(hi, true, 3)));
            assertEquals(List.of("T3SLc", "T3SLd", "T3SLa", "T3SLb"), names(Stats.top(lo, false, 10)));
            // A null name keeps the stored name "T3SLa".
            Stats.PlayerStats ps = Stats.get(a, null);
            assertEquals("T3SLa", ps.name);
            assertEquals(13.0, ps.best.get(hi));
            assertEquals(11.0, ps.best.get(lo));
            assertEquals(200, ps.history.size(), "history keeps the newest 200");
            assertEquals(5.0, ps.history.get(0).score);
            assertEquals("r204", ps.history.get(199).result);
            assertEquals(3L, ps.of(Kind.AXT).extra.get("schild_gebrochen"));
            assertEquals(4, ps.of(Kind.AXT).wins[3]);
            Stats.save();
            Stats.load(srv.server());
        }
    }

    @Test
    void playerChoiceBeatsGameLanguageAndEnglishReplacesWholePhrases() {
        // Each player joins with one game language and then chooses the other one with `/pvp
        // sprache`.
        srv.run("join T3SLde de", "/pvp sprache en", "join T3SLen en", "/pvp sprache de");
        ServerPlayer de = srv.player("T3SLde");
        ServerPlayer en = srv.player("T3SLen");
        String bot = "Bot Leicht – gleich geht's los";
        assertEquals("Bot Easy – get ready", Lang.tr(de, bot));
        assertEquals(bot, Lang.tr(en, bot));
        assertEquals("12 points", Lang.tr(de, "12 Punkte"));
        // The longest phrase is replaced as a whole before its shorter parts.
        assertEquals("Leaderboard – Records", Lang.tr(de, "Bestenliste – Rekorde"), "longest phrase first");
        assertEquals("Schwerter", Lang.tr(de, "Schwerter"), "whole words only");
        // `auto` on either command name drops the choice, so each player falls back to their game
        // language.
        srv.run("as T3SLde", "/pvp sprache auto", "as T3SLen", "/pvp language auto", "leave T3SLde", "leave T3SLen");
        assertEquals(bot, Lang.tr(de, bot));
        assertEquals("Bot Easy – get ready", Lang.tr(en, bot));
    }

    @Test
    void worldLanguageIsKeptInItsFileAcrossARestart() {
        // The English map build sets the world language. The restart then shows that a new server
        // on the same folder reads it back, so the hub title comes out in English.
        srv.run("/pvp map bauen en");
        srv.stop();
        srv = new TestServer(srv.world);
        String out = srv.run("/pvp map hub");
        has(out, "text:{text:\"PvP Training\",color:\"gold\"}", "Leaderboard");
        hasNot(out, "PvP-Training\"");
    }
}
