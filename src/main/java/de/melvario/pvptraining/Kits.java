/*
 * Builds kits from small stack factories (item, gear, potion, rockets) plus armor, which fills the
 * four armor slots. give resets a player's health, food, effects and inventory, then lays out the
 * kit for the chosen Kind. equipBot gives a TrainingBot armor and both hands for the same Kind.
 * Every stack made by gear is unbreakable and has its knockback-resistance attribute modifiers
 * removed. Enchantments are passed as alternating key and level varargs and resolved against the
 * entity level's registry.
 */
package de.melvario.pvptraining;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Kits fuer Spieler und Bots. Alle Ausruestung ist unzerstoerbar.
 */
public final class Kits {
    private Kits() {}

    public static ItemStack item(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * enchants must alternate ResourceKey<Enchantment> and Integer: a wrong type throws
     * ClassCastException, a trailing unpaired element is skipped by the i + 1 bound, and an
     * unknown key throws from getOrThrow. For example (SHARPNESS, 5) runs once with i=0, key
     * SHARPNESS and lvl 5, while an empty list enchants nothing.
     */
    public static ItemStack gear(RegistryAccess reg, Item item, Object... enchants) {
        ItemStack s = new ItemStack(item);
        s.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        // Rueckstossresistenz-Modifier des Items entfernen
        var mods = s.get(DataComponents.ATTRIBUTE_MODIFIERS);
        // Items without an attribute-modifier component skip this step. The component is rewritten
        // only when at least one knockback-resistance entry was actually filtered out.
        if (mods != null) {
            var kept = mods.modifiers().stream()
                    .filter(e -> !e.attribute().is(Attributes.KNOCKBACK_RESISTANCE))
                    .toList();
            if (kept.size() != mods.modifiers().size()) {
                s.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(kept));
            }
        }
        for (int i = 0; i + 1 < enchants.length; i += 2) {
            @SuppressWarnings("unchecked")
            ResourceKey<Enchantment> key = (ResourceKey<Enchantment>) enchants[i];
            int lvl = (Integer) enchants[i + 1];
            Holder<Enchantment> h = reg.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
            s.enchant(h, lvl);
        }
        return s;
    }

    public static ItemStack potion(Item kind, Holder<Potion> potion, int count) {
        // createItemStack makes one potion of the given item type, and setCount then applies the
        // requested amount.
        ItemStack s = PotionContents.createItemStack(kind, potion);
        s.setCount(count);
        return s;
    }

    /** Feuerwerksraketen mit drei grossen Kugel-Explosionen. */
    public static ItemStack rockets(int count) {
        ItemStack s = new ItemStack(Items.FIREWORK_ROCKET, count);
        FireworkExplosion boom = new FireworkExplosion(
                FireworkExplosion.Shape.LARGE_BALL,
                IntList.of(0xFF3030, 0xFFAA00),
                IntList.of(), false, false);
        // Flight duration 1 with three identical large-ball explosions, each using two colours, no
        // fade colours, and trail and twinkle off.
        s.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(boom, boom, boom)));
        return s;
    }

    /**
     * diamond chooses diamond pieces, otherwise netherite. The same extra enchant list goes onto
     * every piece. pieces and slots are parallel arrays in head-to-feet order.
     */
    private static void armor(LivingEntity e, RegistryAccess reg, boolean diamond, Object... extra) {
        Item[] pieces = diamond
                ? new Item[]{Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS}
                : new Item[]{Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS};
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        // Each call replaces whatever the slot held before.
        for (int i = 0; i < 4; i++) e.setItemSlot(slots[i], gear(reg, pieces[i], extra));
    }

    /** Fuellt das Spielerinventar mit dem Kit der Trainingsart. */
    public static void give(ServerPlayer p, Kind kind) {
        // The resets run before the switch so leftovers from a previous round, such as effects,
        // burning or low health, never carry into the new kit.
        RegistryAccess reg = p.level().registryAccess();
        Inventory inv = p.getInventory();
        inv.clearContent();
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        // Nahrungsleiste voll
        p.getFoodData().setFoodLevel(20);
        p.getFoodData().setSaturation(10f);
        p.setRemainingFireTicks(0);

        // There is no default branch, but each Kind constant has its own case.
        switch (kind) {
            case SCHWERT -> {
                // Slots 0-8 are the hotbar and 9-35 the main inventory. Most kits put food in
                // hotbar slot 8.
                armor(p, reg, false, Enchantments.PROTECTION, 4);
                inv.setItem(0, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
            }
            case MACE -> {
                // Full armor first; the next statement then overwrites the boots with a pair that
                // adds Feather Falling 4 to Protection 4.
                armor(p, reg, false, Enchantments.PROTECTION, 4);
                // Federfall-Schuhe
                p.setItemSlot(EquipmentSlot.FEET, gear(reg, Items.NETHERITE_BOOTS,
                        Enchantments.PROTECTION, 4, Enchantments.FEATHER_FALLING, 4));
                // Two maces for two roles: Density 5 with Wind Burst 3, and Breach 4 with Wind
                // Burst 1.
                inv.setItem(0, gear(reg, Items.MACE, Enchantments.DENSITY, 5, Enchantments.WIND_BURST, 3));
                inv.setItem(1, gear(reg, Items.MACE, Enchantments.BREACH, 4, Enchantments.WIND_BURST, 1));
                inv.setItem(2, item(Items.WIND_CHARGE, 64));
                inv.setItem(3, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(4, item(Items.ENDER_PEARL, 16));
                inv.setItem(5, item(Items.GOLDEN_APPLE, 16));
                // This is a second stack of 64 wind charges, placed in the first main-inventory
                // slot.
                inv.setItem(9, item(Items.WIND_CHARGE, 64));     // Nachschub im Inventar
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
            }
            case CRYSTAL -> {
                armor(p, reg, false, Enchantments.PROTECTION, 4);
                // Replaces the Protection leggings from armor with a pair carrying only Blast
                // Protection 4.
                p.setItemSlot(EquipmentSlot.LEGS, gear(reg, Items.NETHERITE_LEGGINGS,
                        Enchantments.BLAST_PROTECTION, 4));
                inv.setItem(0, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(1, item(Items.OBSIDIAN, 64));
                inv.setItem(2, item(Items.END_CRYSTAL, 64));
                inv.setItem(3, item(Items.RESPAWN_ANCHOR, 64));
                inv.setItem(4, item(Items.GLOWSTONE, 64));
                inv.setItem(5, item(Items.ENCHANTED_GOLDEN_APPLE, 16));
                inv.setItem(6, item(Items.ENDER_PEARL, 16));
                inv.setItem(7, item(Items.TOTEM_OF_UNDYING, 1));
                inv.setItem(8, item(Items.TOTEM_OF_UNDYING, 1));
                // Inventar-Nachschub: Totems, Crystals, Obsidian, Glowstone
                for (int i = 9; i < 18; i++) inv.setItem(i, item(Items.TOTEM_OF_UNDYING, 1));
                // Together with hotbar slots 7 and 8, the nine single totems in slots 9-17 and the
                // offhand, the player holds twelve totems.
                inv.setItem(18, item(Items.END_CRYSTAL, 64));
                inv.setItem(19, item(Items.OBSIDIAN, 64));
                inv.setItem(20, item(Items.GLOWSTONE, 64));
                p.setItemSlot(EquipmentSlot.OFFHAND, item(Items.TOTEM_OF_UNDYING, 1));
            }
            case AXT -> {
                armor(p, reg, false, Enchantments.PROTECTION, 4);
                inv.setItem(0, gear(reg, Items.NETHERITE_AXE, Enchantments.SHARPNESS, 5));
                inv.setItem(1, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(2, item(Items.GOLDEN_APPLE, 16));
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
                // The shield comes from gear, so it is unbreakable like the rest.
                p.setItemSlot(EquipmentSlot.OFFHAND, gear(reg, Items.SHIELD));
            }
            case BOGEN -> {
                armor(p, reg, false, Enchantments.PROJECTILE_PROTECTION, 4);
                // The Infinity bow uses the arrows in slots 9, 10 and the offhand; the spectral
                // arrows in slot 5 are a separate stack.
                inv.setItem(0, gear(reg, Items.BOW, Enchantments.POWER, 5,
                        Enchantments.PUNCH, 1, Enchantments.INFINITY, 1));
                inv.setItem(1, gear(reg, Items.CROSSBOW, Enchantments.QUICK_CHARGE, 3, Enchantments.PIERCING, 4));
                inv.setItem(2, gear(reg, Items.CROSSBOW, Enchantments.QUICK_CHARGE, 3, Enchantments.MULTISHOT, 1));
                inv.setItem(3, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(4, rockets(64));
                inv.setItem(5, item(Items.SPECTRAL_ARROW, 64));
                inv.setItem(6, item(Items.GOLDEN_APPLE, 16));
                inv.setItem(9, item(Items.ARROW, 64));
                inv.setItem(10, item(Items.ARROW, 64));
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
                p.setItemSlot(EquipmentSlot.OFFHAND, item(Items.ARROW, 64));
            }
            case SPEER -> {
                armor(p, reg, false, Enchantments.PROTECTION, 4);
                inv.setItem(0, gear(reg, Items.NETHERITE_SPEAR, Enchantments.SHARPNESS, 5, Enchantments.LUNGE, 3));
                inv.setItem(1, gear(reg, Items.DIAMOND_SPEAR, Enchantments.KNOCKBACK, 2));
                inv.setItem(2, gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5));
                inv.setItem(3, item(Items.GOLDEN_APPLE, 16));
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
            }
            case UHC -> {
                // The true argument gives diamond armor, with the weaker Protection 2.
                armor(p, reg, true, Enchantments.PROTECTION, 2);
                inv.setItem(0, gear(reg, Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 3));
                // The fishing rod comes from gear, so it is unbreakable here, unlike the bot's
                // rod.
                inv.setItem(1, gear(reg, Items.FISHING_ROD));
                inv.setItem(2, gear(reg, Items.BOW, Enchantments.POWER, 2));
                inv.setItem(3, item(Items.WATER_BUCKET, 1));
                inv.setItem(4, item(Items.LAVA_BUCKET, 1));
                inv.setItem(5, item(Items.COBBLESTONE, 64));
                inv.setItem(6, item(Items.GOLDEN_APPLE, 8));
                inv.setItem(7, gear(reg, Items.DIAMOND_AXE));
                inv.setItem(8, item(Items.OAK_PLANKS, 64));
                inv.setItem(9, item(Items.ARROW, 32));
                // Inventar-Nachschub: weitere Eimer, Spinnweben, Bloecke, Essen
                inv.setItem(10, item(Items.WATER_BUCKET, 1));
                inv.setItem(11, item(Items.LAVA_BUCKET, 1));
                inv.setItem(12, item(Items.COBWEB, 8));
                inv.setItem(13, item(Items.COBBLESTONE, 64));
                inv.setItem(14, item(Items.COOKED_BEEF, 64));
                // The offhand cobblestone gives a third block stack next to slots 5 and 13.
                p.setItemSlot(EquipmentSlot.OFFHAND, item(Items.COBBLESTONE, 64));
            }
            case POT -> {
                // Diamond armor with Protection 3.
                armor(p, reg, true, Enchantments.PROTECTION, 3);
                inv.setItem(0, gear(reg, Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 5, Enchantments.FIRE_ASPECT, 2));
                inv.setItem(1, item(Items.ENDER_PEARL, 16));
                inv.setItem(2, potion(Items.POTION, Potions.STRONG_SWIFTNESS, 1));
                // 5 Heiltraenke in Slot 3-7
                for (int i = 3; i < 8; i++) inv.setItem(i, potion(Items.SPLASH_POTION, Potions.STRONG_HEALING, 1));
                inv.setItem(8, item(Items.COOKED_BEEF, 64));
                // Inventar mit Heiltraenken fuellen, Slot 9-12 danach mit Trinktraenken ueberschreiben
                for (int i = 9; i < 36; i++) inv.setItem(i, potion(Items.SPLASH_POTION, Potions.STRONG_HEALING, 1));
                // After the overwrite, splash healing potions fill slots 3-7 (five) and 13-35
                // (twenty-three), for 28 in total.
                inv.setItem(9, potion(Items.POTION, Potions.STRONG_SWIFTNESS, 1));
                inv.setItem(10, potion(Items.POTION, Potions.STRONG_STRENGTH, 1));
                inv.setItem(11, potion(Items.POTION, Potions.STRONG_STRENGTH, 1));
                inv.setItem(12, potion(Items.POTION, Potions.LONG_FIRE_RESISTANCE, 1));
                // 3600 ticks is 180 s at 20 ticks per second, and amplifier 1 is level II.
                p.addEffect(new MobEffectInstance(MobEffects.SPEED, 3600, 1));  // Speed II fuer 3 Minuten
            }
            case BEWEGUNG -> {
                // Kein Kampf-Gear: Wolle, Wassereimer, Spinnweben, Perlen,
                // Windladungen, Leitern, Schleimbloecke
                inv.setItem(0, item(Items.WOOL.pick(DyeColor.WHITE), 64));
                inv.setItem(1, item(Items.WOOL.pick(DyeColor.WHITE), 64));
                inv.setItem(2, item(Items.WATER_BUCKET, 1));
                inv.setItem(3, item(Items.COBWEB, 4));
                inv.setItem(4, item(Items.ENDER_PEARL, 4));
                inv.setItem(5, item(Items.WIND_CHARGE, 16));
                inv.setItem(6, item(Items.LADDER, 16));
                inv.setItem(7, item(Items.SLIME_BLOCK, 8));
                // Inventar-Nachschub: weitere Wolle
                for (int i = 9; i < 18; i++) inv.setItem(i, item(Items.WOOL.pick(DyeColor.WHITE), 64));
            }
        }
        // Selecting slot 0 puts the kit's primary item in hand. broadcastChanges then syncs the
        // refilled inventory menu to the client.
        inv.setSelectedSlot(0);
        p.inventoryMenu.broadcastChanges();
        Msg.good(p, "Kit " + kind.title + " ausger\u00fcstet.");
    }

    /** Bot-Ausruestung passend zum Kit. */
    public static void equipBot(TrainingBot bot, Kind kind, BotLevel level) {
        // Armor depends only on kind. UHC and POT get diamond with Protection 2, so a POT bot
        // wears less protection than the player's Protection 3. BOGEN gets Projectile Protection
        // 4, CRYSTAL gets Blast Protection 4 on every piece, and the rest get netherite with
        // Protection 4.
        RegistryAccess reg = bot.level().registryAccess();
        boolean diamond = kind == Kind.UHC || kind == Kind.POT;
        Object[] prot = kind == Kind.BOGEN ? new Object[]{Enchantments.PROJECTILE_PROTECTION, 4}
                : kind == Kind.CRYSTAL ? new Object[]{Enchantments.BLAST_PROTECTION, 4}
                : new Object[]{Enchantments.PROTECTION, diamond ? 2 : 4};
        armor(bot, reg, diamond, prot);

        // off starts as EMPTY, so kinds without an offhand item clear any offhand the bot held
        // before.
        ItemStack main, off = ItemStack.EMPTY;
        switch (kind) {
            case SCHWERT -> main = gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5);
            // The bot's mace has only Density 3, unlike the player's two mace variants.
            case MACE -> main = gear(reg, Items.MACE, Enchantments.DENSITY, 3);
            case CRYSTAL -> {
                main = gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5);
                // The bot gets a totem only when its BotLevel allows at least one.
                if (level.totems > 0) off = item(Items.TOTEM_OF_UNDYING, 1);
            }
            case AXT -> { main = gear(reg, Items.NETHERITE_AXE, Enchantments.SHARPNESS, 5); off = gear(reg, Items.SHIELD); }
            case BOGEN -> main = gear(reg, Items.BOW, Enchantments.POWER, 5);
            case SPEER -> main = gear(reg, Items.NETHERITE_SPEAR, Enchantments.SHARPNESS, 5);
            // This rod comes from item(), not gear(), so it is neither unbreakable nor stripped of
            // modifiers.
            case UHC -> { main = gear(reg, Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 3); off = item(Items.FISHING_ROD, 1); }
            case POT -> main = gear(reg, Items.DIAMOND_SWORD, Enchantments.SHARPNESS, 5);
            // Only BEWEGUNG reaches the default and gets the netherite sword.
            default -> main = gear(reg, Items.NETHERITE_SWORD, Enchantments.SHARPNESS, 5);
        }
        bot.setItemSlot(EquipmentSlot.MAINHAND, main);
        bot.setItemSlot(EquipmentSlot.OFFHAND, off);
    }

    public static Component kitLabel(Kind k) {
        // The title goes through Lang.world before display and is shown bold in the kind's colour.
        return Component.literal(Lang.world(k.title))
                .withStyle(k.color, ChatFormatting.BOLD);
    }
}
