// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An end crystal: any hit removes it and it explodes. */
public class EndCrystal extends Entity {
    private static final double RADIUS = 6;

    public EndCrystal(Level level, double x, double y, double z) {
        super(EntityTypes.END_CRYSTAL, level);
        setPos(x, y, z);
    }

    /** The bedrock base is only drawn by clients. */
    public void setShowBottom(boolean show) {}

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved()) return false;
        discard();
        explode(level, source.getEntity());
        return true;
    }

    /** Living entities within 6 blocks take damage that falls off with distance and are pushed away. */
    private void explode(ServerLevel level, Entity attacker) {
        DamageSource src = damageSources().explosion(this, attacker);
        Vec3 c = position();
        for (Entity e : level.getEntities(this, getBoundingBox().inflate(RADIUS))) {
            double d = e.position().distanceTo(c);
            if (d >= RADIUS) continue;
            if (e instanceof EndCrystal other) other.hurtServer(level, src, 1);
            if (!(e instanceof LivingEntity le)) continue;
            double v = 1 - d / RADIUS;
            le.hurtServer(level, src, (float) ((v * v + v) / 2 * 7 * RADIUS + 1));
            le.knockback(v, c.x - le.getX(), c.z - le.getZ(), src, 0);
        }
    }
}
