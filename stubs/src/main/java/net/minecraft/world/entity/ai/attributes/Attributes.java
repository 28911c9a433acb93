// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> ARMOR = of(0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of(0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of(1);
    public static final Holder<Attribute> ATTACK_SPEED = of(4);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of(0);
    public static final Holder<Attribute> MAX_HEALTH = of(20);
    public static final Holder<Attribute> MOVEMENT_SPEED = of(0.1);
    public static final Holder<Attribute> STEP_HEIGHT = of(0.6);

    private static Holder<Attribute> of(double defaultValue) {
        return Holder.direct(new Attribute(defaultValue));
    }
}
