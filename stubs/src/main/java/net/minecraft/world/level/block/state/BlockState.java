// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block with its properties; one shared instance per block and property set. */
public class BlockState {
    private final Block block;
    private final String properties;

    public BlockState(Block block, String properties) {
        this.block = block;
        this.properties = properties;
    }

    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }

    /** Something to stand on: every block but air, water and ladders. */
    public boolean isSolid() { return !isAir() && !is(Blocks.WATER) && !is(Blocks.LADDER); }

    @Override public String toString() { return properties.isEmpty() ? block.toString() : block + "[" + properties + "]"; }
}
