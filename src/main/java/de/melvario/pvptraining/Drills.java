/*
 * Defines a catalogue of training drills and runs at most one drill per player, tracked in a
 * static map keyed by player UUID. Each catalogue entry holds a display name, a description, a
 * scoring direction, a unit and a factory. start resets the station, hands out the kit, teleports
 * the player and calls setup. The server tick then counts down, calls go once at "Los!", forwards
 * every tick to the run, aborts runs whose player leaves the area, and calls finish when the run
 * completes or times out. Game events reach the player's run through static forwarders, which
 * mostly act only while the run is active. finish removes the run, discards its entities, records
 * the best score and round statistics, and prints the result, the personal best and the top three.
 */
package de.melvario.pvptraining;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Die Drills. Jeder Drill ist ein {@link Run}: nach einem Countdown läuft eine feste Zeit oder bis
 * zum Abschluss, dann folgt die Auswertung mit Bestwert und Bestenliste im Chat. Die Stationen liegen
 * im Drill-Bereich der jeweiligen Waffenart ({@link Area}); Parkour, Bridge und der Platzier-Clutch
 * laufen in ihren eigenen Arealen und starten sofort.
 */
public final class Drills {

    /* ---------- Kataloge ---------- */

    public static final class Type {
        /**
         * Key in TYPES. It is also used in the statistics name "drill_" + id, in the best-score
         * table and in the "Nochmal" chat command.
         */
        public final String id;
        public final Kind kind;
        public final String name;
        public final String desc;
        /** true: höhere Punkte sind besser; false: schnellere Zeit/Reaktion ist besser. */
        public final boolean higherBetter;
        /** Anzeige-Einheit: "zeit", "ms" oder eine Zähleinheit wie "Punkte". */
        public final String unit;
        /**
         * Builds a fresh Run on every start. start fills in type and player after construction, so
         * constructors must not use them.
         */
        final Supplier<Run> factory;

        Type(String id, Kind kind, String name, String desc, boolean higherBetter, String unit,
             Supplier<Run> factory) {
            this.id = id; this.kind = kind; this.name = name; this.desc = desc;
            this.higherBetter = higherBetter; this.unit = unit; this.factory = factory;
        }

        /**
         * The unit decides the format. For example, unit "ms" with score 412.6 gives "413 ms".
         * Unit "Punkte" with 7.0 gives "7 Punkte", and with 7.5 the text goes through Msg.f1
         * instead.
         */
        public String format(double score) {
            if (unit.equals("zeit")) return Msg.time((int) Math.round(score));
            if (unit.equals("ms")) return Math.round(score) + " ms";
            // Whole numbers are printed as longs, so counters never show a fractional part.
            if (score == Math.floor(score)) return (long) score + " " + unit;
            return Msg.f1(score) + " " + unit;
        }
    }

    /**
     * Insertion order is kept, so of(Kind) returns drills in the order of the reg calls below.
     */
    public static final Map<String, Type> TYPES = new LinkedHashMap<>();
    private static void reg(String id, Kind k, String name, String desc, boolean hb, String unit,
                            Supplier<Run> f) {
        // Registering an id a second time replaces the earlier entry under the same key.
        TYPES.put(id, new Type(id, k, name, desc, hb, unit, f));
    }

    /** Englische IDs der Drills, zugeordnet zu den deutschen. */
    public static final Map<String, String> EN_IDS = new LinkedHashMap<>();

    static {
        // Each pair is (German id, English id). Every German id here matches an id registered in
        // the next static block.
        String[][] m = {
                {"schwert_timing", "sword_timing"}, {"schwert_krit", "sword_crit"},
                {"schwert_reaktion", "sword_reaction"}, {"schwert_combo", "sword_combo"},
                {"mace_fall", "mace_fall"}, {"mace_wind", "mace_wind"},
                {"crystal_tempo", "crystal_speed"}, {"crystal_totem", "crystal_totem"},
                {"crystal_anker", "crystal_anchor"}, {"axt_schild", "axe_shieldbreak"},
                {"axt_timing", "axe_timing"}, {"bogen_ziele", "bow_targets"},
                {"bogen_bewegt", "bow_moving"}, {"speer_reichweite", "spear_reach"},
                {"speer_anlauf", "spear_charge"}, {"uhc_wasser", "uhc_water"},
                {"uhc_rod", "uhc_rod"}, {"pot_heil", "pot_heal"},
                {"pot_rueckzug", "pot_retreat"}, {"parcours", "parkour"},
                {"bridge", "bridge"}, {"clutch", "clutch"}};
        // The English ids stay reachable through byId and enId, while TYPES itself is keyed only
        // by the German ids.
        for (String[] e : m) EN_IDS.put(e[0], e[1]);
    }

    static {
        // Schwert
        reg("schwert_timing", Kind.SCHWERT, "Cooldown-Timing",
                "Schlag die Puppe immer erst bei vollem Cooldown. Voll = +2, fast voll = +1, zu früh = -1.",
                true, "Punkte", Timing::new);
        // Counts only crits, so the score is a plain count of successful crit hits.
        reg("schwert_krit", Kind.SCHWERT, "Krit-Serie",
                "So viele Krits wie möglich in 30 s: springen, im Fallen schlagen, nicht sprinten.",
                true, "Krits", Krit::new);
        // Lower is better here: the score is an average reaction time in milliseconds.
        reg("schwert_reaktion", Kind.SCHWERT, "Reaktion",
                "Eine Puppe leuchtet auf – so schnell wie möglich treffen. 10 Runden, falsche Puppe = +300 ms.",
                false, "ms", Reaction::new);
        // The score is the longest combo reached during the 60 seconds, not a total.
        reg("schwert_combo", Kind.SCHWERT, "Combo halten",
                "60 s gegen Bot Mittel: Wie lang wird deine längste Combo?", true, "Treffer", Combo::new);
        // Wuchtkeule
        reg("mace_fall", Kind.MACE, "Fallhöhe",
                "5 Sprünge aus wachsender Höhe – triff die Puppe im Fallen. Punkte = Schaden.", true,
                "Schaden", MaceFall::new);
        // Each smash from above the threshold scores 2 instead of 1; see MaceWind.
        reg("mace_wind", Kind.MACE, "Windladungs-Combo",
                "45 s: Mit Windladungen hochschießen und Smash-Treffer landen (hoch = doppelt).", true,
                "Punkte", MaceWind::new);
        // Endkristalle
        reg("crystal_tempo", Kind.CRYSTAL, "Kristall-Tempo",
                "30 s: Kristalle setzen und zünden. +1 je Kristall, +1 wenn die Puppe getroffen wird.",
                true, "Punkte", CrystalTempo::new);
        // This drill has no time limit; it keeps going until the player dies.
        reg("crystal_totem", Kind.CRYSTAL, "Totem-Wechsel",
                "Tödliche Treffer in steigendem Tempo – leg das Totem immer wieder in die Zweithand.",
                true, "Totems", TotemSwap::new);
        // Points are raw explosion damage summed up, rounded only at the end.
        reg("crystal_anker", Kind.CRYSTAL, "Anker-Explosion",
                "30 s: Seelenanker setzen, laden, zünden. Punkte = Schaden an der Puppe.", true,
                "Schaden", Anchor::new);
        // Axt
        reg("axt_schild", Kind.AXT, "Schild brechen",
                "30 s: Drei Puppen halten den Schild hoch – brich ihn mit der Axt.", true, "Schilde",
                ShieldBreak::new);
        // The unit "geblockt" counts blocked swings out of a fixed 15.
        reg("axt_timing", Kind.AXT, "Schild-Timing",
                "15 Schläge: Die Puppe leuchtet kurz vor dem Schlag – genau dann Schild hoch.", true,
                "geblockt", ShieldTiming::new);
        // Bogen
        reg("bogen_ziele", Kind.BOGEN, "Zielscheiben",
                "45 s: Puppen auf 10–40 Blöcken. Je weiter, desto mehr Punkte.", true, "Punkte",
                BowStatic::new);
        // Moving targets give one extra base point per hit compared with the static range.
        reg("bogen_bewegt", Kind.BOGEN, "Bewegte Ziele",
                "45 s: Die Puppen laufen seitlich – vorhalten!", true, "Punkte", BowMoving::new);
        // Speer
        reg("speer_reichweite", Kind.SPEER, "Reichweite",
                "30 s: Triff die Puppe mit dem Speer – je weiter weg, desto mehr Punkte.", true,
                "Punkte", SpearReach::new);
        // Fractional scores are possible here because a plain jab scores 0.5.
        reg("speer_anlauf", Kind.SPEER, "Anlauf-Stoß",
                "45 s: Die Puppe läuft im Kreis. Treffer mit Anlauf zählen doppelt.", true, "Punkte",
                SpearCharge::new);
        // UHC
        reg("uhc_wasser", Kind.UHC, "Wasser-Clutch",
                "8 Stürze aus 15–40 Blöcken: Wassereimer kurz vor dem Boden setzen.", true,
                "von 8", WaterClutch::new);
        // A combo counts only when a sword hit follows a rod hit within a short window.
        reg("uhc_rod", Kind.UHC, "Angel-Combo",
                "45 s: Puppe mit der Angel treffen, dann sofort mit dem Schwert nachsetzen.", true,
                "Combos", RodCombo::new);
        // Heiltränke
        reg("pot_heil", Kind.POT, "Heiltrank-Tempo",
                "40 s Schaden in steigendem Tempo – halte dich mit Wurftränken am Leben.", true,
                "Punkte", PotHeal::new);
        // The score adds survival time, damage dealt and 100 per defeated bot.
        reg("pot_rueckzug", Kind.POT, "Rückzug",
                "45 s gegen Bot Schwer: Überleben, zurückziehen, heilen, zurückschlagen.", true,
                "Punkte", PotRetreat::new);
        // Bewegung – in den eigenen Arealen
        reg("parcours", Kind.BEWEGUNG, "Sprung-Parcours",
                "Vom Start bis zum Ziel – mit Checkpoints. Runterfallen = zurück zum Checkpoint.", false, "zeit", Parkour::new);
        reg("bridge", Kind.BEWEGUNG, "Bridging-Sprint",
                "40 Blöcke über die Leere bauen. Runterfallen = Neustart.", false, "zeit", Bridge::new);
        // Shares ClutchBase with the water clutch but uses its own area and kit.
        reg("clutch", Kind.BEWEGUNG, "Clutch-Turm",
                "8 Stürze: Wasser, Schleim, Leiter, Spinnennetz oder Windladung – Hauptsache kein Fallschaden.",
                true, "von 8", BlockClutch::new);
    }

    /**
     * Looks up the German id first, then scans the English values one by one. "mace_fall", for
     * example, is identical in both languages and is found in the first lookup. A null or unknown
     * id gives null.
     */
    public static Type byId(String id) {
        if (id == null) return null;
        Type t = TYPES.get(id);
        if (t != null) return t;
        // auch die englische ID wird akzeptiert
        for (Map.Entry<String, String> e : EN_IDS.entrySet())
            if (e.getValue().equals(id)) return TYPES.get(e.getKey());
        return null;
    }

    /** Englische ID des Drills (oder die eigene, falls keine hinterlegt ist). */
    public static String enId(Type t) { return EN_IDS.getOrDefault(t.id, t.id); }

    /**
     * Builds a new list on every call, in registration order. It is empty when no drill has that
     * kind.
     */
    public static List<Type> of(Kind k) {
        List<Type> l = new ArrayList<>();
        for (Type t : TYPES.values()) if (t.kind == k) l.add(t);
        return l;
    }

    private Drills() {}

    /* ---------- Laufzeit ---------- */

    private static final Map<UUID, Run> RUNS = new HashMap<>();
    /**
     * 60 ticks is 3 seconds at 20 ticks per second. Because the tick counter is incremented before
     * the check, titles appear at ticks 20 and 40 and show "2" and "1", followed by "Los!" at tick
     * 60.
     */
    private static final int COUNTDOWN = 60;

    /** Basis eines laufenden Drills. Unterklassen überschreiben nur, was sie brauchen. */
    public abstract static class Run {
        /**
         * Set by start right after the factory call; null until then.
         */
        Type type;
        UUID player;
        int ticks;            // Gesamtticks seit Start (inkl. Countdown)
        int duration;         // Sollzeit in Ticks nach dem Countdown (0 = bis done)
        double score;
        boolean done;
        boolean failed;       // gescheitert → kein Bestwert
        /**
         * Everything listed here is discarded by cleanup, treated as owned by ownsEntity, and its
         * damage is forwarded to this run by afterDamage.
         */
        public final List<Entity> spawned = new ArrayList<>();  // auch nachgespawnte Puppen/Bots

        /**
         * Between start and tick 60 the run exists but is inactive, so the attack, totem and
         * crystal forwarders ignore it and allowPlayerDamage refuses all damage.
         */
        boolean active() { return ticks >= COUNTDOWN && !done; }

        Kind kind() { return type.kind; }
        /**
         * The drill area's coordinates come from Area for the run's kind; the stations place their
         * dummies relative to them.
         */
        int dx() { return Area.drillX(kind()); }
        int dz() { return Area.cz(kind()); }
        Vec3 startPos() { return Area.drillStart(kind()); }
        /**
         * Used both for the initial teleport and for the teleport back in finish.
         */
        float startYaw() { return 0f; }
        /**
         * When true, start jumps ticks straight to COUNTDOWN. Then no countdown titles appear and
         * go is never called, because the server tick first sees ticks 61.
         */
        boolean instant() { return false; }           // Parkour/Bridge: sofort losspielen
        /**
         * When true, finish teleports the player back to startPos after healing.
         */
        boolean returnToStart() { return true; }

        /** Scheitern → kein Bestwert, nur Übungsrunde. */
        boolean valid() { return !failed; }
        /**
         * onPlayerDeath copies this value into failed. With the default false, a death ends the
         * run but keeps its score valid.
         */
        boolean failOnDeath() { return false; }

        /**
         * Shown in the action bar every 5 ticks. Subclasses override it when the running value
         * differs from score.
         */
        double liveScore() { return score; }
        /** Endergebnis für den Bestwert. */
        double finalScore() { return score; }
        /**
         * Appended to the action bar as is, so it carries its own separator.
         */
        String hudExtra() { return ""; }
        /**
         * Null means finish prints no extra summary line.
         */
        String summary() { return null; }
        /** Zusätzliche Statistikwerte des Drills (Krits, Smashes …). */
        void extraStats(Stats.KindStats ks) {}

        // Lebenszyklus
        void setup(ServerLevel level, ServerPlayer p) {}
        /**
         * Runs exactly once, on the tick the countdown reaches COUNTDOWN, and just before the
         * first tick call.
         */
        void go(ServerLevel level, ServerPlayer p) {}            // beim Countdown-Ende
        /**
         * Runs every server tick while the run is past the countdown. It starts with t = 0 on the
         * same tick as go.
         */
        void tick(ServerLevel level, ServerPlayer p, int t) {}   // t = ticks seit "Los!"

        // Ereignisse
        void onAttack(ServerPlayer p, Entity target) {}
        /**
         * melee is true only when the direct damage source is the player, so arrows and explosions
         * arrive with false.
         */
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {}
        /**
         * The default blocks only fall damage; subclasses widen or narrow this per drill.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return !src.is(DamageTypeTags.IS_FALL); }
        void onTotem(ServerPlayer p) {}
        void onCrystal(ServerPlayer p, EndCrystal c) {}
        void course(ServerPlayer p, String action, int n) {}

        /* Hilfen */
        TrainingBot dummy(ServerLevel level, double x, double z, float yaw, String name) {
            // Adds 0.5 to centre the dummy on the block and places it at y 101. Registering it in
            // spawned makes cleanup remove it and lets afterDamage route its damage here.
            TrainingBot b = TrainingBot.dummy(level, new Vec3(x + 0.5, 101.0, z + 0.5),
                    yaw, name, 100.0);
            spawned.add(b);
            return b;
        }
        /**
         * Only living entities are discarded. The list is cleared so that a second cleanup call
         * does nothing.
         */
        void cleanup(ServerLevel level) {
            for (Entity e : spawned) if (e.isAlive()) e.discard();
            spawned.clear();
        }
        /** Treffer-Punkte + Feedback. */
        void plus(ServerPlayer p, double pts) {
            // A positive value plays the pickup sound and zero or a negative value plays a bass
            // note. The pitch rises only above 1, so +2 sounds higher than +1, and -1 sounds like
            // a miss.
            score += pts;
            Msg.sound(p, pts > 0 ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, pts > 1 ? 1.4f : 1.0f);
        }
        /** Distanz vom Auge des Spielers zur Hitbox des Ziels (Reichweitenmessung). */
        static double distToBox(ServerPlayer p, Entity e) {
            // Clamps the eye position into the target's box to find its nearest point. For
            // example, an eye at x 0 in front of a box starting at x 3 measures 3. An eye inside
            // the box measures 0.
            Vec3 eye = p.getEyePosition();
            AABB box = e.getBoundingBox();
            double cx = Math.clamp(eye.x, box.minX, box.maxX);
            double cy = Math.clamp(eye.y, box.minY, box.maxY);
            double cz = Math.clamp(eye.z, box.minZ, box.maxZ);
            return eye.distanceTo(new Vec3(cx, cy, cz));
        }
    }

    // --------- Lauf starten / beenden ---------

    public static Run running(ServerPlayer p) { return RUNS.get(p.getUUID()); }

    /**
     * Scans every run's spawned list. The cost grows with the number of runs and their entities.
     */
    public static boolean ownsEntity(Entity e) {
        for (Run r : RUNS.values()) if (r.spawned.contains(e)) return true;
        return false;
    }

    /**
     * The player's own earlier run and fight are stopped first. Their entries therefore never
     * count as occupying an area in the check below, and their entities are gone.
     */
    public static void start(ServerPlayer p, Type type) {
        stop(p, false);
        Fight.stop(p, false);
        // Only one drill may run per weapon kind across all players. Movement drills (BEWEGUNG)
        // use their own areas: parkour runs side by side, bridge and clutch each share one field
        // and run once at a time.
        for (Run r : RUNS.values())
            if (r.type.kind == type.kind && (type.kind != Kind.BEWEGUNG || r.type == type && !(r instanceof Parkour))) {
                // pro Waffenart nur ein Drill gleichzeitig
                Msg.bad(p, "Der Drill-Bereich " + type.kind.title + " ist gerade belegt.");
                // Returning here leaves everything untouched: no kit, no teleport, and no entry in
                // RUNS.
                return;
            }

        ServerLevel lvl = p.level();
        // Only the constructor has run at this point, so only the duration is set. type and player
        // are filled in here before anything reads them.
        Run run = type.factory.get();
        run.type = type;
        run.player = p.getUUID();

        // Station vor dem Start zurücksetzen
        if (type.kind != Kind.BEWEGUNG) MapBuilder.resetDrill(lvl, type.kind);

        // The kit comes before the run is registered and before setup, so setups such as TotemSwap
        // or Parkour can rewrite the inventory afterwards.
        Kits.give(p, type.kind);
        // The run is in RUNS before the teleport and setup. Damage during that window therefore
        // meets an inactive run and is refused.
        RUNS.put(p.getUUID(), run);
        // The tracker round opened here is closed by stop or finish, which read its counters.
        Tracker.beginRound(p);

        Vec3 s = run.startPos();
        p.teleportTo(lvl, s.x, s.y, s.z, Set.of(), run.startYaw(), 0f, true);
        // Clears fall distance collected before the teleport, so the player does not take it on
        // landing at the station.
        p.resetFallDistance();
        run.setup(lvl, p);
        p.sendSystemMessage(Msg.prefix().append(Component.literal("Drill: " + type.name)
                .withStyle(type.kind.color, ChatFormatting.BOLD)));
        Msg.info(p, type.desc);
        // Instant drills skip the title. Their ticks are set to COUNTDOWN, so they count as active
        // from the next server tick.
        if (!run.instant()) Msg.title(p, type.name, "gleich geht's los", "gold");
        else run.ticks = COUNTDOWN;  // Bewegungsdrills: schon los
    }

    /**
     * Removes first, so a null result means nothing was running and no message is sent. Aborted
     * runs go through cleanup and endRound but write no statistics or best score.
     */
    public static void stop(ServerPlayer p, boolean say) {
        Run r = RUNS.remove(p.getUUID());
        if (r == null) return;
        r.cleanup(p.level());
        Tracker.endRound(p);
        if (say) Msg.info(p, "Drill abgebrochen.");
    }

    /**
     * Iterates over a copy because stop removes entries from RUNS. Runs of offline players only
     * get their entities cleared in the overworld, and the final clear drops those runs.
     */
    public static void stopAll(MinecraftServer server) {
        for (Run r : new ArrayList<>(RUNS.values())) {
            ServerPlayer p = server.getPlayerList().getPlayer(r.player);
            if (p != null) stop(p, false);
            else r.cleanup(server.overworld());
        }
        RUNS.clear();
    }

    /**
     * Works on a copy because finish and stop remove runs from RUNS inside the loop.
     */
    public static void tick(MinecraftServer server) {
        for (Run r : new ArrayList<>(RUNS.values())) {
            ServerPlayer p = server.getPlayerList().getPlayer(r.player);
            // A run whose player is offline is dropped silently, without statistics.
            if (p == null) {
                // Spieler nicht mehr online: Drill verwerfen
                RUNS.remove(r.player);
                r.cleanup(server.overworld());
                continue;
            }
            // The counter is incremented before any check, so a normal run first sees tick 1 and
            // an instant run first sees tick 61.
            r.ticks++;

            if (r.ticks < COUNTDOWN) {
                // Shows a title once per second. For example, ticks 20 gives (60 − 20) / 20 = 2.
                if (r.ticks % 20 == 0) {
                    int sec = (COUNTDOWN - r.ticks) / 20;
                    Msg.title(p, String.valueOf(sec), r.type.name, "yellow");
                    Msg.sound(p, SoundEvents.NOTE_BLOCK_HAT.value(), 1f, 1f);
                }
                continue;
            }
            // True only once, so go fires a single time. Instant runs never match, because their
            // counter already started at COUNTDOWN.
            if (r.ticks == COUNTDOWN && !r.instant()) {
                Msg.title(p, "Los!", r.type.name, "green");
                Msg.sound(p, SoundEvents.NOTE_BLOCK_PLING.value(), 1f, 1.5f);
                r.go(p.level(), p);
            }

            // t is the number of ticks since "Los!". The drills' tick methods, durations and
            // timeouts all count in t.
            int t = r.ticks - COUNTDOWN;

            // Wer den Bereich verlässt, bricht den Drill ab.
            if (r.type.kind != Kind.BEWEGUNG && !Area.wholeBox(r.type.kind).contains(p.position())) {
                // The area check runs before the drill's tick. Leaving the area calls stop rather
                // than finish, so nothing is recorded.
                Msg.info(p, "Du hast den Bereich verlassen – Drill abgebrochen.");
                stop(p, false);
                continue;
            }
            // The drill's tick may set done or trigger the player's death; both are handled
            // immediately below.
            r.tick(p.level(), p, t);

            // done is checked first, so a run that completes exactly on its last tick still goes
            // through finish once.
            if (r.done) { finish(p, r); continue; }
            // With duration 600, the run finishes at t = 600, which is 30 s after "Los!" and 33 s
            // after start. r.tick has still run for that tick.
            if (r.duration > 0 && t >= r.duration) { finish(p, r); continue; }

            // Fortschrittsanzeige
            if (t % 5 == 0) {
                // Integer division rounds down. For example, duration 600 at t = 125 gives 475 /
                // 20 = 23, shown as "noch 23 s". Drills without a duration show elapsed time
                // instead.
                String rest = r.duration > 0
                        ? "  ·  noch " + Math.max(0, (r.duration - t) / 20) + " s"
                        : "  ·  " + Msg.time(t);
                Msg.actionbar(p, r.type.name + ": " + r.type.format(r.liveScore()) + rest + r.hudExtra(),
                        ChatFormatting.AQUA);
            }
        }
    }

    private static void finish(ServerPlayer p, Run r) {
        // The run is removed and its entities are discarded before the stats are written. Later
        // events then no longer reach this run, and a run already finished (by a death inside its
        // own tick) is not finished again.
        if (!RUNS.remove(p.getUUID(), r)) return;
        // The run's entities are discarded before the player is healed and teleported.
        r.cleanup(p.level());
        // The counter returned by the tracker supplies accuracy, combo, swing count and peak CPS
        // for the statistics and the chat line.
        Tracker.Counter c = Tracker.endRound(p);

        double score = r.finalScore();
        boolean valid = r.valid();
        Type type = r.type;
        // submitBest is skipped entirely for invalid runs because of the short circuit, so they
        // can never set a best score.
        boolean best = valid && Stats.submitBest(p.getUUID(), p.getPlainTextName(), type.id, score, type.higherBetter);

        // Statistik pflegen: jeder Lauf zählt, Trefferdaten wenn es welche gab.
        Stats.addRound(p.getUUID(), p.getPlainTextName(), type.kind, "drill_" + type.id,
                valid ? type.format(score) : "abgebrochen",
                c.accuracy(), Math.max(c.longestCombo, c.hits > 0 ? 1 : 0),
                valid ? score : 0);
        // "drills" is incremented for every finished run, valid or not.
        Stats.get(p.getUUID(), p.getPlainTextName(), type.kind).add("drills", 1);
        // Drill-specific statistics are added even when the run was invalid.
        r.extraStats(Stats.get(p.getUUID(), p.getPlainTextName(), type.kind));
        Stats.markDirty();

        // Heals before the optional teleport back, so the player arrives at the start with full
        // health.
        Fight.heal(p);
        if (r.returnToStart()){
            Vec3 s = r.startPos();
            p.teleportTo(p.level(), s.x, s.y, s.z, Set.of(), r.startYaw(), 0f, true);
        }

        // Ergebnis zeigen
        Msg.title(p, valid ? type.format(score) : "Nicht geschafft",
                best ? "Neuer Bestwert!" : type.name, best ? "gold" : "white");
        // The sound matches the title: a challenge sound for a new best, a level-up sound
        // otherwise.
        Msg.sound(p, best ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 0.8f, 1f);
        p.sendSystemMessage(Msg.prefix().append(Component.literal(
                type.name + ": " + (valid ? type.format(score) : "nicht geschafft")
                        + (best ? "  ★ Neuer Bestwert!" : ""))
                .withStyle(best ? ChatFormatting.GOLD : ChatFormatting.WHITE, ChatFormatting.BOLD)));
        // Read after submitBest, so a best set in this run already shows up here.
        Double pb = Stats.get(p.getUUID(), p.getPlainTextName()).best.get(type.id);
        // The accuracy and CPS part is only appended when the player swung at least once.
        String line = "  Bestwert: " + (pb == null ? "–" : type.format(pb))
                + (c.swings > 0 ? "  ·  Trefferquote " + Msg.pct(c.accuracy()) + "  ·  "
                + "Max. CPS " + (int) c.maxCps : "");
        // Sent as a separate grey line under the bold result line.
        p.sendSystemMessage(Component.literal(line).withStyle(ChatFormatting.GRAY));

        String extra = r.summary();
        // The summary is indented like the best-score line; drills without a summary add nothing.
        if (extra != null) p.sendSystemMessage(Component.literal("  " + extra).withStyle(ChatFormatting.GRAY));

        // Top 3
        List<Stats.Entry> top = Stats.top(type.id, type.higherBetter, 3);
        // When no best scores exist for this drill yet, the leaderboard line is skipped.
        if (!top.isEmpty()) {
            MutableComponent tl = Component.literal("  Bestenliste: ").withStyle(ChatFormatting.DARK_AQUA);
            // Entries are separated by two grey spaces. First place is gold, the rest white,
            // numbered from 1.
            for (int i = 0; i < top.size(); i++) {
                if (i > 0) tl.append(Component.literal("  ").withStyle(ChatFormatting.GRAY));
                tl.append(Component.literal((i + 1) + ". " + top.get(i).name() + " " + type.format(top.get(i).score()))
                        .withStyle(i == 0 ? ChatFormatting.GOLD : ChatFormatting.WHITE));
            }
            p.sendSystemMessage(tl);
        }
        // Both buttons run chat commands: one restarts this drill by its German id, the other
        // opens the statistics for its kind.
        p.sendSystemMessage(Component.literal("  ")
                .append(Msg.button("Nochmal", "/pvp drill " + type.id, ChatFormatting.YELLOW, type.name + " neu starten"))
                .append(Component.literal(" "))
                .append(Msg.button("Statistik", "/pvp stats " + type.kind.id, ChatFormatting.AQUA, "Statistik anzeigen")));

        // Station wieder aufräumen
        if (type.kind != Kind.BEWEGUNG) MapBuilder.resetDrill(p.level(), type.kind);
    }

    /* ---------- Ereignis-Weiterleitungen ---------- */

    public static void beforeAttack(ServerPlayer p, Entity target) {
        // Only the attacker's own run sees the attack, and only after the countdown.
        Run r = RUNS.get(p.getUUID());
        if (r != null && r.active()) r.onAttack(p, target);
    }

    /**
     * Every run is checked, because the victim may belong to any player's run. A hit counts if the
     * run spawned the victim, or if the run's player hit any TrainingBot. The subclasses then
     * filter again by their own dummies.
     */
    public static void afterDamage(LivingEntity victim, DamageSource src, float amount) {
        for (Run r : new ArrayList<>(RUNS.values())) {
            if (!r.active()) continue;
            boolean mine = r.spawned.contains(victim);
            boolean byOwner = src.getEntity() != null && src.getEntity().getUUID().equals(r.player)
                    && victim instanceof TrainingBot;
            if (!mine && !byOwner) continue;
            ServerPlayer p = victim.level().getServer().getPlayerList().getPlayer(r.player);
            // melee is true only when the player is the direct damage source; projectile and
            // explosion damage pass false.
            if (p != null) r.onDamage(p, victim, src, amount, src.getDirectEntity() == p);
        }
    }

    /** false = Schaden an diesem Spieler darf nicht passieren. */
    public static boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) {
        Run r = RUNS.get(p.getUUID());
        // Players without a drill fall back to the normal rules, as the existing comment says.
        // During the countdown all damage is refused.
        if (r == null) return true;            // nicht im Drill → normale Regeln
        if (!r.active()) return false;         // Countdown: kein Schaden
        return r.allowPlayerDamage(p, src, amount);
    }

    /** Tod im Drill beendet ihn; true, wenn der Spieler in einem Drill war. */
    public static boolean onPlayerDeath(ServerPlayer p) {
        // Acts even during the countdown. Setting done and calling finish here means the server
        // tick's own done check later finds the run already removed.
        Run r = RUNS.get(p.getUUID());
        if (r == null) return false;
        r.failed = r.failOnDeath();
        r.done = true;
        // Heals before finish, which heals again and may teleport the player back to start.
        Fight.heal(p);
        finish(p, r);
        return true;
    }

    /**
     * Totem pops count only for an active run of the same player.
     */
    public static void onTotem(ServerPlayer p) {
        Run r = RUNS.get(p.getUUID());
        if (r != null && r.active()) r.onTotem(p);
    }

    /**
     * Crystal hits are forwarded only to the attacking player's active run.
     */
    public static void onCrystalAttack(ServerPlayer p, EndCrystal c) {
        Run r = RUNS.get(p.getUUID());
        if (r != null && r.active()) r.onCrystal(p, c);
    }

    /** Kurs-Ereignisse von Start/Checkpoint/Ziel-Blöcken. */
    public static void course(ServerPlayer p, String course, String action, int n) {
        // The course name is matched against the German ids only.
        Type t = TYPES.get(course);
        if (t == null) return;
        Run r = RUNS.get(p.getUUID());
        // A start block starts the matching drill if the player is not already in it. start may
        // refuse because the area is busy, so the run is read again and may still be null. If the
        // drill is already running, the start action is passed to it instead, which for Parkour
        // resets the timer.
        if (action.equals("start")) {
            if (r == null || r.type != t) { start(p, t); r = RUNS.get(p.getUUID()); }
            if (r != null) r.course(p, action, n);
            return;
        }
        // Checkpoint and finish actions are ignored unless the player is running exactly that
        // course.
        if (r != null && r.type == t) r.course(p, action, n);
    }

    /* =======================================================================================
     * Schwert
     * ======================================================================================= */

    /** 1. Cooldown-Timing: immer auf vollen Schwung warten. */
    static final class Timing extends Run {
        /**
         * Counters for the summary only; the score itself comes from plus.
         */
        int perfect, early;
        /**
         * Starts at 1 so the HUD shows 100 % before the first hit.
         */
        float last = 1f;
        /**
         * 600 ticks = 30 s after "Los!".
         */
        Timing() { duration = 600; }
        /**
         * One dummy 13 blocks toward negative z, facing back with yaw 180.
         */
        void setup(ServerLevel level, ServerPlayer p) { dummy(level, dx(), dz() - 13, 180, "Puppe"); }
        void onAttack(ServerPlayer p, Entity target) {
            if (!spawned.contains(target)) return;
            // Each hit is graded by the cooldown strength the tracker recorded: 0.97 gives +2,
            // 0.85 gives +1, and 0.5 gives −1. The score can therefore drop below zero.
            last = Tracker.lastStrength(p);
            if (last >= 0.95f) { perfect++; plus(p, 2); }
            else if (last >= 0.80f) plus(p, 1);
            else { early++; plus(p, -1); }
        }
        /**
         * For example, a strength of 0.874 shows as "87 %".
         */
        String hudExtra() { return "  ·  letzter Schlag " + Math.round(last * 100) + " %"; }
        String summary() { return perfect + " perfekte Schläge, " + early + " zu früh."; }
    }

    /** 2. Krit-Serie: zählt Krit-Treffer auf die Puppen. */
    static final class Krit extends Run {
        /**
         * Hits on a dummy without a crit; they score nothing.
         */
        int normal;
        Krit() { duration = 600; }
        void setup(ServerLevel level, ServerPlayer p) {
            // Two dummies six blocks apart, so the player can switch between them.
            dummy(level, dx() - 3, dz() - 12, 180, "Puppe");
            dummy(level, dx() + 3, dz() - 12, 180, "Puppe");
        }
        void onAttack(ServerPlayer p, Entity target) {
            if (!spawned.contains(target)) return;
            if (Tracker.lastWasCrit(p)) {
                plus(p, 1);
                // Crit particles at the dummy's top edge mark a counted crit.
                p.level().sendParticles(ParticleTypes.CRIT,
                        target.getX(), target.getY(1), target.getZ(), 15, 0.3, 0.3, 0.3, 0.3);
            } else normal++;
        }
        String summary() { return normal + " Schläge ohne Krit."; }
        /**
         * The score grows only through plus(1) on crits, so the cast yields the crit count.
         */
        void extraStats(Stats.KindStats ks) { ks.add("drill_krits", (long) score); }
    }

    /** 3. Reaktion: Glow an, klicken. Zehn Runden, Durchschnitt zählt. */
    static final class Reaction extends Run {
        /**
         * The five dummies that can light up.
         */
        final List<TrainingBot> dummies = new ArrayList<>();
        TrainingBot lit;
        /**
         * litAt is measured in t; wait counts down the ticks until the next dummy lights; round
         * counts recorded results.
         */
        int litAt, wait, round;
        /**
         * Long.MAX_VALUE marks "no result yet" for bestMs, and the summary prints a dash in that
         * case.
         */
        long sumMs, bestMs = Long.MAX_VALUE;
        int penalties;

        void setup(ServerLevel level, ServerPlayer p) {
            // Places dummies on a 5-block arc at angles −60° to 60° in 30° steps around (dx, dz −
            // 17). For example, i = 0 gives x = dx − 4.33, floored to dx − 5, and z = dz − 14.5,
            // floored to dz − 15.
            for (int i = 0; i < 5; i++) {
                double ang = Math.toRadians(-60 + 30 * i);
                double x = dx() + Math.sin(ang) * 5, z = dz() - 17 + Math.cos(ang) * 5;
                dummies.add(dummy(level, Math.floor(x), Math.floor(z), 180, "Puppe"));
            }
        }
        /**
         * The first tick after "Los!" already decrements wait to 29, so the first dummy lights at
         * t = 29.
         */
        void go(ServerLevel level, ServerPlayer p) { wait = 30; }

        void tick(ServerLevel level, ServerPlayer p, int t) {
            if (lit == null) {
                if (--wait <= 0) {
                    // Chosen at random each time, so the same dummy can light twice in a row.
                    lit = dummies.get(p.getRandom().nextInt(dummies.size()));
                    // The glow lasts 200 ticks, but a round times out earlier, so record always
                    // removes it first.
                    lit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false)); // 10 s
                    lit.setCustomName(Component.literal(Lang.world("JETZT!"))
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                    litAt = t;
                    Msg.sound(p, SoundEvents.NOTE_BLOCK_BELL.value(), 1f, 1.8f);
                }
            } else if (t - litAt > 100) {
                // zu langsam: 5 s werden gewertet
                record(p, 5000);
            }
        }

        /**
         * Every result updates the sum, the best time and the round count, then resets the dummy
         * and waits 20 to 69 ticks before the next light. The tenth result ends the drill.
         */
        private void record(ServerPlayer p, long ms) {
            sumMs += ms; bestMs = Math.min(bestMs, ms); round++;
            if (lit != null) {
                lit.removeEffect(MobEffects.GLOWING);
                lit.setCustomName(Component.literal(Lang.world("Puppe")).withStyle(ChatFormatting.GRAY));
            }
            lit = null;
            wait = 20 + p.getRandom().nextInt(50);
            // Under 400 ms shows green, under 700 ms yellow, and slower red.
            Msg.actionbar(p, ms + " ms", ms < 400 ? ChatFormatting.GREEN : ms < 700 ? ChatFormatting.YELLOW : ChatFormatting.RED);
            if (round >= 10) done = true;
        }

        void onAttack(ServerPlayer p, Entity target) {
            if (!spawned.contains(target)) return;
            if (lit != null && target == lit) {
                // ticks − COUNTDOWN is the current t, and each tick is 50 ms. For example, lit at
                // t 200 and hit at t 208 gives 400 ms, which shows yellow because it is not below
                // 400.
                long ms = (ticks - COUNTDOWN - litAt) * 50L;
                record(p, ms);
                Msg.sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.7f, 1.5f);
            } else {
                // The penalty adds to the sum without adding a round. Over ten rounds it raises
                // the average by 30 ms. Hitting any dummy while none is lit also counts as wrong.
                penalties++; sumMs += 300; // 300 ms Strafe für die falsche Puppe
                Msg.sound(p, SoundEvents.NOTE_BLOCK_BASS.value(), 1f, 0.6f);
            }
        }

        /**
         * Average of the recorded times, with penalties included in the sum; 0 before the first
         * round.
         */
        double liveScore() { return round == 0 ? 0 : (double) sumMs / round; }
        double finalScore() { return liveScore(); }
        /**
         * Fewer than ten rounds, for example after a death or timeout, gives no best score.
         */
        boolean valid() { return round >= 10; }
        /**
         * Shows the round in progress, capped at 10.
         */
        String hudExtra() { return "  ·  Runde " + Math.min(10, round + 1) + "/10"; }
        String summary() { return "Schnellste Reaktion " + (bestMs == Long.MAX_VALUE ? "–" : bestMs + " ms")
                + ", " + penalties + "× falsche Puppe."; }
        /**
         * A stored best of 0 counts as not set yet, so the first reaction run always writes its
         * best.
         */
        void extraStats(Stats.KindStats ks) {
            if (round > 0) {
                ks.reactionCount += round; ks.reactionSumMs += sumMs;
                if (ks.reactionBestMs == 0 || bestMs < ks.reactionBestMs) ks.reactionBestMs = bestMs;
            }
        }
    }

    /** 4. Combo halten: längste ununterbrochene Serie gegen den Mittel-Bot. */
    static final class Combo extends Run {
        TrainingBot bot;
        Combo() { duration = 1200; }   // 60 s
        void setup(ServerLevel level, ServerPlayer p) {
            // A medium-level fighter bot placed at the area's centre, registered in spawned so
            // cleanup removes it.
            bot = TrainingBot.fighter(level, Kind.SCHWERT, BotLevel.MITTEL,
                    new Vec3(dx() + 0.5, 101.0, dz() + 0.5), 180, p);
            spawned.add(bot);
        }
        /**
         * The bot is switched to FIGHT only at "Los!".
         */
        void go(ServerLevel level, ServerPlayer p) { bot.mode = TrainingBot.Mode.FIGHT; }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            Tracker.Counter c = Tracker.round(p);
            // Takes the larger of the longest finished combo and the current combo, so score only
            // ever rises.
            if (c != null) score = Math.max(score, Math.max(c.longestCombo, Tracker.currentCombo(p)));
            // A defeated bot is replaced 10 blocks further along +z. score and the tracker's combo
            // are left as they are.
            if (!bot.isAlive()) {
                // neuen Bot nachstellen, Combo läuft weiter
                spawned.remove(bot);
                bot = TrainingBot.fighter(level, Kind.SCHWERT, BotLevel.MITTEL,
                        new Vec3(dx() + 0.5, 101.0, dz() + 10.5), 180, p);
                bot.mode = TrainingBot.Mode.FIGHT;
                spawned.add(bot);
            }
        }
        /**
         * All damage is allowed here, including fall damage.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return true; }
    }

    /* =======================================================================================
     * Wuchtkeule
     * ======================================================================================= */

    /** 5. Fallhöhe meistern: Smash-Treffer nur möglich, wenn man wirklich aus Höhe kommt. */
    static final class MaceFall extends Run {
        /**
         * Heights above the floor at y 101; five drops in total.
         */
        static final int[] HEIGHTS = {8, 12, 16, 21, 27};
        TrainingBot puppet;
        /**
         * drop stays −1 until go. landed counts ticks spent on the ground during the current drop.
         */
        int drop = -1, landed;
        boolean hitThisDrop;
        int hits;
        double maxHit;

        void setup(ServerLevel level, ServerPlayer p) {
            puppet = dummy(level, dx(), dz(), 180, "Puppe");
        }
        /**
         * go starts the first drop, at 8 blocks.
         */
        void go(ServerLevel level, ServerPlayer p) { next(level, p); }

        void next(ServerLevel level, ServerPlayer p) {
            // After the fifth drop has landed, the next call sets done and the run finishes.
            drop++;
            if (drop >= HEIGHTS.length) { done = true; return; }
            hitThisDrop = false;
            landed = 0;
            // For example, the first drop teleports to y 109.
            int y = 101 + HEIGHTS[drop];
            // The player is 0.3 blocks off the dummy's centre (dz + 0.2 against dz + 0.5) and
            // looks straight down with pitch 90, so the fall ends on the dummy.
            p.teleportTo(level, dx() + 0.5, y, dz() + 0.2, Set.of(), 0, 90f, true);
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            // Hotbar slot 0 is selected for every drop.
            p.getInventory().setSelectedSlot(0);
            Msg.title(p, HEIGHTS[drop] + " Blöcke", "Sprung " + (drop + 1) + "/" + HEIGHTS.length, "gold");
        }

        void tick(ServerLevel level, ServerPlayer p, int t) {
            if (drop < 0) return;
            // der Drop endet, wenn man wieder ruhig auf dem Boden steht
            if (p.onGround() && ++landed == 25) next(level, p);
        }

        /**
         * Only the first melee hit on the dummy in each drop scores, so the score is the sum of at
         * most five hits.
         */
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (victim != puppet || !melee || hitThisDrop) return;
            hitThisDrop = true;
            hits++;
            maxHit = Math.max(maxHit, amount);
            plus(p, amount);   // Punkte = Smash-Schaden
            Msg.actionbar(p, "Smash: " + Msg.f1(amount) + " Schaden", ChatFormatting.GOLD);
        }

        String hudExtra() { return "  ·  Sprung " + Math.max(1, drop + 1) + "/" + HEIGHTS.length; }
        String summary() { return hits + " von " + HEIGHTS.length + " Sprüngen getroffen, stärkster Smash "
                + Msg.f1(maxHit) + "."; }
        /**
         * The player takes no damage at all during this drill.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return false; }
    }

    /** 6. Windladungs-Combo: hochschießen, in die Puppe fallen, Keule drauf. Aus über 5 Blöcken = doppelt. */
    static final class MaceWind extends Run {
        int smashes, big;
        /**
         * 900 ticks = 45 s.
         */
        MaceWind() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            // Three dummies spread around the area.
            dummy(level, dx() - 6, dz() - 4, 180, "Puppe");
            dummy(level, dx() + 6, dz() - 4, 180, "Puppe");
            dummy(level, dx(), dz() + 6, 180, "Puppe");
        }
        void onAttack(ServerPlayer p, Entity target) {
            if (!spawned.contains(target)) return;
            // Hits count only with a mace in the main hand.
            if (!p.getMainHandItem().is(Items.MACE)) return;
            // The tracker's recorded fall height decides. For example, 1.2 scores nothing, 3.2
            // scores +1, and 6.0 scores +2 and counts as big.
            double fall = Tracker.lastFall(p);
            if (fall > 1.5) {
                smashes++;
                if (fall > 5.0) { big++; plus(p, 2); } else plus(p, 1);
            }
        }
        String summary() { return smashes + " Smashes, davon " + big + " aus über 5 Blöcken."; }
        /**
         * All player damage is refused, including fall damage and the player's own wind charges.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return false; }
        void extraStats(Stats.KindStats ks) { ks.add("smashes", smashes); }
    }

    /* =======================================================================================
     * Endkristalle
     * ======================================================================================= */

    /** 7. Kristall-Tempo: +1 je gezündetem Kristall, +1 je Explosion an der Puppe. */
    static final class CrystalTempo extends Run {
        TrainingBot puppet;
        int crystals;
        /**
         * Starts at −100 so the first explosion always counts.
         */
        int lastHitTick = -100;
        CrystalTempo() { duration = 600; }
        void setup(ServerLevel level, ServerPlayer p) {
            puppet = dummy(level, dx(), dz() - 9, 180, "Puppe");
        }
        /**
         * Every crystal hit by the player scores +1 through the crystal forwarder.
         */
        void onCrystal(ServerPlayer p, EndCrystal c) { crystals++; plus(p, 1); }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (victim != puppet) return;
            // Damage within two ticks of the last counted hit is merged. For example, hits at
            // ticks 400, 402 and 403 score at 400 and 403. score is raised directly, so no sound
            // plays.
            if (src.is(DamageTypeTags.IS_EXPLOSION) && ticks - lastHitTick > 2) {   // mehrere Treffer derselben Explosion zählen einmal
                lastHitTick = ticks;
                score += 1;
            }
        }
        /**
         * Blocks explosion and fall damage to the player, so the player's own crystals cannot hurt
         * them.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) {
            return !src.is(DamageTypeTags.IS_EXPLOSION) && !src.is(DamageTypeTags.IS_FALL);
        }
        String summary() { return crystals + " Kristalle gezündet (" + Msg.f1(crystals / 30.0) + " pro Sekunde)."; }
    }

    /** 8. Totem-Wechsel: tödliche Treffer in steigendem Tempo. */
    static final class TotemSwap extends Run {
        /**
         * The first hit comes 40 ticks after "Los!", at t = 39. The interval then drops by 3 from
         * 60 down to 16. From the 15th hit on, hits come every 16 ticks (0.8 s).
         */
        int nextHit = 40, interval = 60;
        int pops;
        void setup(ServerLevel level, ServerPlayer p) {
            // Fills inventory slots 9–35, hotbar slots 7 and 8, and the offhand with totems.
            for (int i = 9; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Items.TOTEM_OF_UNDYING));
            p.getInventory().setItem(7, new ItemStack(Items.TOTEM_OF_UNDYING));
            p.getInventory().setItem(8, new ItemStack(Items.TOTEM_OF_UNDYING));
            p.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            if (--nextHit <= 0) {
                Msg.sound(p, SoundEvents.WARDEN_SONIC_BOOM, 0.5f, 1.4f);
                // Resets the damage cooldown so this hit is not absorbed by a previous one.
                p.setInvulnerableTime(0);
                // Magic damage of 60. There is no duration and done is set only on death, so the
                // run lasts until a hit gets through, the player leaves, or the run is stopped.
                p.hurtServer(level, level.damageSources().magic(), 60f);   // tödlich ohne Totem
                interval = Math.max(16, interval - 3);
                nextHit = interval;
            } else if (nextHit == 10) {
                Msg.sound(p, SoundEvents.NOTE_BLOCK_BASS.value(), 1f, 0.5f); // Warnung vor dem nächsten Treffer
            }
        }
        /**
         * Each popped totem scores +1, so score equals pops.
         */
        void onTotem(ServerPlayer p) { pops++; plus(p, 1); }
        /**
         * Death is the normal end of this drill, so the score stays valid.
         */
        boolean failOnDeath() { return false; }
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return !src.is(DamageTypeTags.IS_FALL); }
        /**
         * Shows the interval in seconds, for example 57 ticks as 2.85 s before formatting by
         * Msg.f1.
         */
        String hudExtra() { return "  ·  Takt " + Msg.f1(interval / 20.0) + " s"; }
        String summary() { return pops + " Totems hintereinander überlebt."; }
        void extraStats(Stats.KindStats ks) { ks.add("totems", pops); }
    }

    /** 9. Seelenanker-Explosion: laden, zünden, immer wieder. */
    static final class Anchor extends Run {
        TrainingBot puppet;
        int blasts;
        /**
         * Starts at −100 so the first explosion counts as a blast.
         */
        int lastTick = -100;
        Anchor() { duration = 600; }
        void setup(ServerLevel level, ServerPlayer p) {
            puppet = dummy(level, dx(), dz() - 9, 180, "Puppe");
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (victim != puppet || !src.is(DamageTypeTags.IS_EXPLOSION)) return;
            // Every explosion hit adds its damage, so several hits from one blast all add up.
            score += amount;                       // Punkte = Schaden an der Puppe
            // Unlike CrystalTempo, lastTick moves on every hit. A chain of hits each within two
            // ticks of the previous one therefore counts as a single blast.
            if (ticks - lastTick > 2) blasts++;    // ein Anker-Blast = ein Treffer
            lastTick = ticks;
            Msg.sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.6f, 1.2f);
        }
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) {
            return !src.is(DamageTypeTags.IS_EXPLOSION) && !src.is(DamageTypeTags.IS_FALL);
        }
        /**
         * The live HUD shows unrounded damage; the stored result is rounded.
         */
        double finalScore() { return Math.round(score); }
        String summary() { return blasts + " Explosionen haben die Puppe erwischt."; }
    }

    /* =======================================================================================
     * Axt
     * ======================================================================================= */

    /** 10. Schild brechen: Drei Puppen, ein Punkt je gebrochenem Schild. */
    static final class ShieldBreak extends Run {
        ShieldBreak() { duration = 600; }
        void setup(ServerLevel level, ServerPlayer p) {
            // Three shield bearers at x offsets −4, 0 and +4, nine blocks toward negative z.
            for (int i = -1; i <= 1; i++) {
                TrainingBot b = dummy(level, dx() + i * 4, dz() - 9, 180, "Schildträger");
                // Each gets a shield in the offhand and an iron sword in the main hand.
                b.setItemSlot(EquipmentSlot.OFFHAND, Kits.gear(level.registryAccess(), Items.SHIELD));
                b.setItemSlot(EquipmentSlot.MAINHAND, Kits.gear(level.registryAccess(), Items.IRON_SWORD));
                b.mode = TrainingBot.Mode.SHIELD_DUMMY;
            }
        }
        void onAttack(ServerPlayer p, Entity target) {
            // Ignores anything that is not one of this run's bots.
            if (!(target instanceof TrainingBot b) || !spawned.contains(b)) return;
            // A bot whose shield is already down scores nothing until it raises it again.
            if (b.shieldIsDown()) return;
            // Only an axe against a raised shield counts. The shield is then disabled for 50 ticks
            // and score rises by 1, so score equals shields broken.
            if (p.getMainHandItem().is(ItemTags.AXES) && b.isBlocking()) {
                b.breakShield(50);
                plus(p, 1);
            }
        }
        void extraStats(Stats.KindStats ks) { ks.add("schild_gebrochen", (long) score); }
    }

    /** 11. Schild-Timing: Bot kündigt den Schlag an – genau dann Schild hoch. */
    static final class ShieldTiming extends Run {
        TrainingBot bot;
        int swings;
        int blocked;
        void setup(ServerLevel level, ServerPlayer p) {
            // The attacker stands 15 blocks toward negative z. The overridden start position
            // places the player 3 blocks in front of it.
            bot = dummy(level, dx(), dz() - 15, 180, "Angreifer");
            bot.setItemSlot(EquipmentSlot.MAINHAND, Kits.gear(level.registryAccess(), Items.IRON_AXE));
            bot.mode = TrainingBot.Mode.TELEGRAPH;
            bot.targetId = p.getUUID();
            // Initial timing values; the callback below shortens them after every swing.
            bot.telegraphMin = 40; bot.telegraphMax = 70; bot.telegraphWarn = 18;
            // Called by the bot for every swing, with ok telling whether it was blocked. score is
            // set to blocked, so it counts blocks only.
            bot.onTelegraphHit = ok -> {
                swings++;
                if (ok) { blocked++; score = blocked; Msg.actionbar(p, "Geblockt!", ChatFormatting.GREEN); }
                else Msg.actionbar(p, "Nicht geblockt", ChatFormatting.RED);
                // The timings shrink with each swing down to floors of 5, 18 and 30. For example,
                // after 10 swings they are 8, 20 and 40. After 15 they have reached 5, 18 and 30.
                bot.telegraphWarn = Math.max(5, 18 - swings);
                bot.telegraphMin = Math.max(18, 40 - swings * 2);
                bot.telegraphMax = Math.max(30, 70 - swings * 3);
                // There is no duration, so the drill ends only after the 15th swing.
                if (swings >= 15) done = true;
            };
        }
        Vec3 startPos() { return new Vec3(dx() + 0.5, 101.0, dz() - 17.5); }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            // Resets TELEGRAPH every tick, so other code cannot leave the bot in another mode.
            bot.mode = TrainingBot.Mode.TELEGRAPH;   // Modus jeden Tick halten
        }
        /**
         * All damage is allowed, so unblocked swings actually hurt.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return true; }
        String hudExtra() { return "  ·  Schlag " + Math.min(15, swings + 1) + "/15"; }
        String summary() { return blocked + " von " + swings + " Schlägen geblockt."; }
    }

    /* =======================================================================================
     * Bogen
     * ======================================================================================= */

    /** 12. Statische Ziele: Punkte nach Entfernung. */
    static final class BowStatic extends Run {
        int hits;
        double far;
        BowStatic() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            // The labels are fixed, but points come from the real distance at the moment of the
            // hit.
            dummy(level, dx() - 8, dz() - 7, 180, "10 m");
            dummy(level, dx() + 6, dz() + 3, 180, "20 m");
            dummy(level, dx() - 4, dz() + 12, 180, "30 m");
            dummy(level, dx() + 15, dz() + 19, 180, "40 m");
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            // Requires a dummy of this run as the victim, and damage from an arrow or an
            // explosion.
            if (!spawned.contains(victim) || !(src.getDirectEntity() instanceof AbstractArrow)
                    && !src.is(DamageTypeTags.IS_EXPLOSION)) return;
            // Measured from the player's feet to the dummy's position.
            double d = p.position().distanceTo(victim.position());
            // For example, 24.6 blocks gives round(2.46) = 2 points. A 4-block hit gives 0, which
            // is raised to the minimum of 1.
            int pts = Math.max(1, (int) Math.round(d / 10.0));
            // far keeps the longest hit distance for the summary.
            hits++; far = Math.max(far, d);
            plus(p, pts);
            Msg.actionbar(p, "Treffer auf " + Math.round(d) + " m: +" + pts, ChatFormatting.GREEN);
        }
        String summary() { return hits + " Treffer, weitester auf " + Math.round(far) + " Blöcken."; }
        void extraStats(Stats.KindStats ks) { ks.add("pfeiltreffer", hits); }
    }

    /** 13. Bewegte Ziele: laufende Puppen, Vorhalten erforderlich. */
    static final class BowMoving extends Run {
        int hits;
        BowMoving() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            // drei Bahnen (Versatz, Tempo, Ausschlag), deren Puppen seitlich pendeln
            double[][] lanes = {{0, 0.045, 10}, {8, 0.065, 12}, {17, 0.090, 14}};
            for (double[] lane : lanes) {
                // z stays fixed per lane; only x swings.
                double z = dz() + lane[0] + 0.5;
                double sp = lane[1], amp = lane[2];
                double x0 = dx() + 0.5;
                // Spawned at the lane's start; the path function takes over its movement
                // afterwards.
                TrainingBot b = dummy(level, dx(), (int) (dz() + lane[0]), 180, "Ziel");
                b.mode = TrainingBot.Mode.MOVER;
                // Swings sideways by up to amp blocks. For example, lane 1 at 0.045 per tick needs
                // about 140 ticks (7 s) per full swing, while lane 3 at 0.09 needs about 70.
                b.path = age -> new Vec3(x0 + Math.sin(age * sp) * amp, 101.0, z);
            }
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (!spawned.contains(victim) || !(src.getDirectEntity() instanceof AbstractArrow)
                    && !src.is(DamageTypeTags.IS_EXPLOSION)) return;
            double d = p.position().distanceTo(victim.position());
            // For example, 18 blocks gives 1 + 2 = 3 points. Even a point-blank hit gives 1.
            int pts = 1 + (int) Math.round(d / 10.0);   // +1 Grundpunkt für bewegte Ziele
            hits++;
            plus(p, pts);
        }
        String summary() { return hits + " Treffer auf bewegte Ziele."; }
        void extraStats(Stats.KindStats ks) { ks.add("pfeiltreffer", hits); }
    }

    /* =======================================================================================
     * Speer
     * ======================================================================================= */

    /** 14. Reichweite messen: Ziel wandert nach jedem Treffer. */
    static final class SpearReach extends Run {
        TrainingBot target;
        int hits;
        double best;
        /**
         * Starts at −100 so the first hit counts.
         */
        int lastHit = -100;
        SpearReach() { duration = 600; }
        void setup(ServerLevel level, ServerPlayer p) {
            target = dummy(level, dx(), dz() - 12, 180, "Puppe");
        }
        /**
         * Moves the target to a random spot within ±8 blocks on x and between dz − 8 and dz + 6 on
         * z.
         */
        void relocate(ServerPlayer p) {
            RandomSource r = p.getRandom();
            double x = dx() + 0.5 + (r.nextDouble() - 0.5) * 16;
            double z = dz() - 8 + r.nextDouble() * 14;
            target.teleportTo(x, 101.0, z);
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            // Only the player's own hits on the target count, at most one every 5 ticks.
            if (victim != target || src.getEntity() != p || ticks - lastHit < 5) return;
            lastHit = ticks;
            // Reach is measured from the eye to the nearest point of the target's hitbox.
            double d = distToBox(p, victim);
            // For example, 3.5 blocks scores 2, 4.1 scores 3, and 2.9 scores 1.
            int pts = d >= 4.0 ? 3 : d >= 3.3 ? 2 : 1;     // ab 4,0 Blöcken volle Punkte
            hits++; best = Math.max(best, d);
            plus(p, pts);
            Msg.actionbar(p, "Treffer auf " + Msg.f1(d) + " Blöcke: +" + pts, pts == 3 ? ChatFormatting.GOLD : ChatFormatting.GREEN);
            // After every counted hit the target jumps, so the next hit needs a new approach.
            relocate(p);
        }
        String summary() { return hits + " Treffer, größte Reichweite " + Msg.f2(best) + " Blöcke."; }
    }

    /** 15. Anlauf-Stoß: Treffer mit Anlauf (> 0,17 Blöcke/Tick) oder viel Schaden bringen mehr Punkte. */
    static final class SpearCharge extends Run {
        int charges, jabs;
        /**
         * Starts at −100 so the first hit counts.
         */
        int lastHit = -100;
        SpearCharge() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            double cx = dx() + 0.5, cz = dz() + 0.5;
            TrainingBot b = dummy(level, dx(), dz(), 180, "Läufer");
            b.mode = TrainingBot.Mode.MOVER;
            // The runner moves 0.025 rad per tick on a circle of radius 11, so one lap takes about
            // 251 ticks (12.6 s).
            b.path = age -> {
                double ang = age * 0.025;    // langsamer Kreis, Radius 11
                return new Vec3(cx + Math.cos(ang) * 11, 101.0, cz + Math.sin(ang) * 11);
            };
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (!spawned.contains(victim) || src.getEntity() != p || ticks - lastHit < 5) return;
            lastHit = ticks;
            // Horizontal movement per tick at the moment of the hit.
            double speed = p.getKnownMovement().horizontalDistance();
            // Either speed or more than 9 damage counts as a charge and scores 2. A plain jab
            // scores 0.5, so the score can be fractional.
            if (speed > 0.17 || amount > 9f) {   // echter Anlauf
                charges++;
                plus(p, 2);
                Msg.actionbar(p, "Anlauf-Stoß! " + Msg.f1(amount) + " Schaden", ChatFormatting.GOLD);
            } else { jabs++; plus(p, 0.5); }
        }
        String summary() { return charges + " Anlauf-Stöße, " + jabs + " normale Stiche."; }
    }

    /* =======================================================================================
     * UHC
     * ======================================================================================= */

    /** 16. Wasser-Clutch: Stürze mit Wassereimer abfangen. */
    static final class WaterClutch extends ClutchBase {
        /**
         * The height grows per drop: the first drop n = 0 is 15–18 blocks, the last n = 7 is
         * 36–39. x and z vary by up to 12 blocks around the centre.
         */
        Vec3 dropPos(ServerPlayer p, int n) {
            RandomSource r = p.getRandom();
            int h = 15 + n * 3 + r.nextInt(4);
            return new Vec3(dx() + 0.5 + r.nextInt(25) - 12, 101 + h,
                    dz() + 0.5 + r.nextInt(25) - 12);
        }
        void refill(ServerPlayer p) {
            // Puts a water bucket in hotbar slot 3 and selects it before every drop.
            p.getInventory().setItem(3, new ItemStack(Items.WATER_BUCKET));
            p.getInventory().setSelectedSlot(3);
        }
        /**
         * Removes placed fluids in the drill box, both before each drop and at cleanup.
         */
        void clean(ServerLevel level) { MapBuilder.clearFluids(level, Area.drillBox(kind())); }
    }

    /** 17. Angel-Combo: Puppe mit der Angel treffen, dann sofort mit dem Schwert nachsetzen. */
    static final class RodCombo extends Run {
        TrainingBot target;
        /**
         * Entity id of the last hook that hit the target. It stops one cast from being counted on
         * several ticks.
         */
        int hookedId = -1;
        /**
         * Starts at −100 so a sword hit before any rod hit is outside the window.
         */
        int hookedAt = -100;
        int rodHits;
        RodCombo() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            double cx = dx() + 0.5, cz = dz() - 4.5;
            target = dummy(level, dx(), dz() - 5, 180, "Puppe");
            target.mode = TrainingBot.Mode.MOVER;
            // x moves within ±6 and z within ±4 at different rates, so the target's path keeps
            // changing.
            target.path = age -> new Vec3(cx + Math.sin(age * 0.04) * 6, 101.0, cz + Math.cos(age * 0.027) * 4);
        }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            FishingHook hook = p.fishing;
            // A new hook hooked into the target counts as a rod hit and opens the combo window at
            // the current ticks.
            if (hook != null && hook.getHookedIn() == target && hook.getId() != hookedId) {
                hookedId = hook.getId();
                hookedAt = ticks;
                rodHits++;
                Msg.actionbar(p, "Angel trifft – jetzt nachsetzen!", ChatFormatting.YELLOW);
            }
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            if (victim != target || !melee) return;
            // Within 30 ticks of the rod hit, a melee hit scores. hookedAt is then reset to −100,
            // so one rod hit yields at most one combo.
            if (ticks - hookedAt <= 30) {   // Schwert binnen 1,5 s nach dem Angeltreffer = Combo
                plus(p, 1);
                hookedAt = -100;
                Msg.actionbar(p, "Angel-Combo!", ChatFormatting.GOLD);
            }
        }
        String summary() { return rodHits + " Angel-Treffer, " + (long) score + " davon mit Schwert-Nachsetzer."; }
    }

    /* =======================================================================================
     * Heiltränke
     * ======================================================================================= */

    /** 18. Heiltrank-Tempo: Schaden anfangs alle 1,4 s, mit der Zeit schneller und stärker. */
    static final class PotHeal extends Run {
        /**
         * The first hit comes at t = 29; the interval then shrinks with elapsed time.
         */
        int nextHit = 30, interval = 28;   // verkürzt sich bis 0,6 s
        /**
         * Health at the previous tick; a jump from it counts as a heal.
         */
        float lastHealth = 20;
        int wasted, heals, survived, lowTicks;
        PotHeal() { duration = 800; }   // 40 s Standhalten
        /**
         * The player starts at the centre of the area.
         */
        Vec3 startPos() { return new Vec3(dx() + 0.5, 101.0, dz() + 0.5); }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            // survived tracks t and is the basis of the score.
            survived = t;
            float h = p.getHealth();
            // A rise of at least 3.5 health in one tick counts as a potion. If health was above 15
            // before it, the potion counts as wasted.
            if (h >= lastHealth + 3.5f) {          // ein Trank ging rein
                heals++;
                if (lastHealth > 15) wasted++;     // fast voll → zu früh
            }
            lastHealth = h;
            // Ticks below 8 health are shown in the summary as seconds in the red zone.
            if (h < 8) lowTicks++;
            if (--nextHit <= 0) {
                // Resets the damage cooldown so every scheduled hit applies.
                p.setInvulnerableTime(0);
                // Damage grows with time: 3 at t = 0, 6 at t = 400, 9 at t = 800.
                float dmg = 3f + (t / 200f) * 1.5f;   // wird im Verlauf spürbarer
                p.hurtServer(level, level.damageSources().magic(), dmg);
                // For example, t = 600 gives 28 − 10 = 18 ticks until the next hit.
                interval = Math.max(12, 28 - t / 60);
                nextHit = interval;
            }
        }
        /**
         * 10 points per second survived minus 5 per wasted potion. For example, 400 ticks with 2
         * wasted gives 200 − 10 = 190.
         */
        double liveScore() { return Math.round(survived / 20.0 * 10 - wasted * 5); }
        double finalScore() {
            double s = survived / 20.0 * 10 - wasted * 5;
            // The last tick call has t = 800, so a full run passes this check and gets 50 extra:
            // 450 minus penalties. A death ends earlier, and the score stays valid but without the
            // bonus.
            if (survived >= duration - 1) s += 50;   // durchgehalten!
            // The final result never goes below 0.
            return Math.max(0, Math.round(s));
        }
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return !src.is(DamageTypeTags.IS_FALL); }
        String summary() { return heals + " Heilungen, " + wasted + " verschwendet (bei fast vollem Leben), "
                + (lowTicks / 20) + " s im roten Bereich."; }
        void extraStats(Stats.KindStats ks) { ks.add("heiltraenke", heals); }
    }

    /** 19. Rückzugs-Duell: Überleben, ausgeteilter Schaden und Bot-Siege zählen. */
    static final class PotRetreat extends Run {
        TrainingBot bot;
        int survived;
        double dealt;
        PotRetreat() { duration = 900; }
        void setup(ServerLevel level, ServerPlayer p) {
            // A hard fighter bot 10 blocks toward positive z.
            bot = TrainingBot.fighter(level, Kind.POT, BotLevel.SCHWER,
                    new Vec3(dx() + 0.5, 101.0, dz() + 10.5), 180, p);
            spawned.add(bot);
        }
        void go(ServerLevel level, ServerPlayer p) { bot.mode = TrainingBot.Mode.FIGHT; }
        void tick(ServerLevel level, ServerPlayer p, int t) {
            survived = t;
            // Each defeated bot adds 100 and is replaced 15 blocks away.
            if (!bot.isAlive()) {
                score += 100;   // Sieg!
                spawned.remove(bot);
                bot = TrainingBot.fighter(level, Kind.POT, BotLevel.SCHWER,
                        new Vec3(dx() + 0.5, 101.0, dz() + 15.5), 180, p);
                bot.mode = TrainingBot.Mode.FIGHT;
                spawned.add(bot);
                Msg.actionbar(p, "Bot besiegt! +100", ChatFormatting.GOLD);
            }
        }
        void onDamage(ServerPlayer p, LivingEntity victim, DamageSource src, float amount, boolean melee) {
            // Only damage the player deals to this run's entities counts.
            if (spawned.contains(victim) && src.getEntity() == p) dealt += amount;
        }
        /**
         * Wins plus 5 per second plus damage dealt. For example, one win, 30 s and 40 damage gives
         * 100 + 150 + 40 = 290.
         */
        double liveScore() { return Math.round(score + survived / 20.0 * 5 + dealt); }
        double finalScore() { return liveScore(); }
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return !src.is(DamageTypeTags.IS_FALL); }
        String summary() { return Msg.f1(survived / 20.0) + " s überlebt, " + Msg.f1(dealt) + " Schaden ausgeteilt."; }
    }

    /* =======================================================================================
     * Bewegung & Platzieren
     * ======================================================================================= */

    /** 20. Sprung-Parcours: Checkpoints, Ziel; Stürze führen zurück zum letzten Checkpoint. */
    static final class Parkour extends Run {
        /**
         * Highest checkpoint number reached so far.
         */
        int cp;
        /**
         * Where a fall puts the player back.
         */
        Vec3 cpPos;
        /**
         * −1 until the start block is touched; the timer only runs after that.
         */
        int startTick = -1;
        int falls;
        boolean instant() { return true; }
        Vec3 startPos() { return Area.parkourStart(); }
        float startYaw() { return -90f; }
        boolean returnToStart() { return false; }
        /**
         * The inventory is emptied on setup; the respawn point starts at the course start.
         */
        void setup(ServerLevel level, ServerPlayer p) { p.getInventory().clearContent(); cpPos = startPos(); }

        void course(ServerPlayer p, String action, int n) {
            switch (action) {
                // Touching the start again restarts the timer and drops all checkpoints.
                case "start" -> { startTick = ticks; cp = 0; cpPos = Area.parkourStart();
                    Msg.actionbar(p, "Los!", ChatFormatting.GREEN); }
                case "cp" -> {
                    // Only higher checkpoint numbers count. The respawn point is the player's
                    // position at that moment.
                    if (n > cp) {
                        cp = n; cpPos = p.position();
                        Msg.actionbar(p, "Checkpoint " + n + "  ·  " + Msg.time(ticks - startTick), ChatFormatting.YELLOW);
                        Msg.sound(p, SoundEvents.NOTE_BLOCK_CHIME.value(), 1f, 1.2f);
                    }
                }
                case "ziel" -> {
                    // The finish counts only after the start block was touched. score becomes the
                    // elapsed ticks.
                    if (startTick >= 0) { score = ticks - startTick; done = true; }
                }
                default -> {}
            }
        }

        void tick(ServerLevel level, ServerPlayer p, int t) {
            // Falling below y 92 returns the player to the last checkpoint without stopping the
            // timer.
            if (p.getY() < 92.0) {
                falls++;
                p.teleportTo(level, cpPos.x, cpPos.y, cpPos.z, Set.of(), -90f, 0f, true);
                p.setDeltaMovement(Vec3.ZERO);
                p.resetFallDistance();
            }
            // Keeps the HUD time current until the finish.
            if (startTick >= 0 && !done) score = ticks - startTick;
            // 18000 ticks = 15 min at 20 ticks per second. Reaching it without the finish counts
            // as not made.
            if (t > 18000 && !done) { failed = true; done = true; }   // 15 min Obergrenze
        }

        /**
         * A result needs a finish after a start, a positive time, and no timeout.
         */
        boolean valid() { return done && startTick >= 0 && score > 0 && !failed; }
        String hudExtra() { return "  ·  Checkpoint " + cp; }
        String summary() { return falls + "× runtergefallen."; }
        /**
         * No damage at all on the course.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return false; }
    }

    /** 21. Bridging-Sprint: 40 Blöcke über die Leere, runterfallen = Neustart. */
    static final class Bridge extends Run {
        /**
         * −1 until the start block is touched, and reset to −1 after every fall.
         */
        int startTick = -1;
        int falls;
        boolean instant() { return true; }
        Vec3 startPos() { return Area.bridgeStart(); }
        float startYaw() { return 0f; }
        boolean returnToStart() { return true; }
        /**
         * The bridge is cleared before the first attempt.
         */
        void setup(ServerLevel level, ServerPlayer p) { MapBuilder.clearBridge(level); }

        void course(ServerPlayer p, String action, int n) {
            if (action.equals("start")) {
                // Start is ignored while an attempt is already timed, so stepping on it again does
                // not reset the timer.
                if (startTick < 0) { startTick = ticks; Msg.actionbar(p, "Los – bau rüber!", ChatFormatting.GREEN); }
            } else if (action.equals("ziel") && startTick >= 0) {
                // The finish counts only during a timed attempt; score becomes the elapsed ticks.
                score = ticks - startTick;
                done = true;
            }
        }

        void tick(ServerLevel level, ServerPlayer p, int t) {
            // A fall clears the bridge, refills the kit and resets the timer, so the next attempt
            // starts from scratch.
            if (p.getY() < 92.0) {   // unter die Brücke gefallen
                falls++;
                MapBuilder.clearBridge(level);
                Vec3 s = startPos();
                p.teleportTo(level, s.x, s.y, s.z, Set.of(), 0f, 0f, true);
                p.setDeltaMovement(Vec3.ZERO);
                p.resetFallDistance();
                Kits.give(p, Kind.BEWEGUNG);
                startTick = -1;    // neuer Versuch
                Msg.actionbar(p, "Runtergefallen – neuer Versuch", ChatFormatting.RED);
            }
            // Keeps the HUD time current during the attempt.
            if (startTick >= 0 && !done) score = ticks - startTick;
            // 12000 ticks = 10 min. Reaching it without the finish counts as not made.
            if (t > 12000 && !done) { failed = true; done = true; }
        }

        /**
         * A result needs a finish after a start, a positive time, and no timeout.
         */
        boolean valid() { return done && startTick >= 0 && score > 0 && !failed; }
        String summary() { return falls + " Fehlversuche."; }
        /**
         * Besides the entities, the built bridge is removed when the run ends.
         */
        void cleanup(ServerLevel level) { super.cleanup(level); MapBuilder.clearBridge(level); }
        /**
         * No damage, so falls only trigger the reset above.
         */
        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) { return false; }
    }

    /** Gemeinsamer Kern für „lande irgendwie, nur ohne Schaden"-Stürze.
     *  Ein Sturz zählt nur ohne Fallschaden – einmal Fallschaden = Sturz verfehlt. */
    abstract static class ClutchBase extends Run {
        /**
         * −1 until go; afterwards it is the 0-based index of the current drop.
         */
        int drop = -1;
        int success, fails;
        /**
         * Set by the first fall damage of the current drop.
         */
        boolean failedThis;
        /**
         * Ticks spent landed during the current drop; it is not reset while airborne.
         */
        int ground;
        /**
         * Becomes true once the player has left ground and water, so standing still after the
         * teleport never counts as a landing.
         */
        boolean airborne;

        /**
         * n is the 0-based drop index and is used to raise the height.
         */
        abstract Vec3 dropPos(ServerPlayer p, int n);
        /**
         * Called before every teleport, so each drop starts with a fresh item.
         */
        abstract void refill(ServerPlayer p);
        /**
         * Called before each drop and by cleanup.
         */
        abstract void clean(ServerLevel level);

        /**
         * go starts the first drop.
         */
        void go(ServerLevel level, ServerPlayer p) { next(level, p); }

        /**
         * First tallies the previous drop as success or miss, then cleans the area. After the
         * eighth drop it sets done instead of teleporting again.
         */
        void next(ServerLevel level, ServerPlayer p) {
            if (drop >= 0) {
                if (!failedThis) { success++; score = success;
                    Msg.actionbar(p, "Clutch geschafft!", ChatFormatting.GREEN);
                    Msg.sound(p, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f, 1.3f);
                } else fails++;
            }
            clean(level);
            drop++;
            if (drop >= 8) { done = true; return; }
            failedThis = false; ground = 0; airborne = false;
            refill(p);
            Vec3 v = dropPos(p, drop);
            // The yaw is random and the pitch 60 looks downward. Velocity and fall distance are
            // cleared for the new drop.
            p.teleportTo(level, v.x, v.y, v.z, Set.of(), p.getRandom().nextFloat() * 360f, 60f, true);
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            Msg.title(p, "Sturz " + (drop + 1) + "/8", Math.round(v.y - Area.FLOOR - 1) + " Blöcke", "aqua");
        }

        void tick(ServerLevel level, ServerPlayer p, int t) {
            if (drop < 0) return;
            if (!p.onGround() && !p.isInWater()) airborne = true;
            // Ground, water or a climbable block counts as landed once airborne. The 15th such
            // tick moves on to the next drop.
            if (airborne && (p.onGround() || p.isInWater() || p.onClimbable())) {
                if (++ground == 15) next(level, p);
            }
        }

        boolean allowPlayerDamage(ServerPlayer p, DamageSource src, float amount) {
            // Fall damage is always cancelled, but it marks the drop as missed and gives feedback
            // only the first time.
            if (src.is(DamageTypeTags.IS_FALL)) {
                if (!failedThis) { failedThis = true;
                    Msg.actionbar(p, "Fallschaden – nicht geschafft", ChatFormatting.RED);
                    Msg.sound(p, SoundEvents.NOTE_BLOCK_BASS.value(), 1f, 0.5f);
                }
                return false;
            }
            // All other damage goes through.
            return true;
        }

        String hudExtra() { return "  ·  Sturz " + Math.max(1, drop + 1) + "/8"; }
        String summary() { return success + " Clutches geschafft, " + fails + " daneben."; }
        /**
         * Only successful drops are added to the clutch statistics.
         */
        void extraStats(Stats.KindStats ks) { ks.add("clutches", success); }
        /**
         * Runs the subclass cleaning as well, so placed blocks or fluids do not outlast the run.
         */
        void cleanup(ServerLevel level) { super.cleanup(level); clean(level); }
    }

    /** 22. Platzier-Clutch: 8 Stürze, jeder darf kurz vor dem Aufprall mit einem Block bzw. Item gerettet werden. */
    static final class BlockClutch extends ClutchBase {
        /**
         * The run starts at the clutch area's start point instead of a drill area.
         */
        Vec3 startPos() { return Area.clutchStart(); }
        Vec3 dropPos(ServerPlayer p, int n) {
            RandomSource r = p.getRandom();
            Vec3 c = Area.clutchStart();
            // The first drop is 14–17 blocks. x varies by up to 8 around the start, and z lies 6
            // to 17 blocks in front of it.
            int h = 14 + n * 3 + r.nextInt(4);
            return new Vec3(c.x + r.nextInt(17) - 8, 101 + h, c.z + 6 + r.nextInt(12));
        }
        /**
         * The full movement kit is handed out again before every drop.
         */
        void refill(ServerPlayer p) { Kits.give(p, Kind.BEWEGUNG); }
        /**
         * Clears the clutch area before each drop and at cleanup.
         */
        void clean(ServerLevel level) { MapBuilder.clearClutch(level); }
    }
}
