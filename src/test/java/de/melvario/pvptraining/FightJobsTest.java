package de.melvario.pvptraining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
    static void boot() {
        s = TestServer.start();
        s.run("join FJop de op", "/pvp map bauen", "leave");
    }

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
        assertTrue(start.contains("block -270 102 -160: minecraft:air"), start);
        assertTrue(start.contains("Kit Schwert ausgerüstet."), start);
        assertTrue(start.contains("title FJa title {text:\"Schwert\""), start);
        assertAt(s, Area.arenaPlayer(Kind.SCHWERT), "FJa");
        TrainingBot b = bot(s, "FJa");
        assertEquals(Area.arenaBot(Kind.SCHWERT).toString(), b.position().toString());
        String countdown = s.run("wait 60");
        for (String t : new String[] {"2", "1", "Los!"})
            assertTrue(countdown.contains("title FJa title {text:\"" + t + "\""), countdown);
        // The bot walks up and hits; the HUD shows the round.
        String fight = "";
        for (int i = 0; i < 40 && s.player("FJa").getHealth() == 20; i++) fight += s.run("wait 5");
        assertTrue(s.player("FJa").getHealth() < 20);
        assertTrue(b.getZ() < Area.arenaBot(Kind.SCHWERT).z - 20, "bot stayed at " + b.position());
        assertTrue(fight.contains("FJa [actionbar] Treffer 0/0  ·  Combo 0  ·  CPS 0  ·  0:01.00"), fight);

        String won = beat(s, "FJa", b, "Sieg!");
        assertTrue(won.contains("title FJa title {text:\"Sieg!\",color:\"green\"}"), won);
        assertTrue(won.contains("Sieg gegen Bot Leicht (Schwert) in "), won);
        // Every hit came while falling: hits, swings and crits alike.
        assertTrue(won.matches("(?s).*Trefferquote 100 % \\((\\d+)/\\1\\)  ·  Längste Combo \\d+  ·  Krits \\1\\R.*"), won);
        assertTrue(won.contains("Tipp: "), won);
        assertTrue(won.contains("[Nochmal] (/pvp bot schwert leicht) [Stufe Mittel] (/pvp bot schwert mittel)"), won);
        assertTrue(b.isRemoved());
        assertAt(s, Area.lobby(Kind.SCHWERT), "FJa");
        assertEquals(20, s.player("FJa").getHealth());

        // A loss: falling in the arena during the fight.
        s.run("/pvp bot schwert leicht", "wait 60");
        String lost = "";
        for (int i = 0; i < 6 && !lost.contains("Niederlage"); i++) lost += drop(s, "FJa", -269.5, -170.5);
        assertTrue(lost.contains("title FJa title {text:\"Niederlage\",color:\"red\"}"), lost);
        assertTrue(lost.contains("Niederlage gegen Bot Leicht (Schwert)"), lost);
        assertFalse(lost.contains("Ausgeschaltet"), lost);
        assertTrue(s.run("/pvp stats schwert").contains("Leicht 1:1  ·  Mittel 0:0"));
        String history = s.run("/pvp verlauf schwert");
        assertTrue(history.contains("Schwert · Bot Leicht: Sieg  (100 %"), history);
        assertTrue(history.contains("Schwert · Bot Leicht: Niederlage"), history);
    }

    @Test
    void duel() {
        s.run("join FJc de", "join FJb de");
        assertTrue(s.run("/pvp duell annehmen").contains("Keine offene Herausforderung."));
        assertTrue(s.run("/pvp duell FJb uhc").contains("Du kannst dich nicht selbst herausfordern."));
        String sent = s.run("/pvp duell FJc uhc");
        assertTrue(sent.contains("FJb [chat] [PvP] Herausforderung an FJc geschickt (UHC & Rod)."), sent);
        assertTrue(sent.contains("FJc [chat] [PvP] FJb fordert dich zum Duell (UHC & Rod) heraus! [Annehmen] (/pvp duell annehmen)"), sent);
        String go = s.run("as FJc", "/pvp duell annehmen");
        assertTrue(go.contains("title FJc title {text:\"Duell\"") && go.contains("title FJb title {text:\"Duell\""), go);
        assertAt(s, Area.arenaPlayer(Kind.UHC), "FJb");
        assertAt(s, Area.arenaBot(Kind.UHC), "FJc");
        s.run("wait 60");

        String end = beat(s, "FJb", s.player("FJc"), "Niederlage");
        assertTrue(end.contains("FJc [chat] [PvP] Niederlage gegen FJb (UHC & Rod)"), end);
        assertTrue(end.contains("FJb [chat] [PvP] Sieg gegen FJc (UHC & Rod)"), end);
        assertTrue(s.run("as FJb", "/pvp stats uhc").contains("Duell-Siege 1"));
        assertTrue(s.run("as FJc", "/pvp stats uhc").contains("Duell-Niederlagen 1"));
        assertTrue(s.run("/pvp verlauf uhc").contains("UHC & Rod · Duell: Niederlage"));
        assertTrue(s.run("/pvp duell annehmen").contains("Keine offene Herausforderung."));
    }

    @Test
    void tracking() {
        // Swings reach the tracker through the punch packet (PunchMixin), counted for the area stood in.
        s.run("join FJf de", "join FJd de", "/pvp gehe axt", "swing", "swing");
        assertTrue(s.run("/pvp stats axt").contains("Trefferquote 0 % (0/2)"));

        // In the sword arena: a crit (attack while falling), a second hit, then a hit taken ends the combo.
        int f = s.player("FJf").getId(), d = s.player("FJd").getId();
        s.run("as FJf", "tp -269.5 101 -170.5", "as FJd", "wait 12", "tp -269.5 102.2 -172", "wait 2", "attack " + f,
                "wait 12", "tp -269.5 101 -172", "attack " + f, "as FJf", "attack " + d, "wait 12");
        String st = s.run("as FJd", "/pvp stats schwert");
        assertTrue(st.contains("Trefferquote 100 % (2/2)  ·  Krits 1"), st);
        assertTrue(st.contains("Längste Combo 2  ·  Ø Combo 2.0  ·  Combos 1"), st);
        assertTrue(st.contains("Schaden 2.5 ausgeteilt / 1.0 eingesteckt"), st);

        // The axe bot's raised shield broken with the axe; the round counter in the HUD.
        s.run("/pvp bot axt leicht", "wait 60");
        TrainingBot b = bot(s, "FJd");
        for (int i = 0; i < 200 && !b.isBlocking(); i++) s.run("tp " + b.getX() + " 101 " + (b.getZ() - 2), "wait 1");
        String hud = s.run("attack " + b.getId(), "wait 10");
        assertTrue(b.shieldIsDown());
        assertTrue(hud.contains("Treffer 1/1"), hud);
        s.run("/pvp stopp");
        assertTrue(s.run("/pvp stats axt").contains("Schilde gebrochen 1"));

        // End crystals hit in the crystal area, and a totem that saves the player there.
        s.run("/pvp kit crystal", "tp 90.5 101 -184.5 0", "select 2", "use", "attack");
        String cr = drop(s, "FJd", 90.5, -170.5) + s.run("/pvp stats crystal");
        assertTrue(cr.contains("FJd used a totem"), cr);
        assertTrue(cr.contains("Totems ausgelöst 1") && cr.contains("Kristalle gezündet 1"), cr);
    }

    @Test
    void protectionAndRescue() {
        s.run("join FJe de");
        drop(s, "FJe", 0.5, 4.5);
        assertEquals(20, s.player("FJe").getHealth(), "hub");
        drop(s, "FJe", -269.5, -197.5);
        assertEquals(20, s.player("FJe").getHealth(), "lobby");
        String died = drop(s, "FJe", -269.5, -170.5);
        assertTrue(died.contains("FJe [chat] [PvP] Ausgeschaltet – zurück auf den Vorplatz."), died);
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
