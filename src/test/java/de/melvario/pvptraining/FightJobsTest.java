package de.melvario.pvptraining;

import static de.melvario.pvptraining.TestServer.has;
import static de.melvario.pvptraining.TestServer.hasNot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** J3 bot fight, J11 duel, J15 fight tracking, J16 protection and rescue, through the console. */
class FightJobsTest {
    static TestServer s;

    @BeforeAll
    static void boot() { s = TestServer.withMap(); }

    @AfterAll
    static void down() { s.stop(); }

    /** The living bot of the mod nearest to the player (null if none). */
    static TrainingBot bot(TestServer s, String name) {
        Vec3 at = s.player(name).position();
        TrainingBot best = null;
        for (Entity e : s.server().overworld().getAllEntities())
            if (e instanceof TrainingBot b && b.isAlive() && (best == null || b.distanceToSqr(at) < best.distanceToSqr(at)))
                best = b;
        return best;
    }

    /** As who: every 12 ticks a crit from next to the target (on its arena-centre side) until the output has end. */
    static String beat(TestServer s, String who, LivingEntity target, String end) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 80 && !out.toString().contains(end); i++) {
            Kind k = Area.kindAt(target.position());
            double dz = target.getZ() > Area.cz(k) ? -1.5 : 1.5;
            out.append(s.run("as " + who, "tp " + target.getX() + " " + (target.getY() + 1.2) + " " + (target.getZ() + dz),
                    "wait 2", "attack " + target.getId(), "wait 10"));
        }
        return out.toString();
    }

    static void assertAt(TestServer s, Vec3 expected, String name) {
        assertEquals(expected.toString(), s.player(name).position().toString(), name);
    }

    /** Teleports the player to (x, 150, z) and waits until it has landed. */
    static String drop(TestServer s, String who, double x, double z) {
        return s.run("as " + who, "tp " + x + " 150 " + z, "wait 60");
    }

    @Test
    void botFight() {
        s.server().overworld().setBlock(new BlockPos(-270, 102, -160), Blocks.OBSIDIAN.defaultBlockState(), 3);
        String start = s.run("join FJa de", "/pvp bot schwert leicht", "block -270 102 -160");
        has(start, "block -270 102 -160: minecraft:air", "Kit Schwert ausgerüstet.", "title FJa title {text:\"Schwert\"");
        assertAt(s, Area.arenaPlayer(Kind.SCHWERT), "FJa");
        TrainingBot b = bot(s, "FJa");
        assertEquals(Area.arenaBot(Kind.SCHWERT).toString(), b.position().toString());
        String countdown = s.run("wait 60");
        for (String t : new String[] {"2", "1", "Los!"})
            has(countdown, "title FJa title {text:\"" + t + "\"");
        // The bot walks up and hits; the HUD shows the round.
        String fight = "";
        for (int i = 0; i < 40 && s.player("FJa").getHealth() == 20; i++) fight += s.run("wait 5");
        assertTrue(s.player("FJa").getHealth() < 20);
        assertTrue(b.getZ() < Area.arenaBot(Kind.SCHWERT).z - 20, "bot stayed at " + b.position());
        has(fight, "FJa [actionbar] Treffer 0/0  ·  Combo 0  ·  CPS 0  ·  0:01.00");

        String won = beat(s, "FJa", b, "Sieg!");
        has(won, "title FJa title {text:\"Sieg!\",color:\"green\"}", "Sieg gegen Bot Leicht (Schwert) in ");
        // Every hit came while falling: hits, swings and crits alike.
        assertTrue(won.matches("(?s).*Trefferquote 100 % \\((\\d+)/\\1\\)  ·  Längste Combo \\d+  ·  Krits \\1\\R.*"), won);
        has(won, "Tipp: ", "[Nochmal] (/pvp bot schwert leicht) [Stufe Mittel] (/pvp bot schwert mittel)");
        assertTrue(b.isRemoved());
        assertAt(s, Area.lobby(Kind.SCHWERT), "FJa");
        assertEquals(20, s.player("FJa").getHealth());

        // A loss: falling in the arena during the fight.
        s.run("/pvp bot schwert leicht", "wait 60");
        String lost = "";
        for (int i = 0; i < 6 && !lost.contains("Niederlage"); i++) lost += drop(s, "FJa", -269.5, -170.5);
        has(lost, "title FJa title {text:\"Niederlage\",color:\"red\"}", "Niederlage gegen Bot Leicht (Schwert)");
        hasNot(lost, "Ausgeschaltet");
        has(s.run("/pvp stats schwert"), "Leicht 1:1  ·  Mittel 0:0");
        String history = s.run("/pvp verlauf schwert");
        has(history, "Schwert · Bot Leicht: Sieg  (100 %", "Schwert · Bot Leicht: Niederlage");
    }

    @Test
    void duel() {
        s.run("join FJc de", "join FJb de");
        has(s.run("/pvp duell annehmen"), "Keine offene Herausforderung.");
        has(s.run("/pvp duell FJb uhc"), "Du kannst dich nicht selbst herausfordern.");
        String sent = s.run("/pvp duell FJc uhc");
        has(sent, "FJb [chat] [PvP] Herausforderung an FJc geschickt (UHC & Rod).",
                "FJc [chat] [PvP] FJb fordert dich zum Duell (UHC & Rod) heraus! [Annehmen] (/pvp duell annehmen)");
        String go = s.run("as FJc", "/pvp duell annehmen");
        has(go, "title FJc title {text:\"Duell\"", "title FJb title {text:\"Duell\"");
        assertAt(s, Area.arenaPlayer(Kind.UHC), "FJb");
        assertAt(s, Area.arenaBot(Kind.UHC), "FJc");
        s.run("wait 60");

        String end = beat(s, "FJb", s.player("FJc"), "Niederlage");
        has(end, "FJc [chat] [PvP] Niederlage gegen FJb (UHC & Rod)", "FJb [chat] [PvP] Sieg gegen FJc (UHC & Rod)");
        has(s.run("as FJb", "/pvp stats uhc"), "Duell-Siege 1");
        has(s.run("as FJc", "/pvp stats uhc"), "Duell-Niederlagen 1");
        has(s.run("/pvp verlauf uhc"), "UHC & Rod · Duell: Niederlage");
        has(s.run("/pvp duell annehmen"), "Keine offene Herausforderung.");
    }

    @Test
    void tracking() {
        // Swings reach the tracker through the punch packet (PunchMixin), counted for the area stood in.
        s.run("join FJf de", "join FJd de", "/pvp gehe axt", "swing", "swing");
        has(s.run("/pvp stats axt"), "Trefferquote 0 % (0/2)");

        // In the sword arena: a crit (attack while falling), a second hit, then a hit taken ends the combo.
        int f = s.player("FJf").getId(), d = s.player("FJd").getId();
        s.run("as FJf", "tp -269.5 101 -170.5", "as FJd", "wait 12", "tp -269.5 102.2 -172", "wait 2", "attack " + f,
                "wait 12", "tp -269.5 101 -172", "attack " + f, "as FJf", "attack " + d, "wait 12");
        String st = s.run("as FJd", "/pvp stats schwert");
        has(st, "Trefferquote 100 % (2/2)  ·  Krits 1", "Längste Combo 2  ·  Ø Combo 2.0  ·  Combos 1",
                "Schaden 2.5 ausgeteilt / 1.0 eingesteckt");

        // The axe bot's raised shield broken with the axe; the round counter in the HUD.
        s.run("/pvp bot axt leicht", "wait 60");
        TrainingBot b = bot(s, "FJd");
        for (int i = 0; i < 200 && !b.isBlocking(); i++) s.run("tp " + b.getX() + " 101 " + (b.getZ() - 2), "wait 1");
        String hud = s.run("attack " + b.getId(), "wait 10");
        assertTrue(b.shieldIsDown());
        has(hud, "Treffer 1/1");
        s.run("/pvp stopp");
        has(s.run("/pvp stats axt"), "Schilde gebrochen 1");

        // End crystals hit in the crystal area, and a totem that saves the player there.
        s.run("/pvp kit crystal", "tp 90.5 101 -184.5 0", "select 2", "use", "attack");
        String cr = drop(s, "FJd", 90.5, -170.5) + s.run("/pvp stats crystal");
        has(cr, "FJd used a totem", "Totems ausgelöst 1", "Kristalle gezündet 1");
        // a crystal in the crystal drill counts once, not again in the drill's own stats
        cr = s.run("/pvp drill crystal_tempo", "wait 60", "tp 136.5 101 -184.5 0", "select 2", "use", "select 0",
                "attack", "wait 600", "/pvp stats crystal");
        has(cr, "1 Kristalle gezündet", "Kristalle gezündet 2");
    }

    @Test
    void protectionAndRescue() {
        s.run("join FJe de");
        drop(s, "FJe", 0.5, 4.5);
        assertEquals(20, s.player("FJe").getHealth(), "hub");
        drop(s, "FJe", -269.5, -197.5);
        assertEquals(20, s.player("FJe").getHealth(), "lobby");
        String died = drop(s, "FJe", -269.5, -170.5);
        has(died, "FJe [chat] [PvP] Ausgeschaltet – zurück auf den Vorplatz.");
        assertAt(s, Area.lobby(Kind.SCHWERT), "FJe");
        assertEquals(20, s.player("FJe").getHealth());

        s.run("tp 90.5 60 -170.5", "wait 10");
        assertAt(s, Area.lobby(Kind.CRYSTAL), "FJe");

        s.run("/pvp bot mace leicht");
        TrainingBot b = bot(s, "FJe");
        s.run("leave FJe");
        assertTrue(b.isRemoved());

        Mannequin orphan = new Mannequin(EntityTypes.MANNEQUIN, s.server().overworld()) {};
        orphan.addTag(TrainingBot.TAG);
        s.server().overworld().addFreshEntity(orphan);
        assertTrue(orphan.isRemoved());
    }
}
