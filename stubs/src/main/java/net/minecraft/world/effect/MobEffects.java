// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> ABSORPTION = Holder.direct(new MobEffect("Absorption"));
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect("Glowing"));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("Regeneration"));
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("Speed"));
}
