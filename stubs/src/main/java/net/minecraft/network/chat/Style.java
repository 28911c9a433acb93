// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour, boldness and click/hover events of a piece of chat (immutable). */
public final class Style {
    static final Style EMPTY = new Style(null, false, null, null);

    private final ChatFormatting color;
    private final boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, clickEvent, event);
    }

    ClickEvent getClickEvent() { return clickEvent; }

    /** BOLD makes it bold; any other formatting is a colour. */
    Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? new Style(color, true, clickEvent, hoverEvent) : withColor(format);
    }
}
