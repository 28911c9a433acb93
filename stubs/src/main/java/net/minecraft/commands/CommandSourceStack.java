// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

/** Who runs a command: a player (with the player's operator level) or the console (player null). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this(server, player, permissionLevel, false);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, boolean silent) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * Derived here from the player or the overworld in this stub, whereas Minecraft's source keeps
     * the level it was created with.
     */
    public ServerLevel getLevel() {
        return player != null ? player.level() : server.overworld();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** The same source whose messages are dropped. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, permissionLevel, true);
    }

    /**
     * The broadcastToOps argument is ignored in this stub, unlike Minecraft, where true also sends
     * the message to other online operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (silent) return;
        Component c = message.get();
        if (player != null) player.sendSystemMessage(c);
        else MinecraftServer.LOGGER.info("{}", c);
    }

    public void sendFailure(Component message) {
        if (silent) return;
        if (player != null) player.sendSystemMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
        else MinecraftServer.LOGGER.info("failure: {}", message);
    }
}
