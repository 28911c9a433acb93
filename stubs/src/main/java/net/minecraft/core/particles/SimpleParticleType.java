// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    SimpleParticleType() {
    }
}
