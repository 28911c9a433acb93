// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

/** A thrown splash potion: falls, breaks on a block or an entity; healing heals those within 4 blocks. */
public class ThrownSplashPotion extends Entity {
    private static final double RADIUS = 4;
    private final LivingEntity owner;
    private final ItemStack item;

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack item) {
        super(EntityTypes.SPLASH_POTION, level);
        this.owner = owner;
        this.item = item;
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    @Override
    protected void tickEntity() {
        if (level() instanceof ServerLevel level)
            fly(level, owner, 0, e -> e instanceof LivingEntity, e -> splash(level, (LivingEntity) e));
    }

    private void splash(ServerLevel level, LivingEntity direct) {
        discard();
        PotionContents contents = item.get(DataComponents.POTION_CONTENTS);
        // Only strong healing has any effect in this stub, and it only heals. In Minecraft, every
        // potion's effects reach the entities splashed.
        if (contents == null || !contents.potion().is(Potions.STRONG_HEALING)) return;
        for (Entity e : level.getEntities(this, getBoundingBox().inflate(RADIUS))) {
            double d = e.position().distanceTo(position());
            if (!(e instanceof LivingEntity le) || d >= RADIUS) continue;
            double scale = le == direct ? 1 : 1 - d / RADIUS;
            le.heal((float) (int) (scale * 8 + 0.5));
        }
    }
}
