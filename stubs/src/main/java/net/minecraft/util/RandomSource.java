// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    boolean nextBoolean();
    double nextDouble();
    float nextFloat();
    int nextInt(int bound);
    double nextGaussian();

    /** Seeded, so a typed console session plays the same way each time. */
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public boolean nextBoolean() { return r.nextBoolean(); }
            public double nextDouble() { return r.nextDouble(); }
            public float nextFloat() { return r.nextFloat(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public double nextGaussian() { return r.nextGaussian(); }
        };
    }
}
