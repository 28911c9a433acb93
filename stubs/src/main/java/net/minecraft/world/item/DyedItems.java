// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** One item per dye colour, e.g. the wools ("minecraft:white_wool"). */
public final class DyedItems {
    private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

    DyedItems(String suffix) {
        for (DyeColor c : DyeColor.values()) items.put(c, new Item(c.name().toLowerCase(Locale.ROOT) + "_" + suffix));
    }

    public Item pick(DyeColor color) {
        return items.get(color);
    }
}
