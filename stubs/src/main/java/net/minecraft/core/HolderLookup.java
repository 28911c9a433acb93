// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core;

/** Finds the holder of a registry entry by its key. */
public interface HolderLookup<T> {}
