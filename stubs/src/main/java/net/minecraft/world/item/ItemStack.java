// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;

/** A count of one item with its components (starting as the item's) and enchantments. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;
    /**
     * In this stub, enchantments sit in a map of their own. In Minecraft they are a data
     * component, but here has, get and set never see them.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(item.components);
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int amount) { setCount(count - amount); }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.tags.contains(tag); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.components.clear();
        s.components.putAll(components);
        s.enchantments.putAll(enchantments);
        return s;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Adds the enchantment, or raises its level. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.merge(enchantment, level, Math::max);
    }

    /** The level of that enchantment on this stack, 0 if it has none. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public SwingAnimationType getAttackAnimation() { return getItem().swing; }

    /** The console's form, e.g. "1 minecraft:netherite_sword [Sharpness 5, unbreakable]". */
    @Override
    public String toString() {
        // Minecraft's ItemStack.toString gives only the count and the item id. The bracketed list
        // of enchantments, potion, knockback resistance and unbreakable is added only in this
        // stub.
        List<String> extras = new ArrayList<>();
        enchantments.forEach((e, lvl) -> extras.add(e.value() + " " + lvl));
        PotionContents potion = get(DataComponents.POTION_CONTENTS);
        if (potion != null) extras.add(potion.potion().value().toString());
        ItemAttributeModifiers mods = get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods != null) {
            double kb = mods.modifiers().stream().filter(e -> e.attribute().is(Attributes.KNOCKBACK_RESISTANCE))
                    .mapToDouble(ItemAttributeModifiers.Entry::amount).sum();
            if (kb != 0) extras.add("knockback resistance " + kb);
        }
        if (has(DataComponents.UNBREAKABLE)) extras.add("unbreakable");
        String s = getCount() + " " + getItem();
        return extras.isEmpty() ? s : s + " " + extras;
    }
}
