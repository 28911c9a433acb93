// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Each constant is a new SoundEvent without an id, whereas the game registers each under its
     * own sound identifier.
     */
    public static final SoundEvent ARROW_SHOOT = new SoundEvent();
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent();
    public static final SoundEvent FISHING_BOBBER_THROW = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_CRIT = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_STRONG = new SoundEvent();
    public static final SoundEvent PLAYER_ATTACK_WEAK = new SoundEvent();
    public static final SoundEvent PLAYER_BURP = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
    public static final SoundEvent SPLASH_POTION_THROW = new SoundEvent();
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent();
    public static final SoundEvent VILLAGER_NO = new SoundEvent();
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent();

    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = holder();
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder();
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = holder();
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder();
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder();
    public static final Holder<SoundEvent> SHIELD_BREAK = holder();
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = holder();

    /**
     * Holders here wrap an unregistered event directly, while the game's holder constants are
     * registry references.
     */
    private static Holder<SoundEvent> holder() {
        return Holder.direct(new SoundEvent());
    }
}
