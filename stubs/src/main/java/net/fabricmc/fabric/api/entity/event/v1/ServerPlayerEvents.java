// Stand-in for Fabric API's server player events: not the product, only what the mod and the game stand-in use.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    public static final Event<Leave> LEAVE = new Event<>(ls -> player -> {
        for (Leave l : ls) l.onLeave(player);
    });

    private ServerPlayerEvents() {
    }

    public interface Leave {
        void onLeave(ServerPlayer player);
    }
}
