// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of one world. */
public class DamageSources {
    /**
     * The types here are fixed and carry only the fall or explosion tag, while the game reads
     * them, with full tag sets, from its damage-type registry.
     */
    private static final DamageType MOB_ATTACK = new DamageType("mob", false);
    private static final DamageType PLAYER_ATTACK = new DamageType("player", false);
    private static final DamageType MAGIC = new DamageType("magic", true);
    private static final DamageType FALL = new DamageType("fall", true, DamageTypeTags.IS_FALL);
    private static final DamageType EXPLOSION = new DamageType("explosion", false, DamageTypeTags.IS_EXPLOSION);
    private static final DamageType ARROW = new DamageType("arrow", false);

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
    public DamageSource magic() { return new DamageSource(MAGIC, null, null); }
    public DamageSource fall() { return new DamageSource(FALL, null, null); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(EXPLOSION, direct, causing); }
    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(ARROW, arrow, owner); }
}
