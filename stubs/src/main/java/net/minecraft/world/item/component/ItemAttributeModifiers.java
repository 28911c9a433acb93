// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** The attribute bonuses an item gives while in a slot (each one added to the base value). */
public record ItemAttributeModifiers(List<Entry> modifiers) {
    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    /** base plus every entry for this attribute and slot. */
    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        double v = base;
        for (Entry e : modifiers) {
            if (e.slot() == slot && e.attribute().is(attribute)) v += e.amount();
        }
        return v;
    }

    public record Entry(Holder<Attribute> attribute, double amount, EquipmentSlot slot) {}
}
