// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.player;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** A player in survival: inventory, food, the fishing hook and the attack with its cooldown. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public FishingHook fishing;
    private int attackStrengthTicker;
    private boolean resetStrength;

    protected Player(EntityType<? extends Player> type, Level level) { super(type, level); }

    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getEquipment(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setEquipment(slot, stack); }

    /** 0 right after a punch, rising to 1 over the weapon's cooldown (20 / attack speed ticks). */
    public float getAttackStrengthScale(float adjust) {
        double speed = itemValue(getMainHandItem(), Attributes.ATTACK_SPEED, 4.0, EquipmentSlot.MAINHAND);
        double cooldown = 20.0 / Math.max(0.05, speed);
        return (float) Mth.clamp((attackStrengthTicker + adjust) / cooldown, 0, 1);
    }

    /** Starts the cooldown again from the next tick (a punch or an attack in this tick still sees the old one). */
    public void resetAttackStrengthTicker() { resetStrength = true; }

    @Override
    protected void tickEntity() {
        if (resetStrength) attackStrengthTicker = 0;
        else attackStrengthTicker++;
        resetStrength = false;
        super.tickEntity();
    }

    /**
     * The player's attack: AttackEntityCallback first; on PASS the weapon's damage plus its item bonus
     * (the mace's fall bonus) times the attack strength (x1.5 as a critical hit while falling), sprint knockback.
     */
    public void attack(Entity target) {
        InteractionResult r = AttackEntityCallback.EVENT.invoker()
                .interact(this, level(), InteractionHand.MAIN_HAND, target, new EntityHitResult());
        if (r != InteractionResult.PASS || !(level() instanceof ServerLevel level)) return;
        ItemStack weapon = getMainHandItem();
        float strength = getAttackStrengthScale(0.5F);
        boolean crit = strength > 0.9F && fallDistance > 0 && !onGround() && !onClimbable() && !isInWater()
                && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        boolean sprintHit = isSprinting() && strength > 0.9F;
        DamageSource src = damageSources().playerAttack(this);
        float dmg = (float) itemValue(weapon, Attributes.ATTACK_DAMAGE, 1.0, EquipmentSlot.MAINHAND);
        dmg += weapon.getItem().getAttackDamageBonus(target, dmg, src);
        dmg = EnchantmentHelper.modifyDamage(level, weapon, target, src, dmg) * strength;
        if (crit) dmg *= 1.5F;
        resetAttackStrengthTicker();
        boolean ok = target.hurtServer(level, src, dmg);
        if (ok && target instanceof LivingEntity t) {
            if (sprintHit) {
                float yaw = getYRot() * (float) (Math.PI / 180);
                t.knockback(0.5, Mth.sin(yaw), -Mth.cos(yaw), src, 0);
                setSprinting(false);
            }
            weapon.getItem().hurtEnemy(weapon, t, this);
            weapon.getItem().postHurtEnemy(weapon, t, this);
        }
    }
}
