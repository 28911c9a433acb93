/*
 * Counts each punch packet the server receives from a player as one swing in Tracker, whether or
 * not it hits anything.
 */
package de.melvario.pvptraining.mixin;

import de.melvario.pvptraining.Tracker;

import net.minecraft.network.protocol.game.ServerboundPunchPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Counts every punch packet as a swing, so hits and misses are tracked alike. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class PunchMixin {

    @Shadow
    public ServerPlayer player;

    /**
     * TAIL runs after the game's own punch handling; player is the listener's own player field,
     * reached through the shadow.
     */
    @Inject(method = "handlePunch", at = @At("TAIL"))
    private void pvpTraining$onPunch(ServerboundPunchPacket packet, CallbackInfo ci) {
        Tracker.onSwing(player);
    }
}
