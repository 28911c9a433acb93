// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** A block type; its states are shared, one per property set. */
public class Block {
    private final Identifier id;
    private final Map<String, BlockState> states = new HashMap<>();

    public Block(Identifier id) { this.id = id; }

    public BlockState defaultBlockState() { return stateWith(""); }

    /** The one shared state for these properties ("key=value,..." sorted by key, "" for none). */
    public synchronized BlockState stateWith(String properties) {
        return states.computeIfAbsent(properties, p -> new BlockState(this, p));
    }

    @Override public String toString() { return id.toString(); }
}
