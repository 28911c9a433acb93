// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** The name of a tag, a named set of entries (e.g. #minecraft:axes); the entries know their tags. */
public record TagKey<T>(Identifier location) {}
