// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player-shaped mob without a mind of its own (walks from xxa/zza like any mob). */
public class Mannequin extends LivingEntity {
    protected Mannequin(EntityType<? extends Mannequin> type, Level level) { super(type, level); }

    /** Hides the "Mannequin" line under the name (only clients would see it). */
    private void setHideDescription(boolean hide) {}
}
