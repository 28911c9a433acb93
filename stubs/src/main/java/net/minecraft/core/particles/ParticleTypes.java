// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType CRIT = new SimpleParticleType();
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType();
    public static final SimpleParticleType GUST_EMITTER_SMALL = new SimpleParticleType();
}
