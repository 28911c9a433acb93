/*
 * Connects the training mod to the Fabric server by registering command, lifecycle, tick, entity,
 * player and damage callbacks and passing each event on to the training modules (Fight, Drills,
 * Tracker, Stats, SelfTest, MapBuilder). Damage and death of training bots and players are
 * filtered here, so waiting bots, dummy-like bots and players inside the map are not truly hurt or
 * killed. A player saved from death is set to 1 health and queued in HEAL_NEXT, and the tick
 * handler heals and empties that queue on the next server tick. The tick handler also rescues
 * players below the world every 10 ticks, refreshes boards every 200 ticks and saves stats every
 * 1200 ticks.
 */
package de.melvario.pvptraining;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PvpTraining implements ModInitializer {
    public static final String MOD_ID = "pvp_training";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /** Spieler, die im nächsten Tick geheilt werden sollen */
    private static final java.util.Set<java.util.UUID> HEAL_NEXT = new java.util.HashSet<>();

    @Override
    public void onInitialize() {
        // Only the dispatcher is passed on; the registration context and environment arguments are
        // ignored.
        CommandRegistrationCallback.EVENT.register((d, ctx, env) -> PvpCommand.register(d));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Stats.load(server);
            Lang.loadWorld(server);
            // Boolean.getBoolean reads a JVM system property, so this only runs when the server is
            // started with -Dpvptraining.autobuild=true; an absent property counts as false.
            if (Boolean.getBoolean("pvptraining.autobuild")) {
                LOGGER.info("Automatischer Map-Bau (pvptraining.autobuild=true)");
                // Verbose messages are switched on only for the duration of buildAll and switched
                // off again before the boards are drawn.
                Msg.verbose = true;
                MapBuilder.buildAll(server.overworld());
                Msg.verbose = false;
                MapBuilder.updateBoards(server);
                // Writes the freshly built world to disk right away instead of waiting for the
                // next regular save.
                server.saveEverything(false, true, true);
            }
            // The self test starts after stats, language and the optional build are ready, so it
            // runs on the finished map.
            if (Boolean.getBoolean("pvptraining.selftest")) SelfTest.begin(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Fights and drills are ended first, and stats are then marked dirty so the final save
            // writes even when nothing changed since the last periodic save.
            Fight.stopAll(server);
            Drills.stopAll(server);
            Stats.markDirty();
            Stats.save();
        });
        ServerTickEvents.END_SERVER_TICK.register(PvpTraining::tick);
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // A Mannequin that carries the mod's tag but is not a TrainingBot instance is
            // discarded as soon as it loads, while real TrainingBot instances are left alone.
            if (entity instanceof Mannequin m && !(m instanceof TrainingBot)
                    && m.entityTags().contains(TrainingBot.TAG)) {
                m.discard(); // verwaiste Puppe mit Mod-Tag
            }
        });
        // A leaving player's fight and drill are stopped and their tracker data is dropped; the
        // save writes only if something is dirty.
        ServerPlayerEvents.LEAVE.register(p -> {
            Fight.stop(p, false);
            Drills.stop(p, false);
            Tracker.forget(p.getUUID());
            Stats.save();
        });

        // Angriff eines Spielers (auf Bot, Puppe oder Kristall)
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Only server-side attacks by a ServerPlayer are handled; client-side calls fall
            // through to PASS.
            if (player instanceof ServerPlayer sp && !level.isClientSide()) {
                // Tracker and drills see every attack before the crystal and shield checks below.
                Tracker.beforeAttack(sp, entity);
                Drills.beforeAttack(sp, entity);
                if (entity instanceof net.minecraft.world.entity.boss.enderdragon.EndCrystal c) {
                    Drills.onCrystalAttack(sp, c);
                    // The crystal counter is only raised while the attacker stands in the CRYSTAL
                    // area, although Drills.onCrystalAttack is told about every crystal hit.
                    Kind k = Area.kindAt(sp.position());
                    if (k == Kind.CRYSTAL)
                        Stats.get(sp.getUUID(), sp.getPlainTextName(), k).add("kristalle", 1);
                }
                // The shield breaks only if all five conditions hold: the bot is fighting, is of
                // kind AXT, is blocking, its shield is not already down, and the attacker holds an
                // axe in the main hand.
                if (entity instanceof TrainingBot b && b.mode == TrainingBot.Mode.FIGHT
                        && b.kind == Kind.AXT && b.isBlocking()
                        && sp.getMainHandItem().is(net.minecraft.tags.ItemTags.AXES)
                        && !b.shieldIsDown()) {
                    b.breakShield(100);
                    Kind k = Area.kindAt(sp.position());
                    // Unlike the crystal counter, the break is counted under whichever kind area
                    // the attacker stands in, and is skipped only outside every area.
                    if (k != null)
                        Stats.get(sp.getUUID(), sp.getPlainTextName(), k).add("schild_gebrochen", 1);
                }
            }
            // The attack is never cancelled here; PASS lets normal attack handling continue.
            return InteractionResult.PASS;
        });

        // schützen / Unverwundbarkeit
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, src, amount) -> allowDamage(entity, src, amount));

        // Treffer (Zählwerk)
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, src, baseDamage, taken, blocked) -> {
            // A fully blocked hit (taken 0, blocked true) still passes, so tracker and drills also
            // see blocked hits; unblocked hits with no damage are dropped.
            if (taken <= 0 && !blocked) return;
            Entity attacker = src.getEntity();
            // The attacker is the causing entity, such as the shooter of a projectile, and the
            // last argument is true only when the player struck directly; damage a player deals to
            // themselves is not counted as dealt.
            if (attacker instanceof ServerPlayer p && entity != p)
                Tracker.onDealt(p, entity, taken, src.getDirectEntity() == p);
            if (entity instanceof ServerPlayer v)
                Tracker.onTaken(v, attacker, taken);
            Drills.afterDamage(entity, src, taken);
            // After every counted hit on a bot its name is refreshed, and during the self test the
            // damage is added to the test tally.
            if (entity instanceof TrainingBot b) {
                b.updateName();
                if (SelfTest.running()) SelfTest.onDamage(b, taken);
            }
        });

        // Tod verhindern
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, src, amount) -> allowDeath(entity, src, amount));

        // nach dem Tod eines Bots
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, src) -> {
            // Only bots that allowDeath let die reach this point, so dummy-like bots never trigger
            // onBotDeath.
            if (entity instanceof TrainingBot b)
                Fight.onBotDeath(entity.level().getServer(), b);
        });

        LOGGER.info("PvP Training geladen – {} Drills, {} Kampfarten",
                Drills.TYPES.size(), Kind.values().length);
    }

    /**
     * Returning false cancels the damage. Bots ignore fall damage, their own damage and all damage
     * while in WAIT mode. For players, a running drill decides alone, the hub blocks everything,
     * and inside a kind area but outside its arena, with no fight running, only fall damage is
     * blocked. Example: a player not fighting falls just outside an arena, so the damage is
     * refused; a hit from another source in the same spot still goes through.
     */
    private static boolean allowDamage(net.minecraft.world.entity.LivingEntity entity,
                                        DamageSource src, float amount) {
        if (entity instanceof TrainingBot b) {
            if (src.is(net.minecraft.tags.DamageTypeTags.IS_FALL)) return false;
            if (src.getEntity() == b) return false; // eigenen Schaden ignorieren
            if (b.mode == TrainingBot.Mode.WAIT) return false; // Puppe unverwundbar
            return true;
        }
        if (entity instanceof ServerPlayer p) {
            if (Drills.running(p) != null) return Drills.allowPlayerDamage(p, src, amount);
            if (Area.inHub(p.position())) return false;        // Vorplatz: keine echten Kämpfe
            Kind k = Area.kindAt(p.position());
            // Only fall damage is cancelled by this nested check; every other damage type falls
            // through to true.
            if (k != null && !Fight.inFight(p) && !Area.inArena(k, p.position()))
                // kein Fallschaden außerhalb der Arena, solange kein Kampf läuft
                if (src.is(net.minecraft.tags.DamageTypeTags.IS_FALL)) return false;
        }
        return true;
    }

    /** Hält ein Totem (Todesschutz) in einer der beiden Hände. */
    private static boolean holdsTotem(net.minecraft.world.entity.LivingEntity e) {
        // A totem is recognised by the DEATH_PROTECTION component on the item in either hand, not
        // by its item type.
        return e.getMainHandItem().has(net.minecraft.core.component.DataComponents.DEATH_PROTECTION)
                || e.getOffhandItem().has(net.minecraft.core.component.DataComponents.DEATH_PROTECTION);
    }

    /**
     * Returning false keeps the entity alive. The order matters: dummy-like bots are healed to
     * full first, and a held totem is checked before drills and fights, so a player with a totem
     * is left to the vanilla totem handling and drills only get a notice. Players outside every
     * area and the hub die normally.
     */
    private static boolean allowDeath(net.minecraft.world.entity.LivingEntity entity,
                                       DamageSource src, float amount) {
        if (entity instanceof TrainingBot b) {
            if (b.isDummyLike()) {
                b.setHealth(b.getMaxHealth());
                return false;
            }
            // onTotemPop runs before true is returned, which leaves the totem itself to the normal
            // death handling.
            if (holdsTotem(b)) { b.onTotemPop(); return true; }
            return true; // erledigte Bots sterben wirklich
        }
        if (entity instanceof ServerPlayer p) {
            Kind k = Area.kindAt(p.position());
            boolean inMap = k != null || Area.inHub(p.position());
            if (holdsTotem(p)) {
                if (k != null) Stats.get(p.getUUID(), p.getPlainTextName(), k)
                        .add("totems_ausgeloest", 1);
                Drills.onTotem(p);
                return true; // Totem verbraucht → Spieler lebt
            }
            MinecraftServer server = p.level().getServer();
            // The || short-circuits, so Fight.onPlayerDeath is only asked when the running drill
            // did not claim the death.
            if (Drills.onPlayerDeath(p) || Fight.onPlayerDeath(server, p)) {
                // Health is set to 1 to stop the death now, and the full heal follows a tick later
                // through HEAL_NEXT.
                p.setHealth(1.0F);
                HEAL_NEXT.add(p.getUUID());
                return false;
            }
            // inMap is also true in the hub, where k is null, so hub deaths teleport to Area.hub()
            // and deaths in a kind area go to that kind's lobby.
            if (inMap) {
                // Wiederbelebung am Vorplatz
                p.setHealth(1.0F);
                HEAL_NEXT.add(p.getUUID());
                Vec3 l = k != null ? Area.lobby(k) : Area.hub();
                p.teleportTo(p.level(), l.x, l.y, l.z, java.util.Set.of(), 0, 0, true);
                Msg.bad(p, "Ausgeschaltet – zurück auf den Vorplatz.");
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once per server tick in a fixed order: tracker, queued heals, fights, drills, rescue
     * from below the world, boards, periodic save, then the self test.
     */
    private static void tick(MinecraftServer server) {
        int t = server.getTickCount();
        Tracker.tick(t);
        if (!HEAL_NEXT.isEmpty()) {
            // Players who went offline since being queued are skipped, and the queue is emptied
            // either way, so each entry is healed at most once.
            for (java.util.UUID id : HEAL_NEXT) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                if (p != null) Fight.heal(p);
            }
            HEAL_NEXT.clear();
        }
        Fight.tick(server);
        Drills.tick(server);

        // Spieler unter der Welt zurückholen
        if (t % 10 == 0) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Only overworld players who are not spectators and are below Y 64 are rescued;
                // for example, a survival player at Y 40 in the overworld is teleported to the
                // lobby of the area above them, or to the hub.
                if (p.isSpectator() || p.level() != server.overworld() || p.getY() >= 64) continue;
                // The area is looked up at floor height so that the column decides, no matter how
                // deep the player fell.
                Kind k = Area.kindAt(new Vec3(p.getX(), Area.FLOOR, p.getZ()));
                // Players in a running drill are allowed below Y 64 and stay where they are.
                if (Drills.running(p) != null) continue; // Drills dürfen tiefer
                Vec3 l = k != null ? Area.lobby(k) : Area.hub();
                p.teleportTo(p.level(), l.x, l.y, l.z, java.util.Set.of(), 0, 0, true);
                // Clearing the motion and the fall distance stops the player from keeping their
                // falling speed or taking fall damage after the teleport.
                p.setDeltaMovement(Vec3.ZERO);
                p.resetFallDistance();
            }
        }
        // Ranglisten auffrischen, wenn jemand in der Nähe des Vorplatzes ist
        if (t % 200 == 0) {
            // horizontalDistanceSqr is measured from x 0, z 0 and compared with 64 squared (4096);
            // a player at x 40, z 50 gives 1600 + 2500 = 4100 and does not count.
            boolean anyInHub = false;
            for (ServerPlayer p : server.getPlayerList().getPlayers())
                if (p.position().horizontalDistanceSqr() < 64 * 64) { anyInHub = true; break; }
            if (anyInHub) MapBuilder.updateBoards(server);
        }
        // Every 1200 ticks the save is attempted, and it writes only if something has been marked
        // dirty.
        if (t % 1200 == 0) Stats.save();

        // SelfTest.tick is called every tick but returns false while idle; it returns true once,
        // when the test ends, and the server is halted only if -Dpvptraining.autostop=true is also
        // set.
        if (SelfTest.tick(server) && Boolean.getBoolean("pvptraining.autostop")) {
            LOGGER.info("[Selbsttest] fertig – Server wird beendet");
            server.halt(false);
        }
    }
}
