package de.melvario.pvptraining;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Koordinaten-Layout der Trainingsbereiche.
 *
 * <p>Alle Bereichskoordinaten leiten sich vom Index des {@link Kind}-Wertes
 * ab (0-3 eine Reihe, ab 4 die gegenüberliegende Reihe, Bewegung gesondert).</p>
 */
public final class Area {
    private Area() {}

    /** Fußboden-Niveau aller Bereiche. */
    public static final int FLOOR = 100;

    /** Höhe der durchgehenden Wand rund um alle Räume. */
    public static final int WALL_TOP = 140;

    /** Radius des zentralen Bereichsauswahl-Raums. */
    public static final int HUB_R = 26;

    /**
     * Non-movement kinds get x from their Kind index modulo 4, so Kind declaration order places
     * stations: index 0 → -270, 1 → -90, 2 → 90, 3 → 270, 180 blocks apart.
     */
    public static int cx(Kind kind) {
        if (kind == Kind.BEWEGUNG) return 0;
        int i = kind.ordinal();
        return -270 + 180 * (i % 4);
    }

    /**
     * Indices 0-3 share the row at z = -170 and all others the row at z = +170, so index 8 would
     * land on index 4's station.
     */
    public static int cz(Kind kind) {
        if (kind == Kind.BEWEGUNG) return 330;
        return kind.ordinal() < 4 ? -170 : 170;
    }

    /** Spawn im Bereichs-Lobby. */
    public static Vec3 lobby(Kind kind) {
        // The +0.5 centres the spawn on a block; the lobby sits 13 blocks behind the player start.
        return new Vec3(cx(kind) + 0.5, FLOOR + 1, cz(kind) - 27.5);
    }

    /** Kampf-Startpunkt des Spielers. */
    public static Vec3 arenaPlayer(Kind kind) {
        return new Vec3(cx(kind) + 0.5, FLOOR + 1, cz(kind) - 14.5);
    }

    /** Kampf-Startpunkt / Nachstellposition der Bots. */
    public static Vec3 arenaBot(Kind kind) {
        // Opposite the player start, so both fighters begin 29 blocks apart facing along z.
        return new Vec3(cx(kind) + 0.5, FLOOR + 1, cz(kind) + 14.5);
    }

    // Drill-Bereich neben der Arena
    public static int drillX(Kind kind) { return cx(kind) + 46; }
    public static Vec3 drillStart(Kind kind) { return new Vec3(drillX(kind) + 0.5, FLOOR + 1, cz(kind) - 17.5); }

    public static AABB arenaBox(Kind kind) {
        int x = cx(kind), z = cz(kind);
        // 41 blocks wide around the centre; the top at y 160 sits above WALL_TOP.
        return new AABB(x - 20, FLOOR - 2, z - 20, x + 21, 160, z + 21);
    }

    public static AABB drillBox(Kind kind) {
        int x = cx(kind), z = cz(kind);
        // Same depth as the arena, centred on drillX + 0.5 = x + 46.5.
        return new AABB(x + 26, FLOOR - 2, z - 20, x + 67, 160, z + 21);
    }

    /** Die ganze Station des Bereichs. */
    public static AABB wholeBox(Kind kind) {
        int x = cx(kind), z = cz(kind);
        if (kind == Kind.BEWEGUNG) {
            return new AABB(x - 90, 60, z - 40, x + 90, 180, z + 100);
        }
        // 96 blocks wide, so stations 180 apart never overlap, and kindAt can stop at the first
        // hit.
        return new AABB(x - 24, 60, z - 40, x + 72, WALL_TOP + 30, z + 24);
    }

    /** Welcher Bereich liegt an {@code pos}? (null = kein Bereichsgebiet) */
    public static Kind kindAt(Vec3 pos) {
        for (Kind kind : Kind.values()) {
            if (wholeBox(kind).contains(pos)) return kind;
        }
        return null;
    }

    /** Liegt {@code pos} innerhalb der Kampfarena des Bereichs? */
    public static boolean inArena(Kind kind, Vec3 pos) {
        return arenaBox(kind).contains(pos);
    }

    /** Liegt {@code pos} im zentralen Auswahl-Raum? */
    public static boolean inHub(Vec3 pos) {
        // Horizontal radius 30 around x = 0, z = 0 (30² = 900), with y strictly between 70 and
        // 160.
        return pos.x * pos.x + pos.z * pos.z < 900.0 && pos.y > FLOOR - 30 && pos.y < WALL_TOP + 20;
    }

    public static Vec3 hub() { return new Vec3(0.5, FLOOR + 1, 4.5); }

    // Start-Positionen im Bewegungs-Bereich
    public static Vec3 parkourStart() {
        int x = cx(Kind.BEWEGUNG), z = cz(Kind.BEWEGUNG);
        // Parkour and clutch start 60 blocks to either side of the bridge start.
        return new Vec3(x - 60 + 0.5, FLOOR + 1, z - 17.5);
    }
    public static Vec3 bridgeStart() {
        int x = cx(Kind.BEWEGUNG), z = cz(Kind.BEWEGUNG);
        return new Vec3(x + 0.5, FLOOR + 1, z - 18.5);
    }
    public static Vec3 clutchStart() {
        int x = cx(Kind.BEWEGUNG), z = cz(Kind.BEWEGUNG);
        return new Vec3(x + 60 + 0.5, FLOOR + 1, z - 17.5);
    }
}
