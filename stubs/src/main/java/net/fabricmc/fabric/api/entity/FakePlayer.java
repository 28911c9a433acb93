// Stand-in for Fabric API's fake player: not the product, only what the mod's self test uses.
package net.fabricmc.fabric.api.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

// A server player of a level that never joins the player list.
public class FakePlayer extends ServerPlayer {
    protected FakePlayer(ServerLevel level) {
        super(level, "FakePlayer", "en_us", false);
    }

    public static FakePlayer get(ServerLevel level) {
        return new FakePlayer(level);
    }
}
