/*
 * Defines the training kinds, each with a lowercase German id, a display title, a chat colour,
 * floor and wall block ids, and a combat flag. byId resolves typed input against the English ids
 * first, then the alias "movement", then the German ids, so words from either language reach the
 * same constant. ids lists the German ids for display.
 */
package de.melvario.pvptraining;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Trainingsarten mit Titel, Farbe und Arena-Bloecken.
 */
public enum Kind {
    SCHWERT("schwert", "Schwert", ChatFormatting.AQUA, "minecraft:polished_andesite", "minecraft:light_blue_stained_glass", true),
    MACE("mace", "Mace", ChatFormatting.GOLD, "minecraft:smooth_stone", "minecraft:orange_stained_glass", true),
    CRYSTAL("crystal", "Crystal", ChatFormatting.LIGHT_PURPLE, "minecraft:bedrock", "minecraft:crying_obsidian", true),
    AXT("axt", "Axt & Schild", ChatFormatting.RED, "minecraft:polished_blackstone_bricks", "minecraft:red_stained_glass", true),
    BOGEN("bogen", "Bogen & Armbrust", ChatFormatting.GREEN, "minecraft:moss_block", "minecraft:lime_stained_glass", true),
    SPEER("speer", "Speer", ChatFormatting.YELLOW, "minecraft:smooth_sandstone", "minecraft:yellow_stained_glass", true),
    UHC("uhc", "UHC & Rod", ChatFormatting.DARK_GREEN, "minecraft:grass_block", "minecraft:green_stained_glass", true),
    POT("pot", "Pot-PvP", ChatFormatting.DARK_PURPLE, "minecraft:purpur_block", "minecraft:magenta_stained_glass", true),
    /**
     * BEWEGUNG is the only constant whose combat flag is false.
     */
    BEWEGUNG("bewegung", "Parcours & Clutch", ChatFormatting.WHITE, "minecraft:white_concrete", "minecraft:white_stained_glass", false);

    public final String id;
    public final String title;
    public final ChatFormatting color;
    /** Block-IDs fuer Boden und Wand der Arena. */
    public final String floor;
    public final String wall;
    /**
     * True for every kind except BEWEGUNG.
     */
    public final boolean combat;

    Kind(String id, String title, ChatFormatting color, String floor, String wall, boolean combat) {
        this.id = id; this.title = title; this.color = color;
        this.floor = floor; this.wall = wall; this.combat = combat;
    }

    /** Englische ID der Trainingsart. */
    public String enId() {
        // Only five kinds get a distinct English word. MACE, CRYSTAL, UHC and POT fall to default
        // and return their id unchanged.
        return switch (this) {
            case SCHWERT -> "sword";
            case AXT -> "axe";
            case BOGEN -> "bow";
            case SPEER -> "spear";
            case BEWEGUNG -> "parkour";
            default -> id;
        };
    }

    /**
     * Lowercases with Locale.ROOT, so "SWORD" becomes "sword" and then SCHWERT whatever the server
     * locale. Returns null when nothing matches, and a null argument throws at toLowerCase.
     */
    public static Kind byId(String id) {
        String s = id.toLowerCase(Locale.ROOT);
        for (Kind k : values()) if (k.enId().equals(s)) return k;
        // "movement" is a further alias for BEWEGUNG, alongside "parkour" and "bewegung".
        if (s.equals("movement")) return BEWEGUNG;
        for (Kind k : values()) if (k.id.equals(s)) return k;
        return null;
    }

    /**
     * Joins the German ids in declaration order, e.g. "schwert, mace, crystal, ...". The isEmpty
     * check keeps a separator from appearing before the first entry.
     */
    public static String ids() {
        StringBuilder sb = new StringBuilder();
        for (Kind k : values()) {
            if (!sb.isEmpty()) sb.append(", ");
            sb.append(k.id);
        }
        return sb.toString();
    }
}
