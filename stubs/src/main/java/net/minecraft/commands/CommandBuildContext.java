// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.commands;

/** Passed to command registration; the mod does not use it. */
public interface CommandBuildContext {
}
