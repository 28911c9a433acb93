// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.item.enchantment;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/** An enchantment, known by its id; shown by its name ("fire_aspect" as "Fire Aspect"). */
public final class Enchantment {
    private final String name;

    public Enchantment(Identifier id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        this.name = sb.toString();
    }

    @Override
    public String toString() { return name; }
}
