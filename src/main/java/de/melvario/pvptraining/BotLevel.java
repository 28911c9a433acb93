/*
 * Defines the four bot difficulty levels, each carrying fixed tuning values passed to its
 * constructor, plus a movement speed derived from a bonus. byId resolves a level from either its
 * English or its own id.
 */
package de.melvario.pvptraining;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Schwierigkeitsstufen der Trainings-Bots. Jede Stufe steuert Reaktionszeit,
 * Trefferpräzision, CPS, Strafe, W-Tap, Krit-Anteil, Verbrauchsgegenstände und
 * die Bewegungsgeschwindigkeit des Bots.
 */
public enum BotLevel {
    // id, Titel, Farbe, Reaktion(Ticks), Trefferpräzision(0-1),
    // Cooldown-Faktor(schwach→länger), CPS, Strafe(0-1), W-Tap, Krit%, Können,
    // Totems, Heiltränke, Geschwindigkeits-Bonus
    LEICHT ("leicht",  "Leicht",  ChatFormatting.GREEN,     9, 0.55, 1.45, 5, 0.00, false, 0.00, 0.30, 0, 1, 0.08),
    /**
     * Declaration order matters: Fight indexes the win and loss counters by ordinal and offers the
     * constant after the current one as the next level, so reordering changes both.
     */
    MITTEL ("mittel",  "Mittel",  ChatFormatting.YELLOW,    6, 0.72, 1.18, 7, 0.45, false, 0.25, 0.55, 0, 2, 0.13),
    SCHWER ("schwer",  "Schwer",  ChatFormatting.RED,       3, 0.86, 1.02, 9, 0.80, true,  0.55, 0.80, 1, 4, 0.19),
    PROFI  ("profi",   "Profi",   ChatFormatting.DARK_RED,  1, 0.95, 1.00, 12, 1.00, true,  0.85, 0.95, 2, 6, 0.24);

    public final String id;
    public final String title;
    public final ChatFormatting color;
    public final int reaction;
    public final double accuracy;
    public final double cooldownFactor;
    public final int cps;
    public final double strafe;
    public final boolean wTap;
    public final double critChance;
    public final double skill;
    public final int totems;
    public final int heals;
    /** Endgeschwindigkeit des Bots (0.10 · (0.85 + Bonus)). */
    public final double speed;

    BotLevel(String id, String title, ChatFormatting color, int reaction, double accuracy,
             double cooldownFactor, int cps, double strafe, boolean wTap, double critChance,
             double skill, int totems, int heals, double speedBonus) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.reaction = reaction;
        this.accuracy = accuracy;
        this.cooldownFactor = cooldownFactor;
        this.cps = cps;
        this.strafe = strafe;
        this.wTap = wTap;
        this.critChance = critChance;
        this.skill = skill;
        this.totems = totems;
        this.heals = heals;
        // Speed is derived, not stored raw: LEICHT gives 0.10 · (0.85 + 0.08) = 0.093, PROFI gives
        // 0.10 · (0.85 + 0.24) = 0.109.
        this.speed = 0.10 * (0.85 + speedBonus);
    }

    /** Englische Stufen-Kennung. */
    public String enId() {
        // The switch has no default, so a new constant without its own case fails to compile.
        return switch (this) {
            case LEICHT  -> "easy";
            case MITTEL  -> "medium";
            case SCHWER  -> "hard";
            case PROFI   -> "pro";
        };
    }

    /**
     * Matching ignores case via Locale.ROOT, so the default locale cannot change the result.
     * English ids are tried before the own ids. An unknown id returns null, and a null id throws
     * NullPointerException at toLowerCase.
     */
    public static BotLevel byId(String id) {
        String q = id.toLowerCase(Locale.ROOT);
        for (BotLevel l : values()) if (l.enId().equals(q)) return l;
        for (BotLevel l : values()) if (l.id.equals(q)) return l;
        return null;
    }
}
