/*
 * Turns a Mannequin into a server-side sparring opponent or training target. The static factories
 * `fighter` and `dummy` configure a bot and add it to the level. Each AI tick `serverAiStep`
 * advances the shared timers, refreshes the name, refills the health of dummy-like bots and
 * dispatches on `mode`. In FIGHT mode `fight` resolves the target, records its delayed position
 * and hands off to one routine per `Kind`. Most of those routines end in or fall back to
 * `fightSword`, and they share the attack timer, strafe direction, retreat counter and heal budget
 * kept in the fields.
 */
package de.melvario.pvptraining;

import de.melvario.pvptraining.mixin.MannequinAccessor;

import java.util.ArrayDeque;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Trainings-Gegner auf Basis eines Mannequins mit eigener Kampf-KI für verschiedene Kits
 * sowie mehreren Dummy-Modi.
 */
public class TrainingBot extends Mannequin {

    /**
     * Tag that the constructor adds to every bot.
     */
    public static final String TAG = "pvp_training";

    /**
     * Selects what `serverAiStep` runs each tick; DUMMY runs nothing. `isImmobile`, `isPushable`,
     * `isDummyLike` and `updateName` each treat a different subset of these modes alike.
     */
    public enum Mode {
        FIGHT,   // kämpft gegen das Ziel
        WAIT,    // steht still
        DUMMY,   // klassischer PvP-Dummy: stationär
        SHIELD_DUMMY, // Dummy mit eigenem Block-Kreislauf (für Schild + Axt)
        MOVER,   // bewegt sich entlang eines Pfades
        TELEGRAPH  // kündigt Schläge an und schlägt in Intervallen
    }

    /**
     * Chooses the fight routine in `fight`; any kind without its own case, including this default,
     * uses `fightSword`.
     */
    public Kind kind = Kind.SCHWERT;
    public BotLevel botLevel = BotLevel.MITTEL;
    public Mode mode = Mode.DUMMY;
    /**
     * Resolved to an entity on every tick by `target()`; null leaves a fighting bot standing still
     * and a TELEGRAPH bot idle.
     */
    public UUID targetId;
    /** Pfad-Funktion für MOVER: Alter in Ticks → Position. */
    public IntFunction<Vec3> path;
    /** Callback nach jedem angekündigten Schlag: true, wenn das Ziel in Reichweite geblockt hat. */
    public Consumer<Boolean> onTelegraphHit;
    /**
     * The next telegraphed strike comes telegraphMin plus a random value in [0, telegraphMax -
     * telegraphMin) ticks later; with 30 and 60 that is 30 to 59 ticks.
     */
    public int telegraphMin = 30;
    public int telegraphMax = 60;
    /**
     * The warning fires once `teleTimer` has counted down to this value, so with 14 it comes 14
     * ticks before the strike.
     */
    public int telegraphWarn = 14;
    // Gesehene Positionen (für Reaktionsverzögerung & Vorhalten)
    private final ArrayDeque<Vec3> seen = new ArrayDeque<>();
    // interne Timer (Ticks)
    private int age;
    /**
     * Ticks since the last attack action, capped at 1000 by `serverAiStep`; `hit`, the mace jump
     * and a fired arrow reset it to 0.
     */
    private int attackTimer;
    /**
     * Either 1 or -1; `strafeTick` re-rolls it each time `strafeTimer` runs out, so each direction
     * lasts 8 to 32 ticks.
     */
    private int strafeDir = 1;
    private int strafeTimer;
    private int wTapTimer;        // >0: Sprint aus (W-Tap)
    private int healsLeft;
    private int totemsLeft;
    /**
     * A value of -1 or 0 means no refill is pending; `onTotemPop` sets a positive delay, which
     * `fight` counts down before equipping a reserve totem.
     */
    private int totemRefill = -1;
    private int shieldDown;       // >0: eigener Schild ist gesperrt
    private int eating;           // >0: frisst gerade (Apfel)
    private int crystalTimer;
    /**
     * A crystal this bot placed, waiting `pendingDelay` more ticks before the bot strikes it.
     */
    private EndCrystal pendingCrystal;
    private int pendingDelay;
    private int rodTimer;
    /**
     * -1 while not drawing; otherwise the number of ticks the bow has been drawn.
     */
    private int bowCharge = -1;
    private int maceState;        // 0 Boden, 1 in der Luft, 2 nach dem Schlag
    private int potTimer;
    /**
     * Ticks of backing off left, shared by the spear and pot routines.
     */
    private int retreat;
    /**
     * Starts at 40, so the first telegraphed strike comes 40 ticks after the bot starts ticking in
     * TELEGRAPH mode.
     */
    private int teleTimer = 40;
    private boolean teleWarned;
    private boolean wantCrit;     // Bot sprang absichtlich für einen Crit
    private boolean charging;
    private int chargeCool;
    /**
     * The health that dummy-like bots are refilled to; only `dummy()` changes it from 20.
     */
    private double maxHealthValue = 20;

    /**
     * The speed attribute is only a base value, because `move` overrides the speed through
     * `setSpeed` on every tick.
     */
    public TrainingBot(Level level) {
        super(EntityTypes.MANNEQUIN, level);
        addTag(TAG);
        ((MannequinAccessor) this).pvpTraining$setHideDescription(true);
        setCustomNameVisible(true);
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(0.1D); // wir setzen das Tempo selbst
        var step = getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) step.setBaseValue(0.6D); // Stufenhöhe wie beim Spieler
    }

    // ----- Fabrikmethoden -----

    public static TrainingBot fighter(ServerLevel level, Kind kind, BotLevel lvl, Vec3 pos, float yaw, Player target) {
        TrainingBot b = new TrainingBot(level);
        b.kind = kind;
        b.botLevel = lvl;
        b.mode = Mode.WAIT;
        b.targetId = target == null ? null : target.getUUID();
        b.healsLeft = lvl.heals;
        // Only the reserve totems are counted here: with 3 totems, 2 stay in reserve for
        // `onTotemPop` refills.
        b.totemsLeft = Math.max(0, lvl.totems - 1); // einer ist direkt ausgerüstet
        b.snapTo(pos.x, pos.y, pos.z, yaw, 0);
        b.setYHeadRot(yaw);
        b.setYBodyRot(yaw);
        Kits.equipBot(b, kind, lvl);
        if (kind == Kind.POT) {
            // 12000 ticks of Speed II; `move` then scales the movement speed by 1.4.
            b.addEffect(new MobEffectInstance(MobEffects.SPEED, 12000, 1, false, false));
        }
        b.updateName();
        level.addFreshEntity(b);
        return b;
    }

    /**
     * Sets both the max-health attribute and `maxHealthValue`, so the refill in `serverAiStep`
     * restores exactly this amount.
     */
    public static TrainingBot dummy(ServerLevel level, Vec3 pos, float yaw, String name, double health) {
        TrainingBot b = new TrainingBot(level);
        b.mode = Mode.DUMMY;
        var hp = b.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(health);
        b.maxHealthValue = health;
        b.setHealth((float) health);
        var kb = b.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) kb.setBaseValue(1.0D); // stationär bleibt er stationär
        b.snapTo(pos.x, pos.y, pos.z, yaw, 0);
        b.setYHeadRot(yaw);
        b.setYBodyRot(yaw);
        // DUMMY is skipped by `updateName`, so this gray name stays.
        b.setCustomName(Component.literal(Lang.world(name)).withStyle(ChatFormatting.GRAY));
        level.addFreshEntity(b);
        return b;
    }

    /**
     * Shows health plus absorption, rounded up: 13.2 health and 4 absorption display as 18.
     * TELEGRAPH and the fighting modes get this name.
     */
    public void updateName() {
        if (mode == Mode.DUMMY || mode == Mode.SHIELD_DUMMY || mode == Mode.MOVER) return;
        int hp = Mth.ceil(getHealth() + getAbsorptionAmount());
        setCustomName(Component.literal("Bot ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(Lang.world(botLevel.title)).withStyle(botLevel.color))
                .append(Component.literal(" ❤ " + hp).withStyle(ChatFormatting.RED)));
    }

    /**
     * Bots in these modes have their health refilled in `serverAiStep`.
     */
    public boolean isDummyLike() {
        return mode == Mode.DUMMY || mode == Mode.SHIELD_DUMMY || mode == Mode.MOVER
                || mode == Mode.TELEGRAPH;
    }

    // ----- KI -----

    @Override
    protected boolean isImmobile() {
        // MOVER is left out because `mover` places the bot directly with `setPos`.
        return mode == Mode.DUMMY || mode == Mode.SHIELD_DUMMY || mode == Mode.TELEGRAPH
                || super.isImmobile();
    }

    @Override
    public boolean isPushable() {
        // Only the two fighting modes can be pushed by other entities.
        return mode == Mode.FIGHT || mode == Mode.WAIT; // stationäre Dummys lassen sich nicht weg-pushen
    }

    @Override
    protected void serverAiStep() {
        // `age` drives the MOVER path and the timing of the mace routine, which resets it to 0 on
        // each jump.
        super.serverAiStep();
        if (!(level() instanceof ServerLevel level)) return;
        age++;
        if (attackTimer < 1000) attackTimer++;
        if (age % 5 == 0) updateName();
        // Refills only after the hurt animation has ended, so a dummy with max 20 that drops to 9
        // is set back to 20 once `hurtTime` is 0.
        if (isDummyLike() && getHealth() < maxHealthValue * 0.5 && hurtTime == 0) {
            setHealth((float) maxHealthValue);
        }

        switch (mode) {
            case FIGHT -> fight(level);
            case WAIT -> stand();
            case SHIELD_DUMMY -> shieldDummy();
            case MOVER -> mover();
            case TELEGRAPH -> telegraph(level);
            default -> { /* DUMMY: steht */ }
        }
    }

    /**
     * Returns null when the id is unset, the entity is not loaded or not living, is dead, or is a
     * player in spectator or creative mode.
     */
    private LivingEntity target(ServerLevel level) {
        if (targetId == null) return null;
        Entity e = level.getEntity(targetId);
        if (e instanceof LivingEntity le && le.isAlive()
                && !(le instanceof Player p && (p.isSpectator() || p.isCreative()))) {
            return le;
        }
        return null;
    }

    /** Gesehene Gegnerposition: die von vor BotLevel.reaction Ticks (Verzögerung der Sicht). */
    private Vec3 seenPos(LivingEntity t) {
        // Keeps reaction + 1 positions and returns the oldest. With reaction 3 the bot acts on
        // where the target stood 3 ticks ago; until the queue fills, the earliest recorded
        // position is used. Each call appends one entry, so it must run once per tick.
        seen.addLast(t.position());
        while (seen.size() > botLevel.reaction + 1) seen.removeFirst();
        return seen.peekFirst();
    }

    /**
     * The average displacement per tick across the stored history: four entries spanning 0.9
     * blocks give 0.3 blocks per tick. With fewer than two entries it returns zero.
     */
    private Vec3 seenVelocity() {
        if (seen.size() < 2) return Vec3.ZERO;
        Vec3 a = seen.peekFirst();
        Vec3 b = seen.peekLast();
        return b.subtract(a).scale(1.0 / (seen.size() - 1));
    }

    /**
     * Aims at 1.4 blocks above the given foot position. The -90 shifts the atan2 angle into the
     * game's yaw convention, and pitch is negative when looking up.
     */
    private void face(Vec3 p) {
        double dx = p.x - getX();
        double dz = p.z - getZ();
        double dy = (p.y + 1.4) - getEyeY();
        float yaw = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180F / Math.PI));
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    private void stand() {
        this.xxa = 0;
        this.zza = 0;
        setJumping(false);
        setSprinting(false);
    }

    /**
     * Sprint only counts while moving forward. Speed is botLevel.speed, times 1.3 while sprinting
     * and times 1 + 0.2 × (amplifier + 1) under Speed: 0.1 × 1.3 × 1.4 = 0.182 with Speed II.
     */
    private void move(float forward, float side, boolean sprint) {
        this.zza = forward;
        this.xxa = side;
        boolean sp = sprint && forward > 0;
        setSprinting(sp);
        double base = botLevel.speed * (sp ? 1.3D : 1.0D);
        if (hasEffect(MobEffects.SPEED)) {
            int amp = getEffect(MobEffects.SPEED).getAmplifier();
            base *= 1.0D + 0.20D * (amp + 1);
        }
        setSpeed((float) base);
    }

    private void strafeTick() {
        if (--strafeTimer <= 0) {
            strafeDir = random.nextBoolean() ? 1 : -1;
            strafeTimer = 8 + random.nextInt(25);
        }
    }

    /** Distanz Auge→Hitbox-Oberfläche. */
    private double reachTo(LivingEntity t) {
        Vec3 eye = getEyePosition();
        var box = t.getBoundingBox();
        double cx = Mth.clamp(eye.x, box.minX, box.maxX);
        double cy = Mth.clamp(eye.y, box.minY, box.maxY);
        double cz = Mth.clamp(eye.z, box.minZ, box.maxZ);
        return eye.distanceTo(new Vec3(cx, cy, cz));
    }

    /**
     * Damage from the weapon's main-hand modifiers on a base of 1; an item without modifiers deals
     * 1.
     */
    private double weaponDamage(ItemStack weapon) {
        ItemAttributeModifiers mods = weapon.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods == null) return 1.0D;
        return mods.compute(Attributes.ATTACK_DAMAGE, 1.0D, EquipmentSlot.MAINHAND);
    }

    /**
     * Cooldown ticks = round(20 / attack speed), at least 4. Attack speed 1.6 gives 13 ticks and
     * 0.8 gives 25; an item without modifiers uses speed 4 and gives 5. The 0.05 floor keeps the
     * division finite.
     */
    private int weaponCooldown(ItemStack weapon) {
        ItemAttributeModifiers mods = weapon.get(DataComponents.ATTRIBUTE_MODIFIERS);
        double speed = mods == null ? 4.0D : mods.compute(Attributes.ATTACK_SPEED, 4.0D, EquipmentSlot.MAINHAND);
        if (speed <= 0.05D) speed = 0.05D;
        return Math.max(4, (int) Math.round(20.0D / speed));
    }

    /** Führt einen echten Schlag gegen target aus. multiplier skaliert den Schaden, crit separat. */
    public boolean hit(ServerLevel level, LivingEntity t, float multiplier, boolean crit, double extraKnockback) {
        ItemStack weapon = getMainHandItem();
        swing(InteractionHand.MAIN_HAND, weapon.getAttackAnimation(), false);
        attackTimer = 0;
        DamageSource src = damageSources().mobAttack(this);
        float dmg = (float) weaponDamage(weapon);
        dmg += weapon.getItem().getAttackDamageBonus(t, dmg, src);
        if (crit) dmg *= 1.5F;
        dmg = EnchantmentHelper.modifyDamage(level, weapon, t, src, dmg);
        dmg *= multiplier;
        boolean ok = t.hurtServer(level, src, dmg);
        if (ok) {
            if (extraKnockback > 0) {
                t.knockback(extraKnockback, Mth.sin(getYRot() * (float) (Math.PI / 180)),
                        -Mth.cos(getYRot() * (float) (Math.PI / 180)), src, 0F);
                t.needsSync = true; // erzwingt das velocity-Paket an den Spieler
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6)); // Sprint-Reset
            }
            weapon.getItem().hurtEnemy(weapon, t, this);
            weapon.getItem().postHurtEnemy(weapon, t, this);
            if (crit) {
                level.sendParticles(ParticleTypes.CRIT, t.getX(), t.getY(0.5), t.getZ(), 12, 0.3, 0.4, 0.3, 0.2);
                level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1, 1);
            } else {
                level.playSound(null, getX(), getY(), getZ(),
                        extraKnockback > 0 ? SoundEvents.PLAYER_ATTACK_KNOCKBACK : SoundEvents.PLAYER_ATTACK_STRONG,
                        SoundSource.HOSTILE, 1, 1);
            }
        } else {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.HOSTILE, 1, 1);
        }
        return ok;
    }

    /**
     * Only the animation and a sound; no damage, and `attackTimer` is not reset.
     */
    private void missSwing(ServerLevel level) {
        ItemStack weapon = getMainHandItem();
        swing(InteractionHand.MAIN_HAND, weapon.getAttackAnimation(), false);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.HOSTILE, 0.6F, 1);
    }

    // ----- Dummy mit eigenem Schild-Kreislauf (für Axt-vs-Schild-Training) -----

    private void shieldDummy() {
        // While the lock counts down the shield stays lowered; after that the off hand is raised
        // again, and only when it is not already in use, so the use is not restarted every tick.
        if (shieldDown > 0) {
            // Schild gesenkt, solange die Sperre läuft
            shieldDown--;
            if (isUsingItem()) stopUsingItem();
            return;
        }
        if (!isUsingItem()) {
            startUsingItem(InteractionHand.OFF_HAND);
        }
    }

    /** Senkt den Schild für die angegebenen Ticks. */
    public void breakShield(int ticks) {
        // `shieldDown` is also counted down in `fightAxe`, so this lock applies to axe bots as
        // well.
        stopUsingItem();
        shieldDown = ticks;
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SHIELD_BREAK.value(),
                SoundSource.HOSTILE, 1, 1);
    }

    public boolean shieldIsDown() {
        return shieldDown > 0;
    }

    // ----- MOVER: folgt einem Pfad -----

    private void mover() {
        // The position comes straight from path(age) and velocity is zeroed. The bot turns only
        // when it has moved more than 0.01 blocks horizontally (0.0001 squared), so it keeps its
        // heading while standing.
        if (path == null) return;
        Vec3 p = path.apply(age);
        Vec3 old = position();
        setPos(p.x, p.y, p.z);
        setDeltaMovement(Vec3.ZERO);
        Vec3 d = p.subtract(old);
        if (d.horizontalDistanceSqr() > 0.0001) {
            float yaw = (float) (Mth.atan2(d.z, d.x) * (180F / Math.PI)) - 90F;
            setYRot(yaw);
            setYHeadRot(yaw);
            setYBodyRot(yaw);
        }
    }

    // ----- TELEGRAPH: blickt zum Ziel, kündigt an, schlägt -----

    private void telegraph(ServerLevel level) {
        // Counts `teleTimer` down on every tick that has a target. The glow lasts telegraphWarn +
        // 2 ticks, so it is still on when the strike lands.
        LivingEntity t = target(level);
        if (t == null) return;
        face(t.position());
        teleTimer--;
        if (!teleWarned && teleTimer <= telegraphWarn) {
            teleWarned = true;
            addEffect(new MobEffectInstance(MobEffects.GLOWING, telegraphWarn + 2, 0, false, false));
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_BELL.value(),
                    SoundSource.HOSTILE, 1.2F, 1.6F);
        }
        if (teleTimer <= 0) {
            // Blocking is read before the strike. The callback reports true only if the target was
            // blocking and in 4.5 reach; the strike itself deals 0.45× damage.
            boolean blocked = t.isBlocking();
            if (reachTo(t) < 4.5) hit(level, t, 0.45f, false, 0);
            else missSwing(level);
            if (onTelegraphHit != null) onTelegraphHit.accept(blocked && reachTo(t) < 4.5);
            teleWarned = false;
            // `Math.max(1, …)` keeps the bound of `nextInt` positive when telegraphMax is not
            // above telegraphMin.
            teleTimer = telegraphMin + random.nextInt(Math.max(1, telegraphMax - telegraphMin));
        }
    }

    // ----- Hauptkampfschleife -----

    private void fight(ServerLevel level) {
        LivingEntity t = target(level);
        if (t == null) { stand(); return; }
        // Runs before every early return, so the delayed history stays current even while eating.
        Vec3 sp = seenPos(t);
        if (totemRefill > 0) {
            // The slot is filled on the tick the countdown reaches 0, and only while reserves
            // remain; the counter then stays at 0 until the next pop.
            if (--totemRefill == 0 && totemsLeft > 0) {
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
                totemsLeft--;
            }
        }
        // Eating takes priority over every kit routine until its 32 ticks are over.
        if (eating > 0) { eatTick(level, t, sp); return; }
        switch (kind) {
            case MACE -> fightMace(level, t, sp);
            case CRYSTAL -> fightCrystal(level, t, sp);
            case AXT -> fightAxe(level, t, sp);
            case BOGEN -> fightBow(level, t, sp);
            case SPEER -> fightSpear(level, t, sp);
            case UHC -> fightUhc(level, t, sp);
            case POT -> fightPot(level, t, sp);
            default -> fightSword(level, t, sp, 1.0f);
        }
    }

    /** Gemeinsamer Schwert-Schlagrhythmus mit Crit-Sprüngen, W-Tap und Strafing. */
    private void fightSword(ServerLevel level, LivingEntity t, Vec3 sp, float mult) {
        // Shared melee loop. Cooldown = ceil(weapon cooldown × cooldownFactor), so 13 × 0.8 gives
        // 11. The bot sprints in beyond 2.6 blocks, backs off under 1.6 if skill is above 0.5, and
        // otherwise pushes on slowly. Side movement drops to 30% beyond 4.5 blocks.
        face(sp);
        strafeTick();
        double d = Math.sqrt(distanceToSqr(sp));
        ItemStack weapon = getMainHandItem();
        int cd = (int) Math.ceil(weaponCooldown(weapon) * botLevel.cooldownFactor);
        boolean ready = attackTimer >= cd;

        // Bewegung: im Nahkampf strafen, sonst anrücken bis in Schlagreichweite
        float side = (float) (strafeDir * botLevel.strafe * (d < 4.5 ? 1.0 : 0.3));
        if (wTapTimer > 0) {
            // W-Tap: kurz ohne Sprint
            wTapTimer--;
            move(0, side, false);
        } else if (d > 2.6) {
            move(1, side, true);
        } else if (d < 1.6 && botLevel.skill > 0.5) {
            move(-0.6f, side, false); // Skill: leichtes Zurücksetzen statt Drängen
        } else {
            move(ready ? 0.6f : 0.15f, side, ready);
        }

        // Crit-Sprung timen: nah dran, Cooldown fast voll
        if (!wantCrit && onGround() && d < 3.6 && attackTimer >= cd - 5
                && random.nextDouble() < botLevel.critChance) {
            wantCrit = true;
            setJumping(true);
        } else setJumping(false);
        boolean falling = !onGround() && getDeltaMovement().y < -0.05;
        // A crit attempt is given up once the bot is on the ground more than 10 ticks past the
        // cooldown.
        if (wantCrit && onGround() && attackTimer > cd + 10) wantCrit = false; // verpasst

        // Schlagen, wenn der Cooldown steht und der Gegner in Reichweite ist
        double reach = reachTo(t);
        // While a crit is pending, the swing waits for the fall, or until 8 ticks past the
        // cooldown. Extra knockback of 0.5 applies only to sprinting non-crit hits, and a W-tap
        // then blocks sprint for 2 or 3 ticks.
        if (ready && reach <= 3.0 && (!wantCrit || falling || attackTimer > cd + 8)) {
            if (random.nextDouble() < botLevel.accuracy && hasLineOfSight(t)) {
                boolean crit = falling && wantCrit;
                boolean sprintKb = isSprinting();
                hit(level, t, mult, crit, sprintKb && !crit ? 0.5 : 0);
                if (botLevel.wTap) wTapTimer = 2 + random.nextInt(2);
            } else {
                missSwing(level); // daneben
            }
            wantCrit = false;
        } else if (!ready && reach < 3.5 && botLevel.cps > 8 && random.nextInt(20) < botLevel.cps / 3) {
            // hohe CPS: derzeit ohne Wirkung
        }

        // leichte Bots: gelegentliche Fehlschläge
        if (!ready && reach < 3.2 && botLevel == BotLevel.LEICHT && random.nextInt(20) < 3) {
            missSwing(level);
        }
    }

    /** Mace: Sprung mit anschließendem Schlag im Fall. */
    private void fightMace(ServerLevel level, LivingEntity t, Vec3 sp) {
        // State 1 is airborne, state 2 is after the strike, and state 0 is on the ground. In the
        // air the horizontal speed is damped by 0.92 and nudged toward the target's position, led
        // by 6 × skill ticks of its velocity.
        face(sp);
        strafeTick();
        double d = Math.sqrt(distanceToSqr(sp));
        double reach = reachTo(t);
        if (maceState == 1) { // Aufstieg: über dem Gegner driften
            Vec3 v = getDeltaMovement();
            Vec3 aim = sp.add(seenVelocity().scale(6.0 * botLevel.skill)); // Skill: Vorhalten
            Vec3 dir = aim.subtract(position());
            Vec3 hor = new Vec3(dir.x, 0, dir.z);
            if (hor.lengthSqr() > 1e-2) {
                hor = hor.normalize().scale(0.035 + 0.02 * botLevel.skill);
                setDeltaMovement(v.x * 0.92 + hor.x, v.y, v.z * 0.92 + hor.z);
                needsSync = true;
            }
            move(0, 0, false);
            // Schlag im absteigenden Ast, wenn direkt über dem/beim Gegner
            if (v.y < -0.1 && reach <= 3.2 && fallDistance > 1.5) {
                if (random.nextDouble() < botLevel.accuracy) {
                    hit(level, t, 1.0f, false, 0);
                    level.sendParticles(ParticleTypes.EXPLOSION, t.getX(), t.getY(), t.getZ(), 1, 0, 0, 0, 0);
                } else missSwing(level);
                maceState = 2;
            }
            // `age` was reset to 0 by the jump, so the age > 5 check stops the bot from landing on
            // the same ground it just left.
            if (onGround() && age > 5) { maceState = 0; resetFallDistance(); }
            return;
        }
        if (maceState == 2) { // nach dem Schlag: bis zum Aufkommen ab, dann reset
            if (onGround()) { maceState = 0; resetFallDistance(); }
            move(0, (float) (strafeDir * botLevel.strafe), false);
            return;
        }
        // Boden-Logik
        int jumpCd = (int) (70 / (0.6 + botLevel.skill));
        if (d > 6.5) move(1, (float) (strafeDir * botLevel.strafe * 0.3), true);
        else if (d < 2.5) move(-0.8f, (float) (strafeDir * botLevel.strafe), false);
        else move(0.2f, (float) (strafeDir * botLevel.strafe), false);
        if (onGround() && attackTimer > jumpCd && d >= 2.0 && d <= 7.5) {
            // Launch speed is 0.95 + 0.35 × skill plus up to 0.15 at random; horizontal speed is
            // min(0.55, 0.06 × distance), so 0.3 at 5 blocks.
            double up = 0.95 + 0.35 * botLevel.skill + random.nextDouble() * 0.15;
            Vec3 dir = sp.subtract(position());
            Vec3 hor = new Vec3(dir.x, 0, dir.z).normalize().scale(Math.min(0.55, d * 0.06));
            setDeltaMovement(hor.x, up, hor.z);
            needsSync = true;
            maceState = 1;
            attackTimer = 0;
            age = 0;
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 1, 1);
            level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, getX(), getY(), getZ(), 1, 0, 0, 0, 0);
        } else if (reach <= 3.0 && attackTimer >= weaponCooldown(getMainHandItem()) && random.nextDouble() < botLevel.accuracy * 0.7) {
            hit(level, t, 1.0f, false, 0);
        }
    }

    /** Endcrystal-Bot: platziert Kristall auf Obsidian und detoniert ihn per Schlag. */
    private void fightCrystal(ServerLevel level, LivingEntity t, Vec3 sp) {
        // erst einen schon platzierten Kristall detonieren
        if (pendingCrystal != null) {
            // Clears the reference if the crystal is gone. Otherwise it strikes the crystal once
            // the delay runs out; the delay is decremented first, so a delay of 1 means the next
            // tick.
            if (!pendingCrystal.isAlive()) {
                pendingCrystal = null; // explodiert/weggeklickt
            } else if (--pendingDelay <= 0) {
                swing(InteractionHand.MAIN_HAND, getMainHandItem().getAttackAnimation(), false);
                pendingCrystal.hurtServer(level, damageSources().mobAttack(this), 1.0f); // zündet
                pendingCrystal = null;
            }
        }
        // Heilen bei wenig Leben
        if (getHealth() < 8.0F && healsLeft > 0 && random.nextDouble() < botLevel.skill) {
            startEating(Items.ENCHANTED_GOLDEN_APPLE);
            return;
        }
        crystalTimer++;
        double d = Math.sqrt(distanceToSqr(sp));
        // Ticks between placements, shorter for harder levels.
        int crystalCd = switch (botLevel) { case LEICHT -> 60; case MITTEL -> 34; case SCHWER -> 18; case PROFI -> 9; };
        if (d < 6.0 && d > 2.2 && crystalTimer >= crystalCd && pendingCrystal == null && t.onGround()) {
            // Kristall knapp hinter den Gegner setzen
            Vec3 dir = new Vec3(sp.x - getX(), 0, sp.z - getZ()).normalize();
            // The spot is 1.2 blocks past the target along the line from the bot, and a crystal is
            // only placed while the target stands on the ground 2.2 to 6 blocks away.
            BlockPos spot = BlockPos.containing(sp.x + dir.x * 1.2, sp.y, sp.z + dir.z * 1.2);
            if (canPlaceCrystal(level, spot)) {
                EndCrystal c = new EndCrystal(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                c.setShowBottom(false);
                level.addFreshEntity(c);
                swing(InteractionHand.OFF_HAND, getMainHandItem().getAttackAnimation(), false);
                pendingCrystal = c;
                pendingDelay = Math.max(1, botLevel.reaction); // Skill: schneller Schlag nach dem Platzieren
                crystalTimer = 0;
            }
        }
        if (d < 2.2) { // zu nah: Abstand halten
            face(sp);
            move(-0.8f, (float) (strafeDir * botLevel.strafe), false);
        } else {
            fightSword(level, t, sp, 1.0f);
        }
    }

    /**
     * Needs obsidian or bedrock below, air in the spot and the block above, and no entity in that
     * two-block-high space.
     */
    private boolean canPlaceCrystal(ServerLevel level, BlockPos spot) {
        BlockState below = level.getBlockState(spot.below());
        if (!below.is(Blocks.OBSIDIAN) && !below.is(Blocks.BEDROCK)) return false;
        if (!level.getBlockState(spot).isAir() || !level.getBlockState(spot.above()).isAir()) return false;
        // keine Entities im Weg
        return level.getEntities(null,
                new AABB(spot).expandTowards(0, 1, 0)).isEmpty();
    }

    // ----- Totem -----

    public void onTotemPop() {
        // Refill delay = max(2, 14 - 12 × skill): 8 ticks at skill 0.5 and 2 at skill 1.
        totemRefill = Math.max(2, 14 - (int) (12 * botLevel.skill)); // Skill: schneller nachlegen
    }

    public boolean hasTotem() {
        // Either hand counts, as long as the item carries death protection.
        return getOffhandItem().has(DataComponents.DEATH_PROTECTION)
                || getMainHandItem().has(DataComponents.DEATH_PROTECTION);
    }

    /**
     * This bot counts down its own shield lock as well. On any tick it may raise its shield, with
     * chance 0.3 + 0.7 × skill, while within 5 blocks and not able to strike.
     */
    private void fightAxe(ServerLevel level, LivingEntity t, Vec3 sp) {
        face(sp);
        strafeTick();
        double d = Math.sqrt(distanceToSqr(sp));
        double reach = reachTo(t);
        ItemStack weapon = getMainHandItem();
        int cd = (int) Math.ceil(weaponCooldown(weapon) * botLevel.cooldownFactor);
        boolean ready = attackTimer >= cd;
        // blockt das Ziel, gibt es keinen Extra-Rückstoß
        boolean targetBlocking = t.isBlocking();
        if (shieldDown > 0) shieldDown--;
        boolean wantShield = shieldDown == 0 && d < 5.0 && (!ready || reach > 3.0)
                && random.nextDouble() < 0.3 + botLevel.skill * 0.7;
        if (wantShield && !isUsingItem()) startUsingItem(InteractionHand.OFF_HAND);
        // A shield that is already raised is only lowered once the attack is ready or the shield
        // is locked, so one failed roll does not drop it.
        if (!wantShield && isUsingItem() && (ready || shieldDown > 0)) stopUsingItem();
        float side = (float) (strafeDir * botLevel.strafe);
        if (d > 2.7) move(1, side * 0.5f, !isUsingItem());
        else move(0.1f, side, false);
        // The shield always comes down before a swing; a target that is blocking gets no extra
        // knockback.
        if (ready && reach <= 3.0) {
            if (isUsingItem()) stopUsingItem();
            if (random.nextDouble() < botLevel.accuracy) hit(level, t, 1.0f, false, targetBlocking ? 0 : 0.3);
            else missSwing(level);
        }
    }

    /**
     * Keeps 9 to 22 blocks of distance. A draw starts after 8 + 12 × (1 - skill) ticks, so 14 at
     * skill 0.5, and only with line of sight. The arrow is released after 20 draw ticks, or 24 at
     * LEICHT.
     */
    private void fightBow(ServerLevel level, LivingEntity t, Vec3 sp) {
        face(sp);
        strafeTick();
        double d = Math.sqrt(distanceToSqr(sp));
        float side = (float) (strafeDir * (0.4 + 0.6 * botLevel.strafe));
        if (d < 9.0) move(-1f, side, false); // Distanz halten
        else if (d > 22.0) move(1f, side * 0.4f, true);
        else move(0, side, false);
        if (bowCharge < 0) {
            if (attackTimer > 8 + (int) (12 * (1 - botLevel.skill)) && hasLineOfSight(t)) {
                startUsingItem(InteractionHand.MAIN_HAND);
                bowCharge = 0;
            }
            return;
        }
        bowCharge++;
        int need = botLevel == BotLevel.LEICHT ? 24 : 20; // leicht zieht länger
        if (bowCharge >= need) {
            stopUsingItem();
            shootArrow(level, t, sp);
            bowCharge = -1;
            attackTimer = 0;
        }
    }

    /** Erzeugt einen Pfeil und schießt ihn mit Vorhalt auf das Ziel. */
    private void shootArrow(ServerLevel level, LivingEntity t, Vec3 sp) {
        ItemStack bow = getMainHandItem();
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), bow);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        double power = 3.0;
        Vec3 eye = getEyePosition();
        Vec3 aim = sp.add(0, t.getBbHeight() * 0.55, 0);
        double dist = aim.distanceTo(eye);
        double flight = dist / (power * 0.92);
        aim = aim.add(seenVelocity().scale(flight * (0.3 + 0.75 * botLevel.skill))); // Skill: vorhalten
        double dx = aim.x - eye.x;
        double dz = aim.z - eye.z;
        double hor = Math.sqrt(dx * dx + dz * dz);
        double dy = aim.y - eye.y + 0.0045 * hor * hor; // leichte Schwerkraftkompensation
        float inaccuracy = (float) (0.4 + 5.0 * (1.0 - botLevel.skill));
        // Start knapp unter Augenhöhe
        arrow.setPos(eye.x, eye.y - 0.1, eye.z);
        arrow.shoot(dx, dy, dz, (float) power, inaccuracy);
        arrow.setCritArrow(true);
        level.addFreshEntity(arrow);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1, 1);
    }

    /** Speer: Anlauf-Stoß aus der Distanz, Schaden steigt mit dem Tempo. */
    private void fightSpear(ServerLevel level, LivingEntity t, Vec3 sp) {
        face(sp);
        strafeTick();
        double d = Math.sqrt(distanceToSqr(sp));
        double reach = reachTo(t);
        if (chargeCool > 0) chargeCool--;
        if (charging) {
            // geradeaus anstürmen; nach dem Treffer Abstand nehmen
            move(1, 0, true);
            double speed = getDeltaMovement().horizontalDistance();
            if (reach <= 4.2 && speed > 0.15) {
                // Tempo-Bonus auf den Schaden
                float mult = (float) (0.9 + speed * 3.5);
                if (random.nextDouble() < botLevel.accuracy) hit(level, t, mult, false, 0.9);
                else missSwing(level);
                charging = false;
                chargeCool = 40;
                retreat = 18;
            } else if (d < 1.2 || age % 60 == 0) {
                charging = false; // Anlauf abbrechen
            }
            return;
        }
        if (retreat > 0) {
            retreat--;
            move(-1f, (float) (strafeDir * botLevel.strafe), false);
            return;
        }
        int cd = (int) Math.ceil(weaponCooldown(getMainHandItem()) * botLevel.cooldownFactor);
        // A new charge needs more than 9 blocks of distance, no cooldown and skill above 0.4.
        if (d > 9.0 && chargeCool == 0 && botLevel.skill > 0.4) {
            charging = true;
            return;
        }
        float side = (float) (strafeDir * botLevel.strafe);
        if (d > 4.3) move(1, side * 0.4f, true);
        else if (d < 3.2) move(-0.9f, side, false);
        else move(0, side, false);
        if (attackTimer >= cd && reach <= 4.5) {
            if (random.nextDouble() < botLevel.accuracy) hit(level, t, 1.0f, false, 0.2);
            else missSwing(level);
        }
        // gelegentlich zurückweichen
        if (d > 5.0 && d < 9.0 && chargeCool == 0 && random.nextDouble() < 0.02 * (1 + botLevel.skill * 3)) {
            retreat = 10;
            chargeCool = 30;
        }
    }

    /** UHC: Schwert, Goldapfel bei wenig Leben und die Angel für Rückstoß. */
    private void fightUhc(ServerLevel level, LivingEntity t, Vec3 sp) {
        // Below 9 health the bot starts eating with chance 0.05 + 0.2 × skill per tick.
        if (getHealth() < 9.0F && healsLeft > 0 && random.nextDouble() < 0.05 + botLevel.skill * 0.2) {
            startEating(Items.GOLDEN_APPLE);
            return;
        }
        double d = Math.sqrt(distanceToSqr(sp));
        if (rodTimer > 0) rodTimer--;
        // No hook entity is spawned. A successful cast applies 0.5 damage and 0.35 knockback
        // directly and stops the target's sprint; casts are then 30 to 59 ticks apart.
        if (rodTimer == 0 && d > 3.5 && d < 8.0 && hasLineOfSight(t) && random.nextDouble() < 0.10 + botLevel.skill * 0.2) {
            swing(InteractionHand.OFF_HAND, getOffhandItem().getAttackAnimation(), false);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.HOSTILE, 0.8f, 1);
            if (random.nextDouble() < botLevel.accuracy) {
                // Angel: kleiner Treffer mit Rückstoß (als Direkttreffer simuliert)
                t.hurtServer(level, damageSources().mobAttack(this), 0.5f);
                t.knockback(0.35, Mth.sin(getYRot() * (float) (Math.PI / 180)), -Mth.cos(getYRot() * (float) (Math.PI / 180)),
                        damageSources().mobAttack(this), 0);
                t.setSprinting(false);
                t.needsSync = true;
            }
            rodTimer = 30 + random.nextInt(30);
        }
        fightSword(level, t, sp, 1.0f);
    }

    /** Pot-Bot: zieht sich bei wenig Leben zurück und wirft Heiltränke auf sich selbst. */
    private void fightPot(ServerLevel level, LivingEntity t, Vec3 sp) {
        if (potTimer > 0) potTimer--;
        // Health threshold = 6 + int(6 × skill): 9 at skill 0.5.
        int threshold = 6 + (int) (6 * botLevel.skill);
        if (retreat > 0) {
            retreat--;
            face(sp);
            move(-1f, (float) (strafeDir * botLevel.strafe), false);
            // guter Skill wirft früher im Rückzug
            if (retreat == (botLevel.skill > 0.7 ? 8 : 2)) {
                throwHeal(level);
            }
            return;
        }
        // `potTimer` (25 ticks) outlasts the retreat (10 ticks), so the bot fights for at least 15
        // ticks before the next retreat.
        if (getHealth() < threshold && healsLeft > 0 && potTimer == 0) {
            retreat = 10;
            potTimer = 25;
            return;
        }
        fightSword(level, t, sp, 1.0f);
    }

    /**
     * The splash potion is sent straight down at -0.6 and keeps half of the bot's horizontal
     * velocity, so it lands near the bot as it backs off.
     */
    private void throwHeal(ServerLevel level) {
        if (healsLeft <= 0) return;
        healsLeft--;
        ItemStack pot = Kits.potion(Items.SPLASH_POTION, Potions.STRONG_HEALING, 1);
        ThrownSplashPotion p = new ThrownSplashPotion(level, this, pot);
        p.setPos(getX(), getEyeY() - 0.2, getZ());
        // nach unten auf die eigenen Füße
        p.setDeltaMovement(getDeltaMovement().x * 0.5, -0.6, getDeltaMovement().z * 0.5);
        level.addFreshEntity(p);
        swing(InteractionHand.MAIN_HAND, getMainHandItem().getAttackAnimation(), false);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.SPLASH_POTION_THROW, SoundSource.HOSTILE, 0.8F, 1);
    }

    // ----- Essen -----

    private ItemStack savedMain = ItemStack.EMPTY;

    /**
     * Callers check `healsLeft` first. The food replaces the main-hand item for 32 ticks.
     */
    private void startEating(Item food) {
        healsLeft--;
        eating = 32;
        savedMain = getMainHandItem().copy();
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(food));
        startUsingItem(InteractionHand.MAIN_HAND);
    }

    /**
     * The food is checked before the weapon is restored. When the meal ends the bot heals 4 and
     * gets Regeneration II (400 ticks for an enchanted apple, 100 otherwise) and Absorption
     * (amplifier 3 or 0, 2400 ticks) from these calls.
     */
    private void eatTick(ServerLevel level, LivingEntity t, Vec3 sp) {
        face(sp);
        move(-0.7f, (float) (strafeDir * botLevel.strafe), false); // beim Essen zurückweichen
        eating--;
        if (eating <= 0) {
            boolean god = getMainHandItem().is(Items.ENCHANTED_GOLDEN_APPLE);
            stopUsingItem();
            setItemSlot(EquipmentSlot.MAINHAND, savedMain);
            heal(4.0F);
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, god ? 400 : 100, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 2400, god ? 3 : 0));
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_BURP, SoundSource.HOSTILE, 0.8F, 1);
        }
    }
}
