// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/** DamageSource.is(tag) asks its damage type whether it carries one of these. */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> IS_FALL = new TagKey<>(Identifier.parse("is_fall"));
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>(Identifier.parse("is_explosion"));
}
