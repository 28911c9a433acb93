// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server: one world, the players, the commands; it ticks when told to. */
public class MinecraftServer {
    public static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running;
    private boolean stopped;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this);
    }

    /** Sets up the commands (CommandRegistrationCallback), then SERVER_STARTED. */
    public void start() {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, Commands.CommandSelection.DEDICATED);
        running = true;
        LOGGER.info("Server started, world folder {}", worldDir);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick: every entity ticks, then END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** SERVER_STOPPING (once). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        running = false;
        LOGGER.info("Stopping the server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public boolean isRunning() { return running; }
    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }
    public Commands getCommands() { return commands; }

    /** Nothing of its own to save (the world is not stored). */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) { return true; }

    /** Ends the server: the console stops at the next chance. */
    public void halt(boolean waitForShutdown) { running = false; }
}
