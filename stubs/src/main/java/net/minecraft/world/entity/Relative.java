// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

/** Teleport parts taken relative to the current position. */
public enum Relative { X, Y, Z, Y_ROT, X_ROT }
