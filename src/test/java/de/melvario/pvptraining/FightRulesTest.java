package de.melvario.pvptraining;

import static de.melvario.pvptraining.FightJobsTest.drop;
import static de.melvario.pvptraining.TestServer.has;
import static de.melvario.pvptraining.TestServer.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules under the fight jobs: Tracker windows and combos, PvpTraining's damage and death rules, Fight. */
class FightRulesTest {
    static TestServer s;

    @BeforeAll
    static void boot() { s = TestServer.withMap(); }

    @AfterAll
    static void down() { s.stop(); }

    static String duel(String from, String to, String kind) {
        return s.run("as " + from, "/pvp duell " + to + " " + kind, "as " + to, "/pvp duell annehmen");
    }

    static String attack(String who, String target) {
        return s.run("as " + who, "attack " + s.player(target).getId());
    }

    @Test
    void trackerWindowsAndCombos() {
        // CPS counts the swings of the last 20 ticks, both ends included.
        s.run("join FRb de", "join FRc de", "join FRa de", "/pvp gehe mace", "wait 5", "swing", "wait 21", "swing");
        has(s.run("/pvp stats mace"), "Max. CPS 1");
        s.run("wait 20", "swing");
        has(s.run("/pvp stats mace"), "Max. CPS 2");

        // A combo ends on a new target ...
        s.run("tp -89.5 101 -170", "as FRb", "tp -89.5 101 -172", "as FRc", "tp -89.5 101 -168");
        attack("FRa", "FRb");
        s.run("wait 12");
        attack("FRa", "FRb");
        s.run("wait 12");
        attack("FRa", "FRc");
        has(s.run("/pvp stats mace"), "Längste Combo 2  ·  Ø Combo 2.0  ·  Combos 1");
        // ... and after more than 60 ticks without a hit (60 still goes on).
        s.run("wait 60");
        attack("FRa", "FRc");
        s.run("wait 61");
        attack("FRa", "FRc");
        has(s.run("/pvp stats mace"), "Längste Combo 2  ·  Ø Combo 2.0  ·  Combos 2");
    }

    @Test
    void damageAndDeathRules() {
        // The hub blocks all damage; outside the arena only fall damage is blocked.
        s.run("join FRd de", "join FRe de", "/pvp hub", "as FRd", "/pvp hub", "wait 10");
        attack("FRe", "FRd");
        assertEquals(20, s.player("FRd").getHealth(), "hub");
        s.run("as FRd", "/pvp gehe axt", "as FRe", "/pvp gehe axt");
        attack("FRe", "FRd");
        assertEquals(19, s.player("FRd").getHealth(), "lobby");

        // A running drill decides first: no damage in its countdown, fall damage outside the arena after it,
        // and a death ends the drill instead of the revive at the lobby.
        s.run("as FRd", "/pvp drill schwert_combo", "as FRe", "tp -240.5 101 -187.5", "wait 20");
        attack("FRe", "FRd");
        assertEquals(20, s.player("FRd").getHealth(), "countdown");
        s.run("wait 40");
        drop(s, "FRd", -240.5, -188.5);
        assertTrue(s.player("FRd").getHealth() < 5);
        String died = "", end = "FRd [chat] [PvP] Combo halten: ";
        for (int i = 0; i < 5 && !died.contains(end); i++) died += drop(s, "FRd", -240.5, -188.5);
        has(died, end);
        hasNot(died, "Ausgeschaltet");
        assertEquals(20, s.player("FRd").getHealth());

        // A totem in hand is used before the fight would count the death.
        duel("FRe", "FRd", "crystal");
        String saved = s.run("wait 60") + drop(s, "FRd", 90.5, -170.5);
        has(saved, "FRd used a totem");
        hasNot(saved, "Niederlage");
        String stop = s.run("/pvp stopp");
        has(stop, "FRd [chat] [PvP] Kampf beendet.", "FRe [chat] [PvP] Duell abgebrochen.");
        has(s.run("/pvp stats crystal"), "Totems ausgelöst 1");
    }

    @Test
    void fightRules() {
        // A duel holds its arena; the own fight never blocks a new one.
        s.run("join FRg de", "join FRh de", "join FRi de");
        duel("FRh", "FRi", "speer");
        int accepted = s.server().getTickCount();
        has(s.run("as FRg", "/pvp bot speer leicht"), "Die Arena Speer ist gerade belegt.");
        s.run("/pvp bot mace leicht");
        hasNot(s.run("/pvp bot mace mittel"), "belegt");

        // Leaving the arena aborts the fight: the bot is gone, nothing is counted.
        TrainingBot b = FightJobsTest.bot(s, "FRg");
        String left = s.run("wait 60", "tp -89.5 101 -197.5", "wait 1");
        has(left, "FRg [chat] [PvP] Du hast die Arena verlassen – Kampf abgebrochen.");
        assertTrue(b.isRemoved());
        has(s.run("/pvp stats mace"), "Mittel 0:0");

        // The duel ends in a draw after 5 minutes (6000 ticks, counted from the accept).
        hasNot(s.run("wait " + (accepted + 6000 - s.server().getTickCount())), "Zeit abgelaufen");
        String end = s.run("wait 1");
        has(end, "[PvP] Zeit abgelaufen – unentschieden.", "[PvP] Duell abgebrochen.");
        has(s.run("as FRh", "/pvp verlauf"), "Noch keine Runden gespielt.");
    }
}
