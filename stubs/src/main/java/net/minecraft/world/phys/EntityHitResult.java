// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.phys;

/** What an attack aimed at. */
public class EntityHitResult {}
