// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.component;

import net.minecraft.util.Unit;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Unit> UNBREAKABLE = new DataComponentType<>();
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>();
    public static final DataComponentType<Fireworks> FIREWORKS = new DataComponentType<>();
    /** The totem's: the holder survives a death with it in either hand. */
    public static final DataComponentType<Unit> DEATH_PROTECTION = new DataComponentType<>();
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>();
}
