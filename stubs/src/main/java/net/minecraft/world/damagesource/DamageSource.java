// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit: its type, the entity that dealt it (arrow, crystal) and the one behind it. */
public class DamageSource {
    private final DamageType type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(DamageType type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageType type() { return type; }
    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    /** Where the hit came from, or null (fall, magic). */
    public Vec3 getSourcePosition() {
        return direct != null ? direct.position() : causing != null ? causing.position() : null;
    }

    @Override public String toString() {
        return type.msgId() + (causing != null ? " by " + causing.getPlainTextName() : "");
    }
}
