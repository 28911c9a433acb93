// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundPunchPacket;
import net.minecraft.server.level.ServerPlayer;

/** Handles what a player's client sends. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** A punch starts the attack cooldown again. */
    public void handlePunch(ServerboundPunchPacket packet) {
        player.resetAttackStrengthTicker();
    }
}
