/*
 * Builds and registers the whole /pvp Brigadier command tree, then makes English aliases of the
 * German literal nodes so both spellings reach the same executors. Each executor reads its word
 * arguments and resolves them through Kind, BotLevel or Drills lookups. It then hands the work to
 * Fight, Drills, Kits, MapBuilder or Stats, and formats the replies as chat components, many with
 * clickable buttons that run or suggest further /pvp commands. Suggestion providers choose German
 * or English ids per sender. Everything is static, and register must run once with the dispatcher
 * before any of it is reachable.
 */
package de.melvario.pvptraining;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Der gesamte {@code /pvp}-Befehlsbaum. Unterbefehle erscheinen in der Befehlsliste auf Deutsch
 *  und auf Englisch – beides funktioniert. Alle Listenansichten bieten anklickbare Aktionen. */
public final class PvpCommand {
    /**
     * All members are static, so the private constructor only prevents instances.
     */
    private PvpCommand() {}

    /** Sprache des Befehlsabsenders (für die Vorschläge in der Befehlsliste). */
    private static boolean de(CommandSourceStack s) {
        // Sources without a player, such as the console or a command block, get null here and so
        // count as German.
        ServerPlayer p = s.getPlayer();
        return p == null || Lang.german(p);
    }

    /**
     * Suggestions are only hints shown while typing. Whether a word is accepted is decided later
     * by kind() through Kind.byId, so the language is checked again for every suggested element.
     */
    private static final SuggestionProvider<CommandSourceStack> KINDS =
            (c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(Kind.values())
                    .map(k -> de(c.getSource()) ? k.id : k.enId()), b);

    /**
     * Same as KINDS but limited to kinds flagged combat. It is used for the bot and duel
     * arguments.
     */
    private static final SuggestionProvider<CommandSourceStack> COMBAT_KINDS =
            (c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(Kind.values()).filter(k -> k.combat)
                    .map(k -> de(c.getSource()) ? k.id : k.enId()), b);

    private static final SuggestionProvider<CommandSourceStack> LEVELS =
            (c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(BotLevel.values())
                    .map(l -> de(c.getSource()) ? l.id : l.enId()), b);

    /**
     * Lists every registered drill type, by German id or by the English id Drills.enId derives for
     * it.
     */
    private static final SuggestionProvider<CommandSourceStack> DRILLS =
            (c, b) -> SharedSuggestionProvider.suggest(Drills.TYPES.values().stream()
                    .map(t -> de(c.getSource()) ? t.id : Drills.enId(t)), b);

    /**
     * Drill ids are listed before kind ids, which matches top(): it tries a drill lookup first and
     * only then a kind lookup.
     */
    private static final SuggestionProvider<CommandSourceStack> TOP = (c, b) -> {
        boolean german = de(c.getSource());
        List<String> l = new ArrayList<>();
        for (Drills.Type t : Drills.TYPES.values()) l.add(german ? t.id : Drills.enId(t));
        for (Kind k : Kind.values()) l.add(german ? k.id : k.enId());
        return SharedSuggestionProvider.suggest(l, b);
    };

    /**
     * Only offers the three short forms. language() also accepts longer words, and buildMap only
     * checks for a "de" prefix.
     */
    private static final SuggestionProvider<CommandSourceStack> LANGS =
            (c, b) -> SharedSuggestionProvider.suggest(List.of("de", "en", "auto"), b);

    /** Registriert {@code to} unter {@code parent} als Alternative zu {@code from}. */
    private static void alias(CommandNode<CommandSourceStack> parent, String from, String to) {
        // Looks up the existing German child. A missing name throws at registration, so a typo in
        // the alias calls fails on startup rather than silently leaving out a command.
        CommandNode<CommandSourceStack> target = parent.getChild(from);
        if (target == null) throw new IllegalStateException("Kein Unterbefehl " + from);
        // The requirement is copied so the alias is restricted exactly like the original, for
        // example the operator-only map subtree.
        LiteralArgumentBuilder<CommandSourceStack> b = Commands.literal(to).requires(target.getRequirement());
        // Literals such as "kit" or "duell" have no executor of their own, only children, so
        // nothing is copied for them.
        if (target.getCommand() != null) b.executes(target.getCommand());
        // The same child node objects are attached, not copies, so arguments keep their names
        // ("art", "spieler") and the shared executors read them under either spelling. Children
        // added to the target after this call do not appear under the alias.
        for (CommandNode<CommandSourceStack> ch : target.getChildren()) b.then(ch);
        parent.addChild(b.build());
    }

    /** Baut die PvP-Trainingsmap in der Welt des Absenders neu auf. */
    private static int buildMap(CommandContext<CommandSourceStack> c, String lang) {
        // Any word starting with "de" (for example "de" or "deutsch") selects German, and every
        // other word, including "en" and "auto", passes false. Without the argument the world
        // setting is left alone.
        if (lang != null) Lang.setWorld(lang.toLowerCase(java.util.Locale.ROOT).startsWith("de"));
        ServerLevel l = c.getSource().getLevel();
        // The false flag sends the feedback only to the sender instead of also broadcasting it to
        // operators.
        c.getSource().sendSuccess(() -> Component.literal(
                "Baue die PvP-Trainingsmap … (das dauert ein paar Sekunden)").withStyle(ChatFormatting.YELLOW), false);
        // The build runs synchronously on this call, so the "done" message below is only sent
        // after buildAll has returned.
        MapBuilder.buildAll(l);
        c.getSource().sendSuccess(() -> Component.literal("Fertig! /pvp hub bringt dich zum Hub.")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    /** {@code /pvp sprache} – setzt Deutsch, Englisch oder sonst automatisch. */
    private static int language(CommandContext<CommandSourceStack> c, String which) throws CommandSyntaxException {
        // Non-player sources make this throw a CommandSyntaxException, which Brigadier reports as
        // a command error.
        ServerPlayer p = c.getSource().getPlayerOrException();
        // The match is exact and case-sensitive, and every unmatched word falls to the default.
        // "auto", a typo or "EN" all reset the player to automatic (null) instead of failing.
        switch (which) {
            case "de", "deutsch", "german" -> { Lang.set(p, true); Msg.good(p, "Sprache: Deutsch"); }
            case "en", "englisch", "english" -> { Lang.set(p, false); Msg.good(p, "Sprache: Englisch"); }
            default -> { Lang.set(p, null); Msg.good(p, "Sprache: automatisch (wie dein Spiel)"); }
        }
        return 1;
    }

    /**
     * Registers the German tree first and then adds the English aliases, which need the finished
     * root node to copy from.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        LiteralCommandNode<CommandSourceStack> root = d.register(Commands.literal("pvp")
                .executes(c -> help(c, null))

                .then(Commands.literal("hilfe").executes(c -> help(c, null))
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> help(c, kind(c, "art")))))

                .then(Commands.literal("kit")
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    // kind() has already sent the failure message when it returns
                                    // null, so the executor only reports 0.
                                    Kind k = kind(c, "art");
                                    if (k == null) return 0;
                                    Kits.give(c.getSource().getPlayerOrException(), k);
                                    return 1;
                                })))

                .then(Commands.literal("bot")
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(COMBAT_KINDS)
                                .then(Commands.argument("stufe", StringArgumentType.word()).suggests(LEVELS)
                                        .executes(c -> {
                                            Kind k = kind(c, "art");
                                            // The level is parsed before the kind check, but an
                                            // unknown kind returns first, so only the kind error
                                            // is shown when both words are wrong.
                                            BotLevel l = BotLevel.byId(StringArgumentType.getString(c, "stufe"));
                                            if (k == null) return 0;
                                            if (l == null) {
                                                c.getSource().sendFailure(Component.literal(
                                                        "Stufen: leicht, mittel, schwer, profi"));
                                                return 0;
                                            }
                                            Fight.startBot(c.getSource().getPlayerOrException(), k, l);
                                            return 1;
                                        }))))

                .then(Commands.literal("stopp").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // Whether anything was running has to be read before the two stop calls,
                    // because they end the fight and drill this check looks at.
                    boolean any = Fight.inFight(p) || Drills.running(p) != null;
                    // Both stops run unconditionally with true. The hub and gehe commands pass
                    // false to the same methods.
                    Fight.stop(p, true);
                    Drills.stop(p, true);
                    if (!any) Msg.info(p, "Es läuft gerade nichts.");
                    return 1;
                }))

                .then(Commands.literal("reset")
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    Kind k = kind(c, "art");
                                    if (k == null) return 0;
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    // The movement area only clears its bridge and clutch
                                    // structures, and this is allowed during a fight. Every other
                                    // kind is refused while the player is in a fight.
                                    if (k == Kind.BEWEGUNG) {
                                        MapBuilder.clearBridge(p.level());
                                        MapBuilder.clearClutch(p.level());
                                    } else {
                                        if (Fight.inFight(p)) {
                                            Msg.bad(p, "Während eines Kampfes geht das nicht.");
                                            return 0;
                                        }
                                        MapBuilder.resetArena(p.level(), k);
                                    }
                                    Msg.good(p, k.title + ": Arena geleert.");
                                    return 1;
                                })))

                .then(Commands.literal("drill").executes(PvpCommand::listDrills)
                        .then(Commands.argument("id", StringArgumentType.word()).suggests(DRILLS)
                                .executes(c -> {
                                    // A drill id is accepted in either language only as far as
                                    // Drills.byId resolves it. An unknown id gets a failure
                                    // message pointing to the list.
                                    Drills.Type t = Drills.byId(StringArgumentType.getString(c, "id"));
                                    if (t == null) {
                                        c.getSource().sendFailure(Component.literal(
                                                "Unbekannter Drill. /pvp drill zeigt alle."));
                                        return 0;
                                    }
                                    Drills.start(c.getSource().getPlayerOrException(), t);
                                    return 1;
                                })))

                .then(Commands.literal("stats")
                        .executes(c -> stats(c, null, c.getSource().getPlayerOrException()))
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> stats(c, kind(c, "art"), c.getSource().getPlayerOrException()))
                                .then(Commands.argument("spieler", EntityArgument.player())
                                        .executes(c -> stats(c, kind(c, "art"),
                                                EntityArgument.getPlayer(c, "spieler"))))))

                .then(Commands.literal("verlauf").executes(c -> history(c, null))
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> history(c, kind(c, "art")))))

                .then(Commands.literal("top").executes(c -> top(c, null))
                        .then(Commands.argument("was", StringArgumentType.word()).suggests(TOP)
                                .executes(c -> top(c, StringArgumentType.getString(c, "was")))))

                .then(Commands.literal("hub").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // A running fight and drill are ended with false before the teleport, so the
                    // player does not leave an activity running behind.
                    Fight.stop(p, false);
                    Drills.stop(p, false);
                    Vec3 h = Area.hub();
                    // The empty relative-flag set makes all three coordinates absolute, and the
                    // player faces yaw 180 with pitch 0 on arrival.
                    p.teleportTo(p.level(), h.x, h.y, h.z, java.util.Set.of(), 180, 0, true);
                    return 1;
                }))

                .then(Commands.literal("gehe")
                        .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                .executes(c -> {
                                    Kind k = kind(c, "art");
                                    if (k == null) return 0;
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    Fight.stop(p, false);
                                    Drills.stop(p, false);
                                    Vec3 v = Area.lobby(k);
                                    // Same as hub, but the target is the lobby of the chosen kind
                                    // and the player faces yaw 0.
                                    p.teleportTo(p.level(), v.x, v.y, v.z, java.util.Set.of(), 0, 0, true);
                                    return 1;
                                })))

                .then(Commands.literal("duell")
                        .then(Commands.literal("annehmen").executes(c -> {
                            Fight.accept(c.getSource().getPlayerOrException());
                            return 1;
                        }))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .executes(c -> duel(c, null))
                                .then(Commands.argument("art", StringArgumentType.word()).suggests(COMBAT_KINDS)
                                        .executes(c -> duel(c, kind(c, "art"))))))

                .then(Commands.literal("kurs")
                        .then(Commands.argument("strecke", StringArgumentType.word())
                                .then(Commands.argument("aktion", StringArgumentType.word())
                                        .executes(c -> course(c, 0))
                                        .then(Commands.argument("n", IntegerArgumentType.integer(0, 99))
                                                .executes(c -> course(c, IntegerArgumentType.getInteger(c, "n")))))))

                // Admin-Bereich nur für Spielleiter/Operatoren.
                .then(Commands.literal("map").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("bauen").executes(c -> buildMap(c, null))
                                .then(Commands.argument("sprache", StringArgumentType.word()).suggests(LANGS)
                                        .executes(c -> buildMap(c, StringArgumentType.getString(c, "sprache")))))
                        .then(Commands.literal("bereich")
                                .then(Commands.argument("art", StringArgumentType.word()).suggests(KINDS)
                                        .executes(c -> {
                                            Kind k = kind(c, "art");
                                            if (k == null) return 0;
                                            // The movement area has its own builder, and every
                                            // other kind goes through the generic area builder.
                                            if (k == Kind.BEWEGUNG) MapBuilder.buildMovement(c.getSource().getLevel());
                                            else MapBuilder.buildArea(c.getSource().getLevel(), k);
                                            c.getSource().sendSuccess(() -> Component.literal(k.title + " neu gebaut."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("hub").executes(c -> {
                            MapBuilder.buildHub(c.getSource().getLevel());
                            c.getSource().sendSuccess(() -> Component.literal("Hub neu gebaut."), false);
                            return 1;
                        })))
                .then(Commands.literal("sprache")
                        .then(Commands.argument("sprache", StringArgumentType.word()).suggests(LANGS)
                                .executes(c -> language(c, StringArgumentType.getString(c, "sprache"))))));

        // Englische Unterbefehle hinzufügen (teilen sich Requirements und Ausführer).
        alias(root, "hilfe", "help");
        alias(root, "gehe", "go");
        alias(root, "stopp", "stop");
        alias(root, "verlauf", "history");
        alias(root, "sprache", "language");
        // "annehmen" is aliased under duell before duell itself is aliased. alias copies the child
        // list at call time, so reversing these two lines would leave "/pvp duel accept" missing.
        CommandNode<CommandSourceStack> duel = root.getChild("duell");
        alias(duel, "annehmen", "accept");
        alias(root, "duell", "duel");

        // Admin-Kinder ebenfalls auf Englisch.
        CommandNode<CommandSourceStack> map = root.getChild("map");
        alias(map, "bauen", "build");
        alias(map, "bereich", "area");

        // und noch "course" als Alternative zu "kurs".
        alias(root, "kurs", "course");
    }

    /**
     * Parses a kind word through Kind.byId. On an unknown word it sends a failure listing the
     * valid ids and returns null. Help, stats and history treat null as "no kind", so "/pvp stats
     * xyz" shows the error and then the full overview.
     */
    private static Kind kind(CommandContext<CommandSourceStack> c, String arg) {
        String s = StringArgumentType.getString(c, arg);
        Kind k = Kind.byId(s);
        if (k == null) c.getSource().sendFailure(Component.literal(
                "Unbekannte Kampfart. Möglich: " + Kind.ids()));
        return k;
    }

    /**
     * When no kind is given, it uses the kind of the area at the challenger's position. If that
     * area is not a combat kind, or there is none, it falls back to SCHWERT. For example, standing
     * in the movement area gives a sword duel.
     */
    private static int duel(CommandContext<CommandSourceStack> c, Kind k) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        ServerPlayer o = EntityArgument.getPlayer(c, "spieler");
        if (k == null) {
            k = Area.kindAt(p.position());
            if (k == null || !k.combat) k = Kind.SCHWERT;
        }
        Fight.challenge(p, o, k);
        return 1;
    }

    /**
     * Track and action are passed on as raw strings. Checking them is left to Drills.course.
     */
    private static int course(CommandContext<CommandSourceStack> c, int n) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Drills.course(p, StringArgumentType.getString(c, "strecke"),
                StringArgumentType.getString(c, "aktion"), n);
        return 1;
    }

    // ===== Hilfe ==============================================================

    private static int help(CommandContext<CommandSourceStack> c, Kind k) {
        // Without a kind it lists the command syntax plus one button per area. With a kind it
        // prints that kind's tips and a start button for each of its drills.
        CommandSourceStack s = c.getSource();
        if (k == null) {
            s.sendSuccess(() -> Component.literal("=== PvP-Training ===")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            line(s, "/pvp hub", "zurück zum Hub");
            line(s, "/pvp gehe <art>", "zu einem Bereich: " + Kind.ids());
            line(s, "/pvp kit <art>", "Kit der Kampfart holen");
            line(s, "/pvp bot <art> <stufe>", "Kampf gegen Bot (leicht, mittel, schwer, profi)");
            line(s, "/pvp drill [id]", "Drill starten (ohne id: Liste)");
            line(s, "/pvp stats [art]", "deine Statistik");
            line(s, "/pvp verlauf [art]", "letzte Runden und Trend");
            line(s, "/pvp top [art|drill]", "Bestenliste");
            line(s, "/pvp duell <spieler> [art]", "Freund herausfordern");
            line(s, "/pvp stopp", "Kampf/Drill beenden");
            line(s, "/pvp sprache <de|en|auto>", "Sprache wählen (de, en, auto)");
            MutableComponent row = Component.literal("Bereiche: ").withStyle(ChatFormatting.GRAY);
            for (Kind x : Kind.values()) {
                // The buttons always use the German id, which works for every player because the
                // German literal "gehe" is always registered.
                row.append(Msg.button(x.title, "/pvp gehe " + x.id, x.color,
                        "Zum Bereich " + x.title)).append(Component.literal(" "));
            }
            s.sendSuccess(() -> row, false);
            return 1;
        }
        s.sendSuccess(() -> Component.literal("=== " + k.title + " ===")
                .withStyle(k.color, ChatFormatting.BOLD), false);
        for (String t : tips(k)) {
            // Each loop variable is effectively final, so the lambda captures the current tip.
            s.sendSuccess(() -> Component.literal("• " + t).withStyle(ChatFormatting.GRAY), false);
        }
        for (Drills.Type t : Drills.of(k)) {
            s.sendSuccess(() -> Component.literal("")
                    .append(Msg.button(t.name, "/pvp drill " + t.id, ChatFormatting.GOLD, "Starten"))
                    .append(Component.literal(" " + t.desc).withStyle(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    /**
     * A click puts the command into the chat box instead of running it. The regex cuts from the
     * first space followed by < or [ to the end and leaves one trailing space. For example, "/pvp
     * gehe <art>" becomes "/pvp gehe " and "/pvp top [art|drill]" becomes "/pvp top ", while "/pvp
     * hub" stays unchanged.
     */
    private static void line(CommandSourceStack s, String cmd, String what) {
        s.sendSuccess(() -> Component.literal(cmd)
                .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent.SuggestCommand(cmd.replaceAll(" [<\\[].*", " "))))
                .append(Component.literal(" – " + what).withStyle(ChatFormatting.GRAY)), false);
    }

    /** Kurze Trainings-Texte je Kampfart. */
    static List<String> tips(Kind k) {
        // The switch expression has no default, so it must cover every Kind constant. Adding a
        // constant without a case here stops the code from compiling.
        return switch (k) {
            case SCHWERT -> List.of(
                    "Schlag erst bei vollem Cooldown (Anzeige unter dem Fadenkreuz).",
                    "Krit: springen und im Fallen schlagen – dabei nicht sprinten.",
                    "W-Tap: nach dem Treffer kurz W loslassen, dann wieder sprinten = mehr Rückstoß, Combo bleibt.",
                    "Strafing: seitlich (A/D) bewegen, damit der Gegner schlechter trifft.");
            case MACE -> List.of(
                    "Mace-Schaden wächst mit der Fallhöhe: +4 je Block für die ersten 3, dann +2, ab 8 Blöcken +1.",
                    "Windladung unter die Füße werfen = hochschießen, im Fallen zuschlagen.",
                    "Dichte erhöht den Fallbonus, Bresche ignoriert Rüstung, Windstoß schleudert dich nach dem Treffer wieder hoch.",
                    "Federfall-Stiefel helfen beim Landen.");
            case CRYSTAL -> List.of(
                    "Obsidian setzen, Kristall drauf, sofort linksklicken.",
                    "Seelenanker: setzen, mit Glowstone laden, nochmal rechtsklicken – explodiert in der Oberwelt.",
                    "Totem in der Zweithand: nach jedem Auslösen sofort ein neues (Taste F oder Inventar).",
                    "Hotbar sortieren: Schwert, Obsidian, Kristall, Anker, Glowstone, Apfel, Perle, Totem.");
            case AXT -> List.of(
                    "Rechtsklick mit Schild = blocken (vorne). Wirkt erst nach kurzer Verzögerung.",
                    "Axt-Treffer auf einen geblockten Schild schaltet ihn 5 Sekunden ab.",
                    "Schnell wechseln: Axt zum Brechen, Schwert zum Nachsetzen.");
            case BOGEN -> List.of(
                    "Voll spannen (1 s) – erst dann fliegt der Pfeil weit und gerade.",
                    "Bei Bewegung vorhalten: Ziel läuft weiter, während der Pfeil fliegt.",
                    "Armbrust mit Feuerwerk: Flächenschaden, gut gegen Gruppen.",
                    "Je weiter, desto höher zielen (Pfeile fallen).");
            case SPEER -> List.of(
                    "Der Speer hat mehr Reichweite als das Schwert – Abstand halten und stechen.",
                    "Anlauf-Stoß: Rechtsklick halten und auf das Ziel zurennen – Schaden hängt von der Geschwindigkeit ab.",
                    "Ausfallschritt (Lunge) bringt dich beim Stich nach vorne.");
            case UHC -> List.of(
                    "Angel: trifft = Gegner zuckt und verliert den Sprint – sofort hinterher.",
                    "Wassereimer kurz vor dem Boden setzen = kein Fallschaden.",
                    "Blöcke zwischen dich und den Gegner bauen, dann Goldapfel essen.",
                    "Lava nur aus sicherem Abstand.");
            case POT -> List.of(
                    "Heiltrank nach unten werfen (Blick auf die Füße), am besten beim Rückzug.",
                    "Nicht bei fast vollem Leben heilen – das verschwendet Tränke.",
                    "Tempo- und Stärke-Trank vor dem Kampf trinken.");
            case BEWEGUNG -> List.of(
                    "Sprint-Sprung: Sprinten + Springen = 4 Blöcke weit.",
                    "Bridging: rückwärts an der Kante schleichen und Blöcke unter dich setzen.",
                    "Clutch: Wasser, Schleim, Leiter, Spinnennetz oder Windladung kurz vor dem Boden.");
        };
    }

    // ===== Drill-Liste ========================================================

    private static int listDrills(CommandContext<CommandSourceStack> c) {
        // Prints one row per kind in enum order. A kind without drills still gets a row that shows
        // only its title, and each button's hover text is the drill description.
        CommandSourceStack s = c.getSource();
        s.sendSuccess(() -> Component.literal("=== Drills ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        for (Kind k : Kind.values()) {
            MutableComponent row = Component.literal(k.title + ": ").withStyle(k.color);
            for (Drills.Type t : Drills.of(k)) {
                row.append(Msg.button(t.name, "/pvp drill " + t.id, ChatFormatting.GOLD, t.desc))
                        .append(Component.literal(" "));
            }
            s.sendSuccess(() -> row, false);
        }
        return 1;
    }

    // ===== Statistik ==========================================================

    private static final java.util.Map<String, String> EXTRA_NAMES = java.util.Map.ofEntries(
            java.util.Map.entry("schild_gebrochen", "Schilde gebrochen"),
            java.util.Map.entry("totems", "Totems im Drill"),
            java.util.Map.entry("totems_ausgeloest", "Totems ausgelöst"),
            java.util.Map.entry("kristalle", "Kristalle gezündet"),
            java.util.Map.entry("smashes", "Mace-Smashes"),
            java.util.Map.entry("pfeiltreffer", "Pfeiltreffer"),
            java.util.Map.entry("clutches", "Clutches"),
            java.util.Map.entry("heiltraenke", "Heilungen"),
            java.util.Map.entry("drill_krits", "Krits im Drill"),
            java.util.Map.entry("duell_siege", "Duell-Siege"),
            java.util.Map.entry("duell_niederlagen", "Duell-Niederlagen"),
            java.util.Map.entry("drills", "Drills gespielt"));

    /**
     * With k null it shows one summary row per kind that has recorded stats. ps.kinds returns null
     * for kinds never played, and those rows are skipped. With a kind it shows the detail view
     * from ps.of(k) for that kind.
     */
    private static int stats(CommandContext<CommandSourceStack> c, Kind k, ServerPlayer who) {
        CommandSourceStack s = c.getSource();
        Stats.PlayerStats ps = Stats.get(who.getUUID(), who.getPlainTextName());
        if (k == null) {
            s.sendSuccess(() -> Component.literal("=== Statistik von " + who.getPlainTextName() + " ===")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            boolean any = false;
            for (Kind x : Kind.values()) {
                Stats.KindStats ks = ps.kinds.get(x.id);
                if (ks == null) continue;
                any = true;
                // Wins and losses are summed over all bot levels. For example, wins {2,1,0,0} and
                // losses {1,0,0,0} show "Siege 3/4".
                int w = Arrays.stream(ks.wins).sum(), l = Arrays.stream(ks.losses).sum();
                MutableComponent row = Component.literal(x.title + ": ").withStyle(x.color)
                        .append(Component.literal("Quote " + Msg.pct(ks.accuracy())
                                + " · Combo " + ks.longestCombo + " · Siege " + w + "/" + (w + l) + " ")
                                .withStyle(ChatFormatting.WHITE))
                        .append(Msg.button("Details", "/pvp stats " + x.id, ChatFormatting.AQUA,
                                "Details zu " + x.title));
                s.sendSuccess(() -> row, false);
            }
            if (!any) s.sendSuccess(() -> Component.literal(
                    "Noch keine Daten – geh in einen Bereich und kämpf oder spiel einen Drill!")
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        Stats.KindStats ks = ps.of(k);
        s.sendSuccess(() -> Component.literal("=== " + k.title + " – " + who.getPlainTextName() + " ===")
                .withStyle(k.color, ChatFormatting.BOLD), false);
        gray(s, "Trefferquote ", Msg.pct(ks.accuracy()) + " (" + ks.hits + "/" + ks.swings + ")",
                "  ·  Krits ", String.valueOf(ks.crits), "  ·  Max. CPS ", String.valueOf((int) ks.bestCps));
        gray(s, "Längste Combo ", String.valueOf(ks.longestCombo),
                "  ·  Ø Combo ", Msg.f1(ks.avgCombo()), "  ·  Combos ", String.valueOf(ks.combosCount));
        gray(s, "Schaden ", Msg.f1(ks.damageDealt) + " ausgeteilt / " + Msg.f1(ks.damageTaken) + " eingesteckt");
        if (k.combat) {
            StringBuilder sb = new StringBuilder();
            for (BotLevel l : BotLevel.values()) {
                if (!sb.isEmpty()) sb.append("  ·  ");
                // The wins and losses arrays are indexed by BotLevel ordinal, so they need one
                // slot per level in enum order.
                sb.append(l.title).append(" ").append(ks.wins[l.ordinal()]).append(":")
                        .append(ks.losses[l.ordinal()]);
            }
            gray(s, "Bots (Sieg:Niederlage) ", sb.toString());
        }
        // The guard keeps the average from dividing by a zero count when no reaction times were
        // recorded.
        if (ks.reactionCount > 0) {
            gray(s, "Reaktion ", "Ø " + ks.reactionSumMs / ks.reactionCount + " ms",
                    "  ·  beste ", ks.reactionBestMs + " ms");
        }
        if (!ks.extra.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Entries appear in the iteration order of ks.extra, joined with the same separator as
            // the other lines.
            for (var e : ks.extra.entrySet()) {
                if (!sb.isEmpty()) sb.append("  ·  ");
                sb.append(EXTRA_NAMES.getOrDefault(e.getKey(), e.getKey())).append(" ").append(e.getValue());
            }
            // An empty label at an even index makes the whole joined string fall on the odd, white
            // index.
            gray(s, "", sb.toString());
        }
        for (Drills.Type t : Drills.of(k)) {
            // Best values are keyed by drill id. Drills never played show a dash instead of a
            // formatted score.
            Double b = ps.best.get(t.id);
            gray(s, "Bestwert " + t.name + ": ", b == null ? "–" : t.format(b));
        }
        MutableComponent row = Component.literal("")
                .append(Msg.button("Verlauf", "/pvp verlauf " + k.id, ChatFormatting.AQUA, "Letzte Runden"))
                .append(Component.literal(" "))
                .append(Msg.button("Bestenliste", "/pvp top " + k.id, ChatFormatting.GOLD, "Rekorde"));
        s.sendSuccess(() -> row, false);
        return 1;
    }

    /**
     * Parts alternate in colour by position: even indexes are gray labels and odd indexes are
     * white values. For example, ("Krits ", "5") gives a gray label followed by a white 5, and all
     * parts end up on one chat line.
     */
    private static void gray(CommandSourceStack s, String... parts) {
        MutableComponent m = Component.literal("");
        for (int i = 0; i < parts.length; i++) {
            m.append(Component.literal(parts[i])
                    .withStyle(i % 2 == 0 ? ChatFormatting.GRAY : ChatFormatting.WHITE));
        }
        s.sendSuccess(() -> m, false);
    }

    // ===== Verlauf ============================================================

    private static int history(CommandContext<CommandSourceStack> c, Kind k) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        CommandSourceStack s = c.getSource();
        Stats.PlayerStats ps = Stats.get(p.getUUID(), p.getPlainTextName());
        List<Stats.Round> list = new ArrayList<>();
        // With k null every round is kept. Otherwise only rounds whose stored kind string equals
        // the kind's German id are kept.
        for (Stats.Round r : ps.history) if (k == null || r.kind.equals(k.id)) list.add(r);
        s.sendSuccess(() -> Component.literal("=== Verlauf" + (k == null ? "" : " " + k.title) + " ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        if (list.isEmpty()) {
            s.sendSuccess(() -> Component.literal("Noch keine Runden gespielt.")
                    .withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        // Only the last ten entries of the filtered list are shown. With 23 rounds, from is 13 and
        // indexes 13 to 22 are printed.
        int from = Math.max(0, list.size() - 10);
        for (int i = from; i < list.size(); i++) {
            Stats.Round r = list.get(i);
            // A round whose stored kind no longer resolves still prints, using its raw kind string
            // in white.
            Kind rk = Kind.byId(r.kind);
            // Type labels: "bot_schwer" becomes "Bot Schwer", while "drill_" followed by a known
            // drill id becomes that drill's name and an unknown one stays raw. Anything else is
            // treated as a duel.
            String type = r.type.startsWith("bot_") ? "Bot " + cap(r.type.substring(4))
                    : r.type.startsWith("drill_")
                    ? (Drills.TYPES.containsKey(r.type.substring(6))
                            ? Drills.TYPES.get(r.type.substring(6)).name : r.type) : "Duell";
            MutableComponent m = Component.literal(r.when + "  ").withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal((rk == null ? r.kind : rk.title) + " · " + type + ": ")
                            .withStyle(rk == null ? ChatFormatting.WHITE : rk.color))
                    .append(Component.literal(r.result).withStyle(
                            r.result.equals("Niederlage") || r.result.equals("abgebrochen")
                                    ? ChatFormatting.RED : ChatFormatting.GREEN))
                    .append(Component.literal(r.accuracy > 0 ? "  (" + Msg.pct(r.accuracy)
                            + ", Combo " + r.bestCombo + ")" : "").withStyle(ChatFormatting.GRAY));
            s.sendSuccess(() -> m, false);
        }
        // Trend: die letzten (höchstens 5) Runden mit Trefferquote gegen ebenso viele davor.
        List<Stats.Round> withAcc = list.stream().filter(r -> r.accuracy > 0).toList();
        // It needs at least six such rounds, so half is at least 3 and neither sublist is ever
        // empty.
        if (withAcc.size() >= 6) {
            // For example, n = 7 gives half = 3 and compares indexes 4 to 6 against 1 to 3. n = 14
            // gives half = 5 and compares 9 to 13 against 4 to 8.
            int n = withAcc.size(), half = Math.min(5, n / 2);
            double a = withAcc.subList(n - half, n).stream().mapToDouble(r -> r.accuracy).average().orElse(0);
            double b = withAcc.subList(n - 2 * half, n - half).stream().mapToDouble(r -> r.accuracy).average().orElse(0);
            // Multiplying by 100 turns the difference of the averages into percentage points. For
            // example, 0.62 against 0.55 gives 7.0, which shows a green up arrow.
            double diff = (a - b) * 100;
            // Changes within one point either way count as flat and show a yellow arrow.
            String arrow = diff > 1 ? "↑" : diff < -1 ? "↓" : "→";
            ChatFormatting col = diff > 1 ? ChatFormatting.GREEN : diff < -1 ? ChatFormatting.RED : ChatFormatting.YELLOW;
            s.sendSuccess(() -> Component.literal("Trend Trefferquote: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(arrow + " " + Msg.f1(Math.abs(diff))
                            + " Prozentpunkte (letzte " + half + " Runden)").withStyle(col)), false);
        }
        return 1;
    }

    /**
     * Uppercases only the first character, and an empty string is returned as is.
     */
    private static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ===== Bestenliste ========================================================

    private static int top(CommandContext<CommandSourceStack> c, String what) {
        // Resolves what to a list of drill types. No argument means all drills. A drill id is
        // tried before a kind id, a kind means all of its drills, and anything else fails.
        CommandSourceStack s = c.getSource();
        List<Drills.Type> types = new ArrayList<>();
        if (what == null) types.addAll(Drills.TYPES.values());
        else if (Drills.byId(what) != null) types.add(Drills.byId(what));
        else {
            Kind k = Kind.byId(what);
            if (k == null) {
                s.sendFailure(Component.literal("Unbekannt: " + what));
                return 0;
            }
            // A kind without drills passes the check but prints only the heading.
            types.addAll(Drills.of(k));
        }
        s.sendSuccess(() -> Component.literal("=== Bestenliste ===")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        for (Drills.Type t : types) {
            // When a single drill type is listed, including a kind that has just one drill, the
            // top ten are shown. Otherwise each line is limited to the top three.
            List<Stats.Entry> top = Stats.top(t.id, t.higherBetter, types.size() == 1 ? 10 : 3);
            MutableComponent m = Component.literal(t.kind.title + " – " + t.name + ": ").withStyle(t.kind.color);
            if (top.isEmpty()) m.append(Component.literal("noch keine Einträge").withStyle(ChatFormatting.DARK_GRAY));
            for (int i = 0; i < top.size(); i++) {
                m.append(Component.literal((i > 0 ? "  " : "") + (i + 1) + ". " + top.get(i).name()
                        + " " + t.format(top.get(i).score()))
                        .withStyle(i == 0 ? ChatFormatting.GOLD : ChatFormatting.WHITE));
            }
            s.sendSuccess(() -> m, false);
        }
        return 1;
    }
}
