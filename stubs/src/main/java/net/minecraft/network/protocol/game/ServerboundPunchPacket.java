// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.protocol.game;

/** The client's punch (a left click, at something or at nothing). */
public class ServerboundPunchPacket {
}
