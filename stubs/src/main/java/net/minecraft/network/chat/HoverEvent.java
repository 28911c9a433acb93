// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.chat;

/** What hovering over a piece of chat shows. */
public sealed interface HoverEvent permits HoverEvent.ShowText {
    record ShowText(Component value) implements HoverEvent {}
}
