// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

import java.util.concurrent.CompletableFuture;

/** A player given by name; the name is looked up among the online players when the command reads it. */
public class EntityArgument implements ArgumentType<String> {
    private static final EntityArgument PLAYER = new EntityArgument();

    private EntityArgument() {}

    public static EntityArgument player() {
        return PLAYER;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerPlayer p = context.getSource().getServer().getPlayerList()
                .getPlayerByName(context.getArgument(name, String.class));
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }

    @Override
    public String parse(String word) {
        return word;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof CommandSourceStack s)) return builder.buildFuture();
        return SharedSuggestionProvider.suggest(
                s.getServer().getPlayerList().getPlayers().stream().map(ServerPlayer::getPlainTextName), builder);
    }
}
