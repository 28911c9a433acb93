// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world;

/** The outcome of an interaction; PASS lets the game carry on as usual. */
public enum InteractionResult { PASS }
