// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.component;

/** The type of one item component, e.g. minecraft:unbreakable. */
public final class DataComponentType<T> {
    DataComponentType() {}
}
