// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public final class Potions {
    private Potions() {}

    public static final Holder<Potion> LONG_FIRE_RESISTANCE = Holder.direct(new Potion("long_fire_resistance"));
    public static final Holder<Potion> STRONG_HEALING = Holder.direct(new Potion("strong_healing"));
    public static final Holder<Potion> STRONG_STRENGTH = Holder.direct(new Potion("strong_strength"));
    public static final Holder<Potion> STRONG_SWIFTNESS = Holder.direct(new Potion("strong_swiftness"));
}
