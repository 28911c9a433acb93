// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server.level;

/** What the client told the server about itself: its game language ("de_de", "en_us"). */
public record ClientInformation(String language) {}
