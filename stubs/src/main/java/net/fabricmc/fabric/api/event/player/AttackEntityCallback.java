// Stand-in for Fabric API's attack event: not the product, only what the mod and the game stand-in use.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public interface AttackEntityCallback {
    // The first listener that answers other than PASS decides; PASS lets the attack go on.
    Event<AttackEntityCallback> EVENT = new Event<>(ls -> (player, world, hand, entity, hitResult) -> {
        for (AttackEntityCallback l : ls) {
            InteractionResult result = l.interact(player, world, hand, entity, hitResult);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level world, InteractionHand hand, Entity entity,
                               EntityHitResult hitResult);
}
