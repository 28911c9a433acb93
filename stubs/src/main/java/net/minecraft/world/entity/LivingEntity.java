// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** A living entity: health, attributes, effects, equipment, item use, walking, damage and death. */
public abstract class LivingEntity extends Entity {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float speed;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand;
    private int invulnerableTime;
    private int noJumpDelay;
    protected boolean jumping;
    public float xxa, zza;
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
        speed = (float) getAttribute(Attributes.MOVEMENT_SPEED).getValue();
    }

    // ----- attributes and health -----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // An attribute asked for is created here with its default value, unlike Minecraft, whose
        // getAttribute gives null for an attribute the entity's type lacks.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttribute(Attributes.MAX_HEALTH).getValue(); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0, amount); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }

    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    /** Head and body turn only show on clients (the yaw is what counts). */
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}

    /** base plus what the stack adds to that attribute while in that slot. */
    protected static double itemValue(ItemStack stack, Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        ItemAttributeModifiers mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        return mods == null ? base : mods.compute(attribute, base, slot);
    }

    /** Knockback resistance: the attribute plus what the armour adds. */
    private double knockbackResistance() {
        double v = getAttribute(Attributes.KNOCKBACK_RESISTANCE).getValue();
        // Armour modifiers are added here because this stub's attributes hold only a base value,
        // unlike Minecraft, where modifiers from equipped items are already part of getValue.
        for (EquipmentSlot slot : ARMOR) v = itemValue(getItemBySlot(slot), Attributes.KNOCKBACK_RESISTANCE, v, slot);
        return Math.clamp(v, 0, 1);
    }

    // ----- effects -----

    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect().value(), effect);
        if (effect.getEffect().is(MobEffects.ABSORPTION))
            setAbsorptionAmount(Math.max(absorption, 4 * (effect.getAmplifier() + 1)));
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = effects.remove(effect.value());
        if (old != null && effect.is(MobEffects.ABSORPTION)) setAbsorptionAmount(0);
        return old != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        for (MobEffectInstance e : new ArrayList<>(effects.values())) removeEffect(e.getEffect());
        return any;
    }

    private void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(effects.values())) {
            // Only regeneration acts each tick in this stub, unlike Minecraft, where poison and
            // wither also hurt the entity on their own intervals.
            if (e.getEffect().is(MobEffects.REGENERATION) && e.getDuration() % Math.max(1, 50 >> e.getAmplifier()) == 0)
                heal(1);
            if (!e.tickDown()) removeEffect(e.getEffect());
        }
    }

    // ----- equipment and item use -----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Using an item never ends by itself in this stub, unlike Minecraft, where food and similar
     * items finish after their use time.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return;
        useItem = stack;
        usedHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        usedHand = null;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    /**
     * A raised shield blocks at once in this stub, unlike Minecraft, where a shield starts
     * blocking only after a short delay.
     */
    public boolean isBlocking() { return isUsingItem() && useItem.is(Items.SHIELD); }

    /** Arm swings are only seen by clients. */
    public void swing(InteractionHand hand, SwingAnimationType animation, boolean fromServer) {}

    // ----- surroundings -----

    public boolean onClimbable() { return blockAt(BlockPos.containing(getX(), getY(), getZ())).is(Blocks.LADDER); }

    /** No solid block between the eyes of both. */
    public boolean hasLineOfSight(Entity other) {
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        int steps = (int) Math.ceil(from.distanceTo(to) / 0.2);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.add(to.subtract(from).scale((double) i / steps));
            if (blockAt(BlockPos.containing(p.x, p.y, p.z)).isSolid()) return false;
        }
        return true;
    }

    public boolean isPushable() { return isAlive(); }

    protected boolean isImmobile() { return isDeadOrDying(); }

    /** The mob's own thinking; nothing here. */
    protected void serverAiStep() {}

    // ----- ticking and movement -----

    @Override
    protected void tickEntity() {
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (noJumpDelay > 0) noJumpDelay--;
        tickEffects();
        if (isUsingItem() && getItemInHand(usedHand) != useItem) stopUsingItem();
        serverAiStep();
        if (isRemoved()) return;
        if (isImmobile()) {
            xxa = 0;
            zza = 0;
            jumping = false;
        }
        travel();
        pushEntities();
    }

    /** Walks from xxa/zza at the speed, turned by the yaw; jumps; falls with gravity and drag. */
    private void travel() {
        Vec3 v = getDeltaMovement();
        boolean water = isInWater();
        if (jumping && onGround() && noJumpDelay == 0) {
            v = new Vec3(v.x, 0.42, v.z);
            if (isSprinting()) v = v.add(getForward().scale(0.2));
            noJumpDelay = 10;
        } else if (jumping && water) {
            v = v.add(0, 0.04, 0);
        }
        // On the ground the acceleration is simply the speed here, and ground friction is always
        // 0.546, unlike Minecraft, where both depend on the block underfoot, so ice slides.
        float acc = water ? 0.02F : onGround() ? speed : isSprinting() ? 0.026F : 0.02F;
        double len = xxa * xxa + zza * zza;
        if (len > 1.0E-7) {
            double f = acc / Math.max(1, Math.sqrt(len));
            double sin = Math.sin(Math.toRadians(getYRot())), cos = Math.cos(Math.toRadians(getYRot()));
            v = v.add((xxa * cos - zza * sin) * f, 0, (zza * cos + xxa * sin) * f);
        }
        if (onClimbable()) {
            v = new Vec3(Math.clamp(v.x, -0.15, 0.15), Math.max(-0.15, v.y), Math.clamp(v.z, -0.15, 0.15));
            fallDistance = 0;
        }
        // Movement here never steps up onto a block, unlike Minecraft, where living entities step
        // up to the step height attribute, 0.6 by default.
        moveWithCollisions(v);
        v = getDeltaMovement();
        if (water) v = new Vec3(v.x * 0.8, v.y * 0.8 - 0.02, v.z * 0.8);
        else {
            double friction = onGround() ? 0.546 : 0.91;
            v = new Vec3(v.x * friction, (v.y - 0.08) * 0.98, v.z * friction);
        }
        setDeltaMovement(v);
    }

    /** Pushable entities that overlap move apart a little. */
    private void pushEntities() {
        if (!isPushable() || !(level() instanceof ServerLevel level)) return;
        for (Entity e : level.getEntities(this, getBoundingBox())) {
            if (!(e instanceof LivingEntity other) || !other.isPushable()) continue;
            Vec3 d = new Vec3(getX() - e.getX(), 0, getZ() - e.getZ());
            if (d.lengthSqr() < 1.0E-4) d = new Vec3(random.nextDouble() - 0.5, 0, random.nextDouble() - 0.5);
            setDeltaMovement(getDeltaMovement().add(d.normalize().scale(0.05)));
        }
    }

    @Override
    protected void onLand(double fallen) {
        if (fallen > 3 && !isInWater() && level() instanceof ServerLevel level)
            hurtServer(level, damageSources().fall(), (float) Math.ceil(fallen - 3));
    }

    // ----- damage and death -----

    /** Pushes away along -(x, z), less with knockback resistance; off the ground a little up. */
    public void knockback(double strength, double x, double z, DamageSource source, float unused) {
        strength *= 1 - knockbackResistance();
        if (strength <= 0 || x * x + z * z < 1.0E-5) return;
        needsSync = true;
        Vec3 v = getDeltaMovement();
        Vec3 d = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - d.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - d.z);
    }

    /** A raised shield blocks what comes from in front. */
    private boolean blocks(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (!isBlocking() || from == null) return false;
        Vec3 to = from.subtract(position());
        return to.x * getForward().x + to.z * getForward().z > 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit during the invulnerable ticks is refused in this stub, unlike Minecraft, which
        // still deals the amount by which a stronger hit exceeds the last one.
        if (isRemoved() || isDeadOrDying() || invulnerableTime > 0) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        boolean blocked = amount > 0 && blocks(source);
        float taken = blocked ? 0 : amount;
        Entity direct = source.getDirectEntity();
        // A blocked hit costs the shield no durability in this stub, unlike Minecraft.
        if (blocked) {
            if (direct instanceof LivingEntity attacker)
                attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ(), source, 0);
        } else {
            taken = afterArmor(level, source, amount);
            float fromAbsorption = Math.min(absorption, taken);
            setAbsorptionAmount(absorption - fromAbsorption);
            setHealth(health - (taken - fromAbsorption));
            hurtTime = 10;
            invulnerableTime = 10;
            if (direct != null && !source.is(DamageTypeTags.IS_EXPLOSION))
                knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ(), source, 0);
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, taken, blocked);
        if (isDeadOrDying()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0) setHealth(1);
            } else if (!useTotem()) {
                MinecraftServer.LOGGER.info("{} died ({})", getPlainTextName(), source);
                ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
                afterDeath();
            }
        }
        return !blocked;
    }

    /** Armour points and toughness (unless the damage bypasses armour), then protection enchantments. */
    private float afterArmor(ServerLevel level, DamageSource source, float amount) {
        Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        double armor = 0, toughness = 0;
        int protection = 0;
        for (EquipmentSlot slot : ARMOR) {
            ItemStack s = getItemBySlot(slot);
            armor = itemValue(s, Attributes.ARMOR, armor, slot);
            toughness = itemValue(s, Attributes.ARMOR_TOUGHNESS, toughness, slot);
            protection += s.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.PROTECTION));
            if (source.is(DamageTypeTags.IS_EXPLOSION))
                protection += 2 * s.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.BLAST_PROTECTION));
            if (source.is(DamageTypeTags.IS_FALL))
                protection += 3 * s.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.FEATHER_FALLING));
            // Only arrows count for projectile protection in this stub, unlike Minecraft, which
            // applies it to all damage tagged as a projectile.
            if (source.getDirectEntity() instanceof AbstractArrow)
                protection += 2 * s.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.PROJECTILE_PROTECTION));
        }
        if (!source.type().bypassesArmor())
            amount *= (float) (1 - Math.clamp(armor - 4 * amount / (toughness + 8), armor / 5, 20) / 25);
        // The resistance effect lowers no damage in this stub, unlike Minecraft, where each level
        // cuts damage by a fifth.
        return amount * (1 - Math.min(20, protection) / 25F);
    }

    /** A death protection item in either hand is used up and keeps the entity alive. */
    private boolean useTotem() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            // A totem here saves the entity from any damage, unlike Minecraft, where it does
            // nothing against damage that bypasses invulnerability.
            if (!stack.has(DataComponents.DEATH_PROTECTION)) continue;
            stack.shrink(1);
            if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
            setHealth(1);
            removeAllEffects();
            // Minecraft's totem also gives fire resistance, which this stub does not add.
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            MinecraftServer.LOGGER.info("{} used a totem", getPlainTextName());
            return true;
        }
        return false;
    }

    /** After dying: a mob is gone (a player respawns instead). */
    protected void afterDeath() { discard(); }
}
