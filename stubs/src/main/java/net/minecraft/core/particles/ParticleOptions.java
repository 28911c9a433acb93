// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.particles;

/** A particle to send (this server shows none). */
public interface ParticleOptions {
}
