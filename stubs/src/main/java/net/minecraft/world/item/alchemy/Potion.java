// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item.alchemy;

/** A potion kind, e.g. strong_healing. */
public final class Potion {
    private final String name;

    Potion(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
