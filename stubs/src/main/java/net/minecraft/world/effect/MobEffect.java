// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.effect;

public final class MobEffect {
    private final String displayName;

    MobEffect(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() { return displayName; }
}
