// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.commands.arguments.blocks;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Reads "id[key=value,...]" into the shared block state. */
public final class BlockStateParser {
    private BlockStateParser() {}

    public record BlockResult(BlockState blockState) {}

    /**
     * In this stub allowNbt is ignored, any id yields a block, and bad input throws
     * IllegalArgumentException, unlike Minecraft, which throws CommandSyntaxException and rejects
     * unknown ids and properties.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) {
        String s = input.trim();
        int open = s.indexOf('[');
        String id = open < 0 ? s : s.substring(0, open);
        Map<String, String> props = new TreeMap<>();
        if (open >= 0) {
            if (!s.endsWith("]")) throw new IllegalArgumentException("Unclosed properties: " + input);
            String inner = s.substring(open + 1, s.length() - 1).trim();
            if (!inner.isEmpty()) {
                for (String part : inner.split(",")) {
                    String[] kv = part.split("=", -1);
                    if (kv.length != 2 || kv[0].isBlank() || kv[1].isBlank())
                        throw new IllegalArgumentException("Bad property '" + part + "' in " + input);
                    props.put(kv[0].trim(), kv[1].trim());
                }
            }
        }
        if (id.isEmpty()) throw new IllegalArgumentException("No block id: " + input);
        Block block = ((Registry<Block>) lookup).getValue(Identifier.parse(id));
        StringBuilder key = new StringBuilder();
        props.forEach((k, v) -> key.append(key.isEmpty() ? "" : ",").append(k).append('=').append(v));
        return new BlockResult(block.stateWith(key.toString()));
    }
}
