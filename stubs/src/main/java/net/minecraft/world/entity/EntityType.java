// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

/** A kind of entity with its size. */
public class EntityType<T extends Entity> {
    private final String id;
    final float width, height, eyeHeight;

    public EntityType(String id, float width, float height, float eyeHeight) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    @Override public String toString() { return id; }
}
