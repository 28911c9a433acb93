// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.component;

import net.minecraft.util.Unit;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Unit> UNBREAKABLE = new DataComponentType<>("unbreakable");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>("attribute_modifiers");
    public static final DataComponentType<Fireworks> FIREWORKS = new DataComponentType<>("fireworks");
    /** The totem's: the holder survives a death with it in either hand. */
    public static final DataComponentType<Unit> DEATH_PROTECTION = new DataComponentType<>("death_protection");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("potion_contents");
}
