// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public ServerPlayer getPlayer(UUID id) { return players.get(id); }
    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players.values()); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players.values()) if (p.getPlainTextName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Joins at the world spawn. */
    public void placeNewPlayer(ServerPlayer p) {
        p.level().moveToSpawn(p);
        players.put(p.getUUID(), p);
        p.level().addFreshEntity(p);
        MinecraftServer.LOGGER.info("{} joined the game", p.getPlainTextName());
    }

    /** Leaves (ServerPlayerEvents.LEAVE first, then out of the world). */
    public void remove(ServerPlayer p) {
        ServerPlayerEvents.LEAVE.invoker().onLeave(p);
        players.remove(p.getUUID());
        p.discard();
        p.level().removeEntity(p);
        MinecraftServer.LOGGER.info("{} left the game", p.getPlainTextName());
    }
}
