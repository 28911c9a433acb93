// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
