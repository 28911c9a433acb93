/*
 * Runs the start-up self test as a state machine driven by server ticks. begin force-loads each
 * combat arena and spawns the first round, and tick, called on every server tick, lets each round
 * run for 300 ticks. In each round, every combat kind gets a fighter bot of the current BotLevel
 * aimed at a dummy, and onDamage, called from the damage hook, adds damage into DAMAGE at the same
 * index as the matching case in CASES. After each round the results are logged and the entities
 * discarded; after the last level, kits, drills and stats are checked with a Fake Player and the
 * arenas are reset.
 */
package de.melvario.pvptraining;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Start-up self test (enabled with -Dpvptraining.selftest=true): spawns a bot of
 * every combat kind and level against a dummy, lets the fights run and logs whether
 * the bot lived, moved and dealt damage, then gives every kit and runs all drills
 * once with a Fake Player.
 */
public final class SelfTest {
    /**
     * One case per combat kind and round; start is the bot's spawn point, which is later used to
     * measure how far it moved.
     */
    private record Case(Kind kind, BotLevel level, TrainingBot bot, TrainingBot dummy,
                        net.minecraft.world.phys.Vec3 start) {}

    /**
     * CASES and DAMAGE are parallel lists, cleared and filled together in spawnRound, so index i
     * in one always belongs to index i in the other.
     */
    private static final java.util.List<Case> CASES = new java.util.ArrayList<>();
    private static final java.util.List<Float> DAMAGE = new java.util.ArrayList<>();
    /**
     * -1 means the test is idle; otherwise this counts the ticks since the current round was
     * spawned.
     */
    private static int ticks = -1;
    /**
     * Index into BotLevel.values() for the round now running.
     */
    private static int levelIdx;

    private SelfTest() {}

    public static void begin(MinecraftServer server) {
        // keep the arenas loaded while the test runs
        for (Kind k : Kind.values()) if (k.combat) {
            int x = Area.cx(k), z = Area.cz(k);
            // Force-loads a square 22 blocks in each direction around the arena centre; for a
            // centre at x 100, z 100 that is 78 78 122 122. The chunks are released again at the
            // end of drillTest.
            Msg.run(server, "forceload add " + (x - 22) + " " + (z - 22) + " " + (x + 22) + " " + (z + 22));
        }
        ticks = 0;
        levelIdx = 0;
        spawnRound(server);
    }

    private static void spawnRound(MinecraftServer server) {
        ServerLevel l = server.overworld();
        CASES.clear();
        DAMAGE.clear();
        BotLevel lvl = BotLevel.values()[levelIdx];
        for (Kind k : Kind.values()) {
            if (!k.combat) continue;
            MapBuilder.resetArena(l, k);
            // The dummy stands 6 blocks along +z from the arena's player spot, and the bot starts
            // on the arena's bot spot.
            net.minecraft.world.phys.Vec3 dpos = Area.arenaPlayer(k).add(0, 0, 6);
            TrainingBot dummy = TrainingBot.dummy(l, dpos, 0, "Testpuppe", 1000);
            net.minecraft.world.phys.Vec3 b = Area.arenaBot(k);
            TrainingBot bot = TrainingBot.fighter(l, k, lvl, b, 180, null);
            // The bot is aimed at the dummy by UUID and put straight into FIGHT mode, without the
            // usual fight start.
            bot.targetId = dummy.getUUID();
            bot.mode = TrainingBot.Mode.FIGHT;
            CASES.add(new Case(k, lvl, bot, dummy, b));
            DAMAGE.add(0f);
        }
    }

    public static void onDamage(TrainingBot victim, float amount) {
        // Matches the victim by identity against each dummy, so damage to any bot that is not a
        // test dummy is ignored.
        for (int i = 0; i < CASES.size(); i++)
            if (CASES.get(i).dummy() == victim) DAMAGE.set(i, DAMAGE.get(i) + amount);
    }

    public static boolean running() { return ticks >= 0; }

    /** @return true when the whole test has finished */
    public static boolean tick(MinecraftServer server) {
        if (ticks < 0) return false;
        ticks++;
        // ticks is 0 right after a spawn, so the report runs on the 300th call after that.
        if (ticks < 300) return false; // let the current level fight for 300 ticks

        for (int i = 0; i < CASES.size(); i++) {
            Case c = CASES.get(i);
            // This is the straight-line distance from the spawn point at report time, not the
            // length of the path walked.
            double moved = c.bot().position().distanceTo(c.start());
            PvpTraining.LOGGER.info("[Selbsttest] {} / {}: Bot lebt={} bewegt={} Blöcke, "
                            + "Schaden an Puppe={}",
                    c.kind().id, c.level().id, c.bot().isAlive(),
                    String.format(java.util.Locale.ROOT, "%.1f", moved),
                    String.format(java.util.Locale.ROOT, "%.1f", DAMAGE.get(i)));
            c.bot().discard();
            c.dummy().discard();
        }
        levelIdx++;
        // With n bot levels the combat part takes n rounds of 300 ticks, and each new round resets
        // the arenas again in spawnRound.
        if (levelIdx < BotLevel.values().length) { ticks = 0; spawnRound(server); return false; }

        // Set to idle before drillTest so that running() is false and damage during the drill
        // checks is not added to the tally.
        ticks = -1;
        drillTest(server);
        for (Kind k : Kind.values()) if (k.combat) MapBuilder.resetArena(server.overworld(), k);
        return true;
    }

    private static void drillTest(MinecraftServer server) {
        ServerLevel l = server.overworld();
        FakePlayer player = FakePlayer.get(l);
        int ok = 0;
        for (Kind k : Kind.values()) {
            // Each kit is given inside its own try, so one failing kit is logged and the rest are
            // still checked.
            try { Kits.give(player, k); ok++; }
            catch (Exception e) { PvpTraining.LOGGER.error("[Selbsttest] Kit {} fehlgeschlagen", k.id, e); }
        }
        PvpTraining.LOGGER.info("[Selbsttest] Kits ok: {}/{}", ok, Kind.values().length);

        // Rückstoß-Widerstand des Brustpanzers aus dem Schwert-Kit ausgeben
        Kits.give(player, Kind.SCHWERT);
        net.minecraft.world.item.ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // compute starts at 0.0 and applies the chest plate's KNOCKBACK_RESISTANCE modifiers for
        // the CHEST slot, giving the armour's own value without the player's base.
        double kb = chest.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS)
                .compute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE,
                        0.0, EquipmentSlot.CHEST);
        PvpTraining.LOGGER.info("[Selbsttest] Brustpanzer {} Rueckstoss-Widerstand = {}",
                chest.getItem(), kb);

        ok = 0;
        for (Drills.Type t : Drills.TYPES.values()) {
            try {
                // Each drill is started and stopped at once; ents is -1 when the start left no run
                // registered.
                Drills.start(player, t);
                Drills.Run r = Drills.running(player);
                int ents = r == null ? -1 : r.spawned.size();
                Drills.stop(player, false);
                PvpTraining.LOGGER.info("[Selbsttest] Drill {} gestartet/gestoppt, Puppen/Bots: {}",
                        t.id, ents);
                ok++;
            } catch (Exception e) {
                PvpTraining.LOGGER.error("[Selbsttest] Drill {} fehlgeschlagen", t.id, e);
            }
        }
        PvpTraining.LOGGER.info("[Selbsttest] Drills ok: {}/{}", ok, Drills.TYPES.size());

        // exercise persistence + board rendering with the fake player, then clean up
        try {
            // Writes a test round and a personal best, draws the boards and runs two commands
            // verbosely, then removes the fake player's entry from the live map and saves, so the
            // test data does not stay in the stats file.
            Stats.addRound(player.getUUID(), "Test", Kind.SCHWERT, "drill_schwert_timing", "12 Punkte",
                    0.5, 3, 12);
            Stats.submitBest(player.getUUID(), "Test", "schwert_timing", 12, true);
            MapBuilder.updateBoards(server);
            Msg.verbose = true;
            Msg.run(server, "pvp top");
            Msg.run(server, "pvp drill");
            Msg.verbose = false;
            Stats.all().remove(player.getUUID().toString());
            Stats.markDirty();
            Stats.save();
            PvpTraining.LOGGER.info("[Selbsttest] Statistik/Bestenliste ok");
            // Releases every force-loaded chunk, including those added in begin.
            Msg.run(server, "forceload remove all");
        } catch (Exception e) {
            PvpTraining.LOGGER.error("[Selbsttest] Statistik fehlgeschlagen", e);
        }
    }
}
