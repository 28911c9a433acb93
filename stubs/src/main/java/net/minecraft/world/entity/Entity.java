// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Anything in the world: position, movement with block collisions, rotation, tags, name. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = new UUID(0, id);
    protected final RandomSource random = RandomSource.create(id);
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Vec3 knownMovement = Vec3.ZERO;
    protected boolean onGround;
    public double fallDistance;
    public boolean needsSync;
    private boolean removed;
    private boolean sprinting;
    private final Set<String> tags = new HashSet<>();
    private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // ----- identity -----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    protected void setUUID(UUID id) { uuid = id; }
    public Level level() { return level; }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    public boolean addTag(String tag) { return tags.add(tag); }
    public Set<String> entityTags() { return tags; }

    public void setCustomName(Component name) { customName = name; }
    /** Name tags are only drawn by clients. */
    public void setCustomNameVisible(boolean visible) {}

    /** The custom name as plain text, else the type id. */
    public String getPlainTextName() { return customName != null ? customName.getString() : type.toString(); }

    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    // ----- position and movement -----

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getY(double scale) { return y + type.height * scale; }
    public double getEyeY() { return y + type.eyeHeight; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public float getBbHeight() { return type.height; }

    public AABB getBoundingBox() {
        double w = type.width / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.height, z + w);
    }

    public double distanceToSqr(Vec3 p) { return position().subtract(p).lengthSqr(); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        setPos(relatives.contains(Relative.X) ? this.x + x : x, relatives.contains(Relative.Y) ? this.y + y : y,
                relatives.contains(Relative.Z) ? this.z + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot);
        deltaMovement = Vec3.ZERO;
        return true;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The direction the entity faces, flat: yaw 0 looks along +Z. */
    public Vec3 getForward() {
        double r = Math.toRadians(yRot);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    /** The move made in the last tick. */
    public Vec3 getKnownMovement() { return knownMovement; }

    public boolean onGround() { return onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    public boolean isPassenger() { return false; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /** Nothing burns in this world. */
    public void setRemainingFireTicks(int ticks) {}

    public boolean isInWater() {
        return blockAt(BlockPos.containing(x, y + 0.1, z)).is(Blocks.WATER)
                || blockAt(BlockPos.containing(x, getY(0.5), z)).is(Blocks.WATER);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    // ----- ticking -----

    /** One server tick. Entities below y -64 leave the world. */
    public void tick() {
        Vec3 start = position();
        if (y < -64) {
            outOfWorld();
            return;
        }
        tickEntity();
        knownMovement = position().subtract(start);
    }

    protected void outOfWorld() { discard(); }

    /** What the entity does each tick besides the common part. */
    protected void tickEntity() {}

    protected BlockState blockAt(BlockPos p) {
        return level instanceof ServerLevel sl ? sl.getBlockState(p) : Blocks.AIR.defaultBlockState();
    }

    /** A solid block inside the box. */
    protected boolean collides(AABB box) {
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX - 1.0E-7); bx++)
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY - 1.0E-7); by++)
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ - 1.0E-7); bz++)
                    if (blockAt(new BlockPos(bx, by, bz)).isSolid()) return true;
        return false;
    }

    /**
     * Moves by d, axis by axis in small steps, stopping at solid blocks: lands on the first block
     * below (onGround, fallDistance gathered until then, landing reported to onLand).
     */
    protected void moveWithCollisions(Vec3 d) {
        for (int i = 0; i < 4 && collides(getBoundingBox()); i++) y = Math.floor(y) + 1; // stuck in a block: climb out
        double startY = y;
        boolean stopY = sweep(1, d.y), stopX = sweep(0, d.x), stopZ = sweep(2, d.z);
        deltaMovement = new Vec3(stopX ? 0 : d.x, stopY ? 0 : d.y, stopZ ? 0 : d.z);
        onGround = d.y <= 0 && collides(getBoundingBox().move(0, -0.01, 0));
        if (y < startY) fallDistance += startY - y;
        if (isInWater()) fallDistance = 0;
        if (onGround) {
            if (fallDistance > 0) onLand(fallDistance);
            fallDistance = 0;
        }
    }

    /** Moves along one axis (0 x, 1 y, 2 z); true if a block stopped it. */
    private boolean sweep(int axis, double amount) {
        int steps = (int) Math.ceil(Math.abs(amount) / 0.45);
        double step = steps == 0 ? 0 : amount / steps;
        for (int i = 0; i < steps; i++) {
            AABB next = getBoundingBox().move(axis == 0 ? step : 0, axis == 1 ? step : 0, axis == 2 ? step : 0);
            if (collides(next)) {
                if (axis == 1 && step < 0) y = Math.floor(next.minY) + 1; // stand on the block's top
                return true;
            }
            if (axis == 0) x += step;
            else if (axis == 1) y += step;
            else z += step;
        }
        return false;
    }

    /**
     * One tick of a shot or thrown thing: moves along its movement in steps of at most 0.25 until a solid block
     * (impact with null) or a live entity, not the owner, that hits accepts and whose box grown by margin
     * holds it (impact with that entity); else it slows and drops.
     */
    protected void fly(ServerLevel level, Entity owner, double margin, Predicate<Entity> hits, Consumer<Entity> impact) {
        Vec3 v = deltaMovement;
        int steps = Math.max(1, (int) Math.ceil(v.length() / 0.25));
        for (int i = 0; i < steps; i++) {
            Vec3 next = position().add(v.scale(1.0 / steps));
            if (blockAt(BlockPos.containing(next.x, next.y, next.z)).isSolid()) {
                impact.accept(null);
                return;
            }
            setPos(next.x, next.y, next.z);
            for (Entity e : level.getAllEntities())
                if (e != owner && e.isAlive() && hits.test(e) && e.getBoundingBox().inflate(margin).contains(next)) {
                    impact.accept(e);
                    return;
                }
        }
        deltaMovement = v.scale(0.99).add(0, -0.05, 0);
    }

    /** Landed after falling this far. */
    protected void onLand(double fallen) {}
}
