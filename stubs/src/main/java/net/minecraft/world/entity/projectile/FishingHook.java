// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;

/** A fishing rod's hook stuck in an entity; it goes when the rod is reeled in or the owner is far. */
public class FishingHook extends Entity {
    private final Player owner;
    private final Entity hookedIn;

    public FishingHook(Player owner, Entity hookedIn) {
        super(EntityTypes.FISHING_BOBBER, owner.level());
        this.owner = owner;
        this.hookedIn = hookedIn;
        owner.fishing = this;
        setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ());
    }

    public Entity getHookedIn() { return hookedIn; }

    @Override
    protected void tickEntity() {
        if (owner.isRemoved() || owner.fishing != this || hookedIn.isRemoved()
                || owner.distanceToSqr(hookedIn.position()) > 32 * 32) {
            discard();
            if (owner.fishing == this) owner.fishing = null;
            return;
        }
        setPos(hookedIn.getX(), hookedIn.getY(0.8), hookedIn.getZ());
    }

    /** Reeling in pulls the hooked entity towards the owner. */
    public void retrieve() {
        hookedIn.setDeltaMovement(hookedIn.getDeltaMovement().add(owner.position().subtract(hookedIn.position()).scale(0.1)));
        discard();
        owner.fishing = null;
    }
}
