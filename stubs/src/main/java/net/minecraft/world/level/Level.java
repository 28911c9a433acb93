// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;

/** A world. */
public abstract class Level {
    private final DamageSources damageSources = new DamageSources();

    public abstract MinecraftServer getServer();
    public abstract RegistryAccess registryAccess();

    public boolean isClientSide() { return false; }
    public DamageSources damageSources() { return damageSources; }

    /** No sound without a client. */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {}
}
