// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A text with a style and appended parts. */
public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) withStyle(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** The console's form: the plain text, each clickable part followed by " (<command>)". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c);
        ClickEvent click = style.getClickEvent();
        if (click != null) {
            String command = switch (click) {
                case ClickEvent.RunCommand r -> r.command();
                case ClickEvent.SuggestCommand s -> s.command();
            };
            sb.append(" (").append(command).append(')');
        }
        return sb.toString();
    }
}
