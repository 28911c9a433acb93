/*
 * Checks static lookups, area tests, score formats and text helpers directly, with no server. Each
 * area check puts points just inside and just outside an edge, so it pins down which bounds are
 * inclusive. String results are compared with `pairs`, which takes the expected and actual values
 * alternately.
 */
package de.melvario.pvptraining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the command jobs rest on: ids, area edges, score and time formats, quoting. */
class RulesTest {

    @Test
    void idsResolveGermanEnglishAnyCaseAndUnknownToNull() {
        // Each `Kind` must come back from its own id and from its English id in upper case, so
        // lookup accepts both languages in any case.
        for (Kind k : Kind.values()) {
            assertEquals(k, Kind.byId(k.id));
            assertEquals(k, Kind.byId(k.enId().toUpperCase(Locale.ROOT)));
        }
        assertEquals(Kind.AXT, Kind.byId("AXT"));
        assertEquals(Kind.BEWEGUNG, Kind.byId("movement"));
        // An id that matches no kind gives null rather than an exception.
        assertNull(Kind.byId("schwer"));
        for (BotLevel l : BotLevel.values()) {
            assertEquals(l, BotLevel.byId(l.id.toUpperCase(Locale.ROOT)));
            assertEquals(l, BotLevel.byId(l.enId()));
        }
        // "Pro" in mixed case resolves to `PROFI` through its English id.
        assertEquals(BotLevel.PROFI, BotLevel.byId("Pro"));
        assertNull(BotLevel.byId("schwert"));
        // The same count of 22 drills is what the self test in `WorldJobsTest` reports as "22/22".
        assertEquals(22, Drills.TYPES.size());
        for (Drills.Type t : Drills.TYPES.values()) {
            assertEquals(t, Drills.byId(t.id));
            assertEquals(t, Drills.byId(Drills.enId(t)));
        }
        assertNull(Drills.byId("schwert"));
        // A null id also gives null.
        assertNull(Drills.byId(null));
    }

    static Vec3 v(double x, double y, double z) { return new Vec3(x, y, z); }

    @Test
    void areasHaveTheirEdges() {
        // SCHWERT: station x -294..-198, z -210..-146, y 60..170; arena x -290..-249, y 98..160, z -190..-149.
        assertEquals(Kind.SCHWERT, Area.kindAt(v(-294, 60, -210)));
        // Lower bounds are inclusive and upper bounds exclusive. -294, 60 and -210 exactly are
        // inside, and -198.01 is inside, while -198, y 170 and z -146 each give null.
        assertEquals(Kind.SCHWERT, Area.kindAt(v(-198.01, 169.9, -146.01)));
        assertNull(Area.kindAt(v(-294.01, 100, -180)));
        assertNull(Area.kindAt(v(-198, 100, -180)));
        assertNull(Area.kindAt(v(-250, 59.9, -180)));
        assertNull(Area.kindAt(v(-250, 170, -180)));
        assertNull(Area.kindAt(v(-250, 100, -146)));
        assertEquals(Kind.POT, Area.kindAt(v(341.9, 100, 130)));
        assertEquals(Kind.BEWEGUNG, Area.kindAt(v(-90, 60, 290)));
        assertEquals(Kind.BEWEGUNG, Area.kindAt(v(89.9, 179.9, 429.9)));
        assertNull(Area.kindAt(v(90, 100, 300)));
        // The hub spawn point lies outside every station.
        assertNull(Area.kindAt(Area.hub()));
        // Each lobby lies in its own station but outside that station's arena. For combat kinds,
        // both fight spawn points lie inside the arena.
        for (Kind k : Kind.values()) {
            assertEquals(k, Area.kindAt(Area.lobby(k)));
            if (k.combat) assertTrue(Area.inArena(k, Area.arenaPlayer(k)) && Area.inArena(k, Area.arenaBot(k)));
            assertFalse(Area.inArena(k, Area.lobby(k)));
        }
        // The arena keeps the same rule: the lower corner -290, 98, -190 counts, and -249 on x is
        // already outside.
        assertTrue(Area.inArena(Kind.SCHWERT, v(-290, 98, -190)));
        assertTrue(Area.inArena(Kind.SCHWERT, v(-249.01, 159.9, -149.01)));
        assertFalse(Area.inArena(Kind.SCHWERT, v(-290.01, 101, -170)));
        assertFalse(Area.inArena(Kind.SCHWERT, v(-249, 101, -170)));
        assertFalse(Area.inArena(Kind.SCHWERT, v(-270, 97.9, -170)));
        // `inArena` tests only the given kind. A point inside the sword arena is not in the `MACE`
        // arena.
        assertFalse(Area.inArena(Kind.MACE, v(-270, 101, -170)));
        assertTrue(Area.inHub(Area.hub()));
        // 29.99 along x counts, but (21.3, 21.3) does not, although both coordinates are under 30.
        // Its distance from the axis is 30.12, while (-21, 21) at 29.70 counts.
        assertTrue(Area.inHub(v(29.99, 101, 0)));
        assertTrue(Area.inHub(v(-21, 70.01, 21)));
        assertFalse(Area.inHub(v(0, 101, -30)));
        assertFalse(Area.inHub(v(21.3, 101, 21.3)));
        // On y the hub bound works the other way round: 70 is outside and 70.01 inside, 159.99
        // inside and 160 outside.
        assertFalse(Area.inHub(v(0, 70, 0)));
        assertTrue(Area.inHub(v(0, 159.99, 0)));
        assertFalse(Area.inHub(v(0, 160, 0)));
    }

    /** Expected and actual values in turn. */
    static void pairs(String... s) {
        // An odd count of strings throws `ArrayIndexOutOfBoundsException` on the last one.
        for (int i = 0; i < s.length; i += 2) assertEquals(s[i], s[i + 1]);
    }

    @Test
    void drillScoresFormatByUnit() {
        Drills.Type timing = Drills.byId("schwert_timing"), reaction = Drills.byId("schwert_reaktion"),
                parkour = Drills.byId("parcours"), water = Drills.byId("uhc_wasser");
        // Point scores print whole numbers without decimals and other values with one decimal
        // (12.04 gives "12.0"). Reaction times round half up to whole ms (312.5 gives 313).
        // Parkour takes ticks and rounds to the nearest tick: 1234.5 becomes 1235 ticks, which is
        // 61.75 s.
        pairs("12 Punkte", timing.format(12), "-3 Punkte", timing.format(-3), "12.5 Punkte", timing.format(12.5),
                "12.0 Punkte", timing.format(12.04), "6 von 8", water.format(6),
                "313 ms", reaction.format(312.5), "312 ms", reaction.format(312.49),
                "1:01.70", parkour.format(1234.4), "1:01.75", parkour.format(1234.5));
    }

    @Test
    void timeAndQuote() {
        // `time` counts 20 ticks per second: 1 tick gives 0.05 s and 1234 ticks give 61.70 s, so
        // "1:01.70". Minutes never roll over into hours, so 72000 ticks give "60:00.00".
        pairs("0:00.00", Msg.time(0), "0:00.05", Msg.time(1), "0:59.95", Msg.time(1199), "1:00.00", Msg.time(1200),
                "1:01.70", Msg.time(1234), "60:00.00", Msg.time(72000));
        // `quote` escapes double quotes, backslashes and newlines. Single quotes, braces, tabs and
        // umlauts stay as they are, and the empty string gives two quote marks.
        pairs("\"a\\\"b\"", Msg.quote("a\"b"), "\"C:\\\\x\\nZeile 2\"", Msg.quote("C:\\x\nZeile 2"),
                "\"Größe 'x' {y}\t\"", Msg.quote("Größe 'x' {y}\t"), "\"\"", Msg.quote(""));
    }
}
