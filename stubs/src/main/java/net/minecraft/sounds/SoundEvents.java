// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent ARROW_SHOOT = new SoundEvent("entity.arrow.shoot");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent FISHING_BOBBER_THROW = new SoundEvent("entity.fishing_bobber.throw");
    public static final SoundEvent PLAYER_ATTACK_CRIT = new SoundEvent("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = new SoundEvent("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = new SoundEvent("entity.player.attack.nodamage");
    public static final SoundEvent PLAYER_ATTACK_STRONG = new SoundEvent("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_WEAK = new SoundEvent("entity.player.attack.weak");
    public static final SoundEvent PLAYER_BURP = new SoundEvent("entity.player.burp");
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
    public static final SoundEvent SPLASH_POTION_THROW = new SoundEvent("entity.splash_potion.throw");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("ui.toast.challenge_complete");
    public static final SoundEvent VILLAGER_NO = new SoundEvent("entity.villager.no");
    public static final SoundEvent WARDEN_SONIC_BOOM = new SoundEvent("entity.warden.sonic_boom");

    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = holder("block.note_block.bass");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("block.note_block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = holder("block.note_block.chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder("block.note_block.hat");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final Holder<SoundEvent> SHIELD_BREAK = holder("item.shield.break");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = holder("entity.wind_charge.wind_burst");

    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(new SoundEvent(path));
    }
}
