// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A flying arrow: drops as it flies, hurts the first entity it meets (not its owner); a block stops it. */
public abstract class AbstractArrow extends Entity {
    public enum Pickup { DISALLOWED, ALLOWED }

    public Pickup pickup = Pickup.ALLOWED;
    private final LivingEntity owner;
    private final ItemStack weapon;
    private boolean crit;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, LivingEntity owner, ItemStack weapon) {
        super(type, level);
        this.owner = owner;
        this.weapon = weapon;
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    public void setCritArrow(boolean crit) { this.crit = crit; }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        double s = 0.0075 * inaccuracy;
        Vec3 v = dir.add(random.nextGaussian() * s, random.nextGaussian() * s, random.nextGaussian() * s).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(-v.x, v.z)));
    }

    @Override
    protected void tickEntity() {
        if (++life > 1200 || !(level() instanceof ServerLevel level)) {
            discard();
            return;
        }
        Vec3 v = getDeltaMovement();
        fly(level, owner, 0.3, e -> e instanceof LivingEntity || e instanceof EndCrystal, e -> {
            if (e == null) discard();
            else hit(level, e, v);
        });
    }

    /** Damage 2 per block/tick of speed, more as a critical arrow, with the bow's enchantments. */
    private void hit(ServerLevel level, Entity target, Vec3 v) {
        DamageSource src = damageSources().arrow(this, owner);
        int dmg = (int) Math.ceil(v.length() * 2.0);
        if (crit) dmg += random.nextInt(dmg / 2 + 2);
        target.hurtServer(level, src, EnchantmentHelper.modifyDamage(level, weapon, target, src, dmg));
        discard();
    }
}
