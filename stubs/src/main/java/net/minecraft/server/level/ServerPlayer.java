// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

/** A connected player; what the mod sends it is printed with its name. */
public class ServerPlayer extends Player {
    private final String name;
    private final ClientInformation clientInformation;
    private final boolean op;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, String name, String language, boolean op) {
        super(EntityTypes.PLAYER, level);
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.clientInformation = new ClientInformation(language);
        this.op = op;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public String getPlainTextName() { return name; }

    public ClientInformation clientInformation() { return clientInformation; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), this, op ? 4 : 0);
    }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        // Prints the message to standard output after the player's name; the game instead sends it
        // to the player's client, as chat or as the action bar.
        System.out.println(name + (overlay ? " [actionbar] " : " [chat] ") + message);
    }

    /**
     * Respawns the same object at once; in the game, the client asks to respawn and the player is
     * replaced by a new object.
     */
    @Override protected void afterDeath() { respawn(); }
    @Override protected void outOfWorld() { respawn(); }

    /** Back at the world spawn with full health. */
    private void respawn() {
        setHealth(getMaxHealth());
        setAbsorptionAmount(0);
        removeAllEffects();
        stopUsingItem();
        resetFallDistance();
        level().moveToSpawn(this);
        MinecraftServer.LOGGER.info("{} respawned", name);
    }
}
