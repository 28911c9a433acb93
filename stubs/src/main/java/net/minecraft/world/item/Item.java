// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** A kind of item: its id, the components every new stack of it starts with, and its tags. */
public class Item {
    private final Identifier id;
    final Map<DataComponentType<?>, Object> components = new HashMap<>();
    final Set<TagKey<Item>> tags = new HashSet<>();
    SwingAnimationType swing = SwingAnimationType.WHACK;

    Item(String path) {
        this.id = Identifier.parse(path);
    }

    /** Extra damage this weapon adds to a hit (the mace's fall bonus); none for other items. */
    public float getAttackDamageBonus(Entity target, float damage, DamageSource source) {
        return 0F;
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    @Override
    public String toString() { return id.toString(); }
}
