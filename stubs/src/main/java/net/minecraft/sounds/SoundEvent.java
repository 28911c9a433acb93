// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.sounds;

/** A sound, known by its id (this server plays none). */
public final class SoundEvent {
    SoundEvent() {}
}
