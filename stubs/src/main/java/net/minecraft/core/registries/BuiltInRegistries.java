// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** One Block per id, made when first asked for. */
    public static final Registry<Block> BLOCK =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.parse("block")), Block::new);
}
