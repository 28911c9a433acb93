/*
 * Keeps per-player fight state in a static map keyed by UUID, created on first access and removed
 * by forget. The tick number passed to tick sets every time window: CPS counts swings in the last
 * 20 ticks, a pre-attack snapshot counts as a crit only for the current or previous tick, and a
 * combo on one victim breaks after more than 60 ticks without a hit. beforeAttack has to run
 * before onDealt for crits to register. Each event updates the lifetime stats for the area kind
 * the player stands in, if any, and the open round counter, if beginRound was called.
 */
package de.melvario.pvptraining;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Per-player fight tracking: live state (CPS, combo target, crit detection) plus the
 *  optional round counter. Lifetime stats are folded directly into Stats. */
public final class Tracker {

    /** Result of one round/fight. */
    public static final class Counter {
        public int swings;
        public int hits;
        public int crits;
        public int longestCombo;
        public int combos;
        public int comboSum;
        public double dealt;
        public double taken;
        public double maxCps;

        /**
         * Divides hits by swings and caps the result at 1; zero swings gives 0, and 7 hits over 10
         * swings gives 0.7.
         */
        public double accuracy() { return swings == 0 ? 0 : Math.min(1.0, (double) hits / swings); }
    }

    private static final class State {
        final ArrayDeque<Integer> swingTicks = new ArrayDeque<>();
        /**
         * -100 keeps a fresh state outside the one-tick crit window, so lastWasCrit stays false
         * until the first attack.
         */
        int lastAttackTick = -100;
        boolean lastCrit;
        float lastStrength;
        boolean lastSprint;
        double lastFall;
        UUID comboTarget;
        int combo;
        int lastHitTick = -100;
        /**
         * Null while no round is open; round counting is then skipped.
         */
        Counter round;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Every window compares against this value, so tick must be called each server tick.
     */
    private static int now;

    private Tracker() {}

    /**
     * Creates an entry even for read-only queries such as round or cps.
     */
    private static State st(ServerPlayer p) {
        return STATES.computeIfAbsent(p.getUUID(), x -> new State());
    }

    public static void tick(int serverTick) { now = serverTick; }

    public static void forget(UUID id) { STATES.remove(id); }

    /**
     * Drops any running combo without adding it to stats.
     */
    public static Counter beginRound(ServerPlayer p) {
        State s = st(p);
        s.round = new Counter();
        s.combo = 0;
        s.comboTarget = null;
        return s.round;
    }

    /**
     * Adds the running combo to stats and to the round before closing it; returns an empty counter
     * if no round was open, so the result is never null.
     */
    public static Counter endRound(ServerPlayer p) {
        State s = st(p);
        finishCombo(p, s);
        Counter c = s.round;
        s.round = null;
        return c == null ? new Counter() : c;
    }

    public static Counter round(ServerPlayer p) { return st(p).round; }

    /**
     * Null outside any area, in which case lifetime stats are skipped.
     */
    private static Stats.KindStats kindStats(ServerPlayer p) {
        Kind k = Area.kindAt(p.position());
        if (k == null) return null;
        return Stats.get(p.getUUID(), p.getPlainTextName(), k);
    }

    // ---- swings / accuracy ----

    public static void onSwing(ServerPlayer p) {
        State s = st(p);
        s.swingTicks.addLast(now);
        while (!s.swingTicks.isEmpty() && s.swingTicks.peekFirst() < now - 20) s.swingTicks.removeFirst();
        // Counts after adding this swing and pruning; with now at 100, a swing at tick 79 is
        // removed and one at 80 is kept.
        double cps = s.swingTicks.size();
        Stats.KindStats ks = kindStats(p);
        if (ks != null) {
            ks.swings++;
            if (cps > ks.bestCps) ks.bestCps = cps;
        }
        if (s.round != null) {
            s.round.swings++;
            if (cps > s.round.maxCps) s.round.maxCps = cps;
        }
    }

    public static int cps(ServerPlayer p) {
        State s = st(p);
        while (!s.swingTicks.isEmpty() && s.swingTicks.peekFirst() < now - 20) s.swingTicks.removeFirst();
        return s.swingTicks.size();
    }

    // ---- crit detection (captured before the attack) ----

    public static void beforeAttack(ServerPlayer p, Entity target) {
        State s = st(p);
        s.lastAttackTick = now;
        s.lastStrength = p.getAttackStrengthScale(0.5F);
        s.lastSprint = p.isSprinting();
        s.lastFall = p.fallDistance;
        // A crit needs a charge above 0.9, a positive fall distance, no ground contact, and no
        // climbing, water, riding or sprinting.
        s.lastCrit = s.lastStrength > 0.9F
                && p.fallDistance > 0 && !p.onGround() && !p.onClimbable() && !p.isInWater()
                && !p.isPassenger() && !p.isSprinting();
    }

    public static boolean lastWasCrit(ServerPlayer p) {
        State s = st(p);
        // Attack at tick 50 and damage at 51 gives true; damage at 52 gives false, so an older
        // snapshot is never reused.
        return s.lastAttackTick >= now - 1 && s.lastCrit;
    }

    public static float lastStrength(ServerPlayer p) { return st(p).lastStrength; }

    public static double lastFall(ServerPlayer p) { return st(p).lastFall; }

    public static boolean lastSprint(ServerPlayer p) { return st(p).lastSprint; }

    // ---- damage / combos ----

    public static void onDealt(ServerPlayer p, Entity victim, float amount, boolean melee) {
        State s = st(p);
        Stats.KindStats ks = kindStats(p);
        boolean crit = melee && lastWasCrit(p);
        if (ks != null) {
            if (melee) {
                ks.hits++;
            } else {
                // Ranged hits go to a named counter instead of hits, so hits and accuracy cover
                // melee only.
                ks.add("fernkampf_treffer", 1L);
            }
            ks.damageDealt += amount;
            if (crit) ks.crits++;
        }
        if (s.round != null) {
            if (melee) s.round.hits++;
            s.round.dealt += amount;
            if (crit) s.round.crits++;
        }
        if (!melee) return;

        // With the last hit at 100, a hit at 161 is 61 ticks later, so the old combo closes and
        // this hit starts a new one at 1.
        if (s.comboTarget != null && (!s.comboTarget.equals(victim.getUUID()) || now - s.lastHitTick > 60)) {
            finishCombo(p, s);
        }
        s.comboTarget = victim.getUUID();
        s.combo++;
        s.lastHitTick = now;
        // Shown from the third hit, in gold from the sixth.
        if (s.combo >= 3) {
            Msg.actionbar(p, "Combo " + s.combo + "!", s.combo >= 6 ? ChatFormatting.GOLD : ChatFormatting.YELLOW);
        }
    }

    public static void onTaken(ServerPlayer p, Entity attacker, float amount) {
        State s = st(p);
        Stats.KindStats ks = kindStats(p);
        if (ks != null) ks.damageTaken += amount;
        if (s.round != null) s.round.taken += amount;
        // Being hit by the current combo victim ends the combo.
        if (attacker != null && s.comboTarget != null && s.comboTarget.equals(attacker.getUUID())) {
            finishCombo(p, s);
        }
    }

    private static void finishCombo(ServerPlayer p, State s) {
        int c = s.combo;
        s.combo = 0;
        s.comboTarget = null;
        // Combo and target are always reset; only runs of two or more hits count.
        if (c < 2) return;
        Stats.KindStats ks = kindStats(p);
        if (ks != null) {
            ks.combosCount++;
            ks.combosSum += c;
            if (c > ks.longestCombo) ks.longestCombo = c;
        }
        if (s.round != null) {
            s.round.combos++;
            s.round.comboSum += c;
            if (c > s.round.longestCombo) s.round.longestCombo = c;
        }
    }

    public static int currentCombo(ServerPlayer p) { return st(p).combo; }
}
