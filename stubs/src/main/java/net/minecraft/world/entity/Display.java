// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Text and block displays (the map's labels are made by commands the stand-in does not run). */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }
}
