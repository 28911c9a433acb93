// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft;

/** Chat colours and formats; the constant names are the game's colour names in upper case. */
public enum ChatFormatting {
    AQUA, BOLD, DARK_AQUA, DARK_GRAY, DARK_GREEN, DARK_PURPLE, DARK_RED, GOLD, GRAY, GREEN, LIGHT_PURPLE, RED, WHITE, YELLOW
}
