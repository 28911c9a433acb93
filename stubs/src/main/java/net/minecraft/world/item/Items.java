// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** The items the mod names, one Item per id. Weapon and armour values are roughly the game's. */
public final class Items {
    private Items() {}

    /** What an empty stack holds. */
    public static final Item AIR = new Item("air");

    public static final Item ARROW = new Item("arrow");
    public static final Item BOW = new Item("bow");
    public static final Item COBBLESTONE = new Item("cobblestone");
    public static final Item COBWEB = new Item("cobweb");
    public static final Item COOKED_BEEF = new Item("cooked_beef");
    public static final Item CROSSBOW = new Item("crossbow");
    public static final Item ENCHANTED_GOLDEN_APPLE = new Item("enchanted_golden_apple");
    public static final Item ENDER_PEARL = new Item("ender_pearl");
    public static final Item END_CRYSTAL = new Item("end_crystal");
    public static final Item FIREWORK_ROCKET = new Item("firework_rocket");
    public static final Item FISHING_ROD = new Item("fishing_rod");
    public static final Item GLOWSTONE = new Item("glowstone");
    public static final Item GOLDEN_APPLE = new Item("golden_apple");
    public static final Item LADDER = new Item("ladder");
    public static final Item LAVA_BUCKET = new Item("lava_bucket");
    public static final Item OAK_PLANKS = new Item("oak_planks");
    public static final Item OBSIDIAN = new Item("obsidian");
    public static final Item POTION = new Item("potion");
    public static final Item RESPAWN_ANCHOR = new Item("respawn_anchor");
    public static final Item SHIELD = new Item("shield");
    public static final Item SLIME_BLOCK = new Item("slime_block");
    public static final Item SPECTRAL_ARROW = new Item("spectral_arrow");
    public static final Item SPLASH_POTION = new Item("splash_potion");
    public static final Item WATER_BUCKET = new Item("water_bucket");
    public static final Item WIND_CHARGE = new Item("wind_charge");
    public static final DyedItems WOOL = new DyedItems("wool");

    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");

    // Weapons: attack damage and attacks per second, as the tooltip shows them.
    public static final Item IRON_SWORD = weapon(new Item("iron_sword"), 6, 1.6);
    public static final Item DIAMOND_SWORD = weapon(new Item("diamond_sword"), 7, 1.6);
    public static final Item NETHERITE_SWORD = weapon(new Item("netherite_sword"), 8, 1.6);
    public static final Item IRON_AXE = weapon(new Item("iron_axe"), 9, 0.9);
    public static final Item DIAMOND_AXE = weapon(new Item("diamond_axe"), 9, 1.0);
    public static final Item NETHERITE_AXE = weapon(new Item("netherite_axe"), 10, 1.0);
    public static final Item DIAMOND_SPEAR = weapon(new Item("diamond_spear"), 4, 0.95);
    public static final Item NETHERITE_SPEAR = weapon(new Item("netherite_spear"), 5, 0.87);
    public static final Item MACE = weapon(new Item("mace") {
        /** Fall bonus: 4 per block for the first 3 blocks, 2 per block for the next 5, then 1 per block. */
        @Override
        public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
            // In Minecraft the mace also adds the Density enchantment's damage per block fallen,
            // and gives no bonus to an attacker gliding with an elytra. This stub does neither.
            if (!(source.getEntity() instanceof LivingEntity attacker) || attacker.fallDistance <= 1.5) return 0F;
            double fall = attacker.fallDistance;
            double bonus = 4 * Math.min(fall, 3) + 2 * Math.clamp(fall - 3, 0, 5) + Math.max(fall - 8, 0);
            return (float) bonus;
        }
    }, 6, 0.6);

    // Armour: armour points and toughness; netherite also 0.1 knockback resistance per piece.
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", EquipmentSlot.HEAD, 3, 2, 0);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlot.CHEST, 8, 2, 0);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", EquipmentSlot.LEGS, 6, 2, 0);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", EquipmentSlot.FEET, 3, 2, 0);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", EquipmentSlot.HEAD, 3, 3, 0.1);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", EquipmentSlot.CHEST, 8, 3, 0.1);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", EquipmentSlot.LEGS, 6, 3, 0.1);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", EquipmentSlot.FEET, 3, 3, 0.1);

    static {
        // The totem's death protection is a bare marker here. In Minecraft the component holds the
        // effects the totem applies: it clears all effects, then gives regeneration, absorption
        // and fire resistance.
        TOTEM_OF_UNDYING.components.put(DataComponents.DEATH_PROTECTION, Unit.INSTANCE);
        // Only these three axes carry the axes tag in this stub. In Minecraft every axe has it.
        for (Item axe : List.of(IRON_AXE, DIAMOND_AXE, NETHERITE_AXE)) axe.tags.add(ItemTags.AXES);
        DIAMOND_SPEAR.swing = SwingAnimationType.STAB;
        NETHERITE_SPEAR.swing = SwingAnimationType.STAB;
    }

    /** The modifiers are relative to the player's base values: attack damage 1, attack speed 4. */
    private static Item weapon(Item item, double damage, double speed) {
        item.components.put(DataComponents.ATTRIBUTE_MODIFIERS, mods(EquipmentSlot.MAINHAND,
                Attributes.ATTACK_DAMAGE, damage - 1.0, Attributes.ATTACK_SPEED, speed - 4.0));
        return item;
    }

    private static Item armor(String id, EquipmentSlot slot, double armor, double toughness, double knockbackResistance) {
        Item item = new Item(id);
        item.components.put(DataComponents.ATTRIBUTE_MODIFIERS, knockbackResistance > 0
                ? mods(slot, Attributes.ARMOR, armor, Attributes.ARMOR_TOUGHNESS, toughness,
                        Attributes.KNOCKBACK_RESISTANCE, knockbackResistance)
                : mods(slot, Attributes.ARMOR, armor, Attributes.ARMOR_TOUGHNESS, toughness));
        return item;
    }

    /** attributeAndAmount alternates attribute holder and amount. */
    @SuppressWarnings("unchecked")
    private static ItemAttributeModifiers mods(EquipmentSlot slot, Object... attributeAndAmount) {
        List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
        for (int i = 0; i < attributeAndAmount.length; i += 2) {
            entries.add(new ItemAttributeModifiers.Entry((Holder<Attribute>) attributeAndAmount[i],
                    (Double) attributeAndAmount[i + 1], slot));
        }
        return new ItemAttributeModifiers(entries);
    }
}
