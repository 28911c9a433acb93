// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.chat;

/** A piece of chat text. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text, including appended parts. */
    String getString();
}
