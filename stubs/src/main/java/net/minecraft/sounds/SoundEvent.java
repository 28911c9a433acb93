// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound, known by its id (this server plays none). */
public final class SoundEvent {
    private final Identifier location;

    SoundEvent(String path) {
        this.location = Identifier.parse(path);
    }

    @Override
    public String toString() { return location.toString(); }
}
