// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static final TagKey<Item> AXES = new TagKey<>(Identifier.parse("axes"));
}
