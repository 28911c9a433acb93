// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The overworld: blocks per position (air where none was set) and the entities in it. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final RegistryAccess registryAccess = new RegistryAccess() {};
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }

    /** Puts a joining or respawning player at the world spawn. */
    public void moveToSpawn(ServerPlayer p) { p.teleportTo(this, 0.5, 101, 0.5, Set.of(), 0, 0, true); }

    private static long key(BlockPos p) {
        return ((long) p.getX() & 0x3FFFFFF) << 38 | ((long) p.getZ() & 0x3FFFFFF) << 12 | ((long) p.getY() & 0xFFF);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(key(pos));
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(key(pos));
        else blocks.put(key(pos), state);
        return true;
    }

    public boolean addFreshEntity(Entity e) {
        entities.put(e.getUUID(), e);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e.getUUID()); }

    public Entity getEntity(UUID id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    /** All entities in the world (the console lists and finds them here). */
    public List<Entity> getAllEntities() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved()) list.add(e);
        return list;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        return list;
    }

    /** Nothing to show without a client. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                          double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    /** One tick: every entity (added before this tick) ticks; removed ones leave the world. */
    public void tick() {
        for (Entity e : getAllEntities()) if (!e.isRemoved()) e.tick();
        entities.values().removeIf(Entity::isRemoved);
    }
}
