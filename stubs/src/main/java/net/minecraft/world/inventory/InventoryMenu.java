// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.inventory;

/** The player's inventory screen; nothing to send without a client. */
public class InventoryMenu {
    public void broadcastChanges() {}
}
