// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = get("air");
    public static final Block BARRIER = get("barrier");
    public static final Block BEDROCK = get("bedrock");
    public static final Block OBSIDIAN = get("obsidian");
    public static final Block WATER = get("water");
    public static final Block LADDER = get("ladder");

    private static Block get(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:" + id));
    }
}
