// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.chat;

/** What clicking a piece of chat does. */
public sealed interface ClickEvent permits ClickEvent.RunCommand, ClickEvent.SuggestCommand {
    record RunCommand(String command) implements ClickEvent {}

    record SuggestCommand(String command) implements ClickEvent {}
}
