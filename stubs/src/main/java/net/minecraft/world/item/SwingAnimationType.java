// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item;

/** How an attack swing looks: a whack, or a stab for spears. */
public enum SwingAnimationType { WHACK, STAB }
