/*
 * Builds and resets a Minecraft PvP training world by writing blocks straight into a ServerLevel
 * and by running server commands for gamerules, forceloading, command blocks, pressure plates and
 * text displays. buildAll sets the world rules, builds the round hub, builds one area per Kind
 * (BEWEGUNG goes to buildMovement, every other kind to buildArea), sets the spawn and fills the
 * leaderboards. Each builder forceloads its region, kills the old labels there, places blocks and
 * removes the forceload at the end. The reset methods clear entities and blocks above a field's
 * floor and repaint it. updateBoards rewrites the two board displays that buildHub summons,
 * finding them by tag.
 */
package de.melvario.pvptraining;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class MapBuilder {

    /**
     * Y of the floor layer. Every height in the builders is given relative to it.
     */
    private static final int GROUND_Y = Area.FLOOR;
    /**
     * Vanilla flag 2 sends each change to clients without the neighbour-update flag (1), so placed
     * blocks don't update adjacent blocks.
     */
    private static final int FLAGS = 2;

    private MapBuilder() {}

    // ------------------------------------------------------------ primitives

    private static final Map<String, BlockState> CACHE = new HashMap<>();

    /**
     * Ids are resolved once and kept in CACHE. A failed parse is therefore logged only once, and
     * its fallback state is cached for that id.
     */
    private static BlockState st(String id) {
        // Ids with a property part go through the command block-state parser. Plain ids are looked
        // up in the block registry, and the block's default state is used.
        return CACHE.computeIfAbsent(id, s -> {
            if (s.contains("[")) {
                try {
                    return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, s, false).blockState();
                } catch (Exception e) {
                    PvpTraining.LOGGER.warn("Blockzustand unbekannt: {}", s);
                    // On a parse failure the property part is dropped, so
                    // "minecraft:x[type=double]" falls back to the default state of "minecraft:x".
                    s = s.substring(0, s.indexOf('['));
                }
            }
            Block b = BuiltInRegistries.BLOCK.getValue(Identifier.parse(s));
            return b.defaultBlockState();
        });
    }

    /**
     * Every single-block write goes through here with the shared FLAGS value.
     */
    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        level.setBlock(new BlockPos(x, y, z), state, FLAGS);
    }

    /**
     * Fills the inclusive box between two corners given in any order. For example, (0,0,0) to
     * (2,0,1) covers 3×1×2 = 6 blocks.
     */
    private static void fill(ServerLevel level, int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        var p = new BlockPos.MutableBlockPos();
        // Min/max per axis let callers pass the corners the wrong way round without the loop
        // running zero times.
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    p.set(x, y, z);
                    // Block states are shared instances, so the identity check skips cells that
                    // already hold the target state and avoids a redundant write.
                    if (level.getBlockState(p) != state) level.setBlock(p, state, FLAGS);
                }
    }

    /**
     * Draws only the four vertical faces of the rectangle between y1 and y2, leaving the inside
     * untouched. For x from cx-21 to cx+21, each side is 43 blocks long.
     */
    private static void ring(ServerLevel level, int x1, int z1, int x2, int z2, int y1, int y2, BlockState state) {
        // The corner columns are covered by two faces each; the second write is skipped by fill's
        // equality check.
        fill(level, x1, y1, z1, x2, y2, z1, state);
        fill(level, x1, y1, z2, x2, y2, z2, state);
        fill(level, x1, y1, z1, x1, y2, z2, state);
        fill(level, x2, y1, z1, x2, y2, z2, state);
    }

    private static void cmd(MinecraftServer server, String command) {
        // Every command the builders issue goes through here, so they all share Msg.run's
        // handling.
        Msg.run(server, command);
    }

    /** Knopf am Kommandoblock. */
    private static void button(MinecraftServer server, int x, int y, int z, String command, String label, String color, String desc) {
        // The command block sits at (x,y,z) and the button goes on its south face at z+1. Pressing
        // the button powers the block, which runs the command. The title floats above the block
        // and the optional description below it, both 1.05 south of its origin so they sit just in
        // front of the face.
        cmd(server, "setblock " + x + " " + y + " " + z + " minecraft:command_block[facing=up]{Command:"
                + Msg.quote(command) + ",TrackOutput:0b} replace");
        cmd(server, "setblock " + x + " " + y + " " + (z + 1) + " minecraft:polished_blackstone_button[face=wall,facing=south] replace");
        label(server, x + 0.5, y + 1.1, z + 1.05, label, color, 0.62f);
        if (desc != null) small(server, x + 0.5, y - 0.62, z + 1.05, desc, 0.32f, 105);
    }

    /** Druckplatte mit Befehl. */
    private static void plate(MinecraftServer server, int x, int y, int z, String command, String block) {
        // The command block goes one below the plate, so stepping on the plate powers the block
        // under it. The plate's block id is passed in, which lets callers choose the plate type.
        cmd(server, "setblock " + x + " " + (y - 1) + " " + z + " minecraft:command_block[facing=up]{Command:"
                + Msg.quote(command) + ",TrackOutput:0b} replace");
        cmd(server, "setblock " + x + " " + y + " " + z + " " + block + " replace");
    }

    // ------------------------------------------------------------- display text

    private static String transform(float scale) {
        // Locale.ROOT keeps '.' as the decimal mark regardless of the server locale. For example,
        // 0.55 becomes "scale:[0.55f,0.55f,0.55f]".
        return String.format(Locale.ROOT,
                "transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]"
                        + ",translation:[0f,0f,0f],scale:[%.2ff,%.2ff,%.2ff]}", scale, scale, scale);
    }

    /**
     * Summons a centered-billboard text display. The tag pvp_label lets the build methods kill the
     * old labels of a region before they summon new ones.
     */
    private static void label(MinecraftServer server, double x, double y, double z,
                              String text, String color, float scale) {
        cmd(server, String.format(Locale.ROOT,
                "summon minecraft:text_display %.2f %.2f %.2f {Tags:[\"pvp_label\"],billboard:\"center\""
                        + ",see_through:0b,shadow:1b,background:1073741824,line_width:220,%s,text:%s}",
                x, y, z, transform(scale), Msg.json(Lang.world(text), color)));
    }

    /**
     * The fixed billboard with zero rotation keeps the small description flat against the wall
     * below its button instead of turning toward the player. lineWidth sets where the text wraps.
     */
    private static void small(MinecraftServer server, double x, double y, double z, String text, float scale, int lineWidth) {
        cmd(server, String.format(Locale.ROOT,
                "summon minecraft:text_display %.2f %.2f %.2f {Tags:[\"pvp_label\"],billboard:\"fixed\""
                        + ",Rotation:[0f,0f],shadow:0b,background:0,line_width:%d,%s,text:%s}",
                x, y, z, lineWidth, transform(scale), Msg.json(Lang.world(text), "gray")));
    }

    /**
     * The text is a JSON component array: a bold, colored title, then each line in white starting
     * with a newline, so each entry shows on its own row under the title.
     */
    private static void board(MinecraftServer server, double x, double y, double z,
                              String title, String titleColor, List<String> lines, float scale, int lineWidth) {
        var sb = new StringBuilder();
        sb.append("[{text:").append(Msg.quote(Lang.world(title))).append(",color:\"").append(titleColor).append("\",bold:true}");
        for (String line : lines) {
            sb.append(",{text:").append(Msg.quote("\n" + Lang.world(line))).append(",color:\"white\",bold:false}");
        }
        sb.append("]");
        cmd(server, String.format(Locale.ROOT,
                "summon minecraft:text_display %.2f %.2f %.2f {Tags:[\"pvp_label\"],billboard:\"vertical\""
                        + ",shadow:1b,background:1879048192,line_width:%d,alignment:\"left\",%s,text:%s}",
                x, y, z, lineWidth, transform(scale), sb));
    }

    // ----------------------------------------------------------------- helpers

    private static void forceload(MinecraftServer server, int x1, int z1, int x2, int z2, boolean add) {
        // The corners are block coordinates. The builders add the box first and remove the same
        // box at the end, so that blocks and entities in unloaded chunks can be reached while
        // building.
        cmd(server, "forceload " + (add ? "add " : "remove ") + x1 + " " + z1 + " " + x2 + " " + z2);
    }

    // --------------------------------------------------------- public entry

    public static void buildAll(ServerLevel level) {
        MinecraftServer server = level.getServer();
        // Taken only for the build-time log message at the end.
        long start = System.currentTimeMillis();

        // Spielregeln für die Trainingswelt
        cmd(server, "gamerule advance_time false");
        cmd(server, "gamerule advance_weather false");
        cmd(server, "gamerule spawn_mobs false");
        cmd(server, "gamerule spawn_monsters false");
        cmd(server, "gamerule spawn_phantoms false");
        cmd(server, "gamerule spawn_patrols false");
        cmd(server, "gamerule spawn_wandering_traders false");
        cmd(server, "gamerule command_block_output false");
        cmd(server, "gamerule keep_inventory true");
        cmd(server, "gamerule show_death_messages false");
        cmd(server, "gamerule respawn_radius 0");
        cmd(server, "gamerule block_drops false");
        cmd(server, "gamerule mob_griefing false");
        cmd(server, "time set 6000");
        cmd(server, "weather clear");
        cmd(server, "difficulty normal");

        buildHub(level);
        // BEWEGUNG has its own layout, so it is routed to buildMovement. Every other kind goes to
        // buildArea.
        for (Kind kind : Kind.values()) {
            if (kind == Kind.BEWEGUNG) buildMovement(level);
            else buildArea(level, kind);
        }
        // Places the world spawn on the hub, at the same point the lobby return plates teleport
        // to.
        cmd(server, "setworldspawn 0 101 4");

        // Runs after buildHub because setBoard only finds the board displays that buildHub
        // summons.
        updateBoards(server);
        PvpTraining.LOGGER.info("PvP-Trainingsmap gebaut in {} ms", System.currentTimeMillis() - start);
    }

    // ----------------------------------------------------------------- HUB
    //
    //   Runde Plattform mit Randring. Mittig das Beacon, umlaufend Säulen.
    //   Vom Zentrum führt je ein Steg zu jeder Kampfart.
    //   Am Ende jedes Stegs: Lobby-Druckplatte + Schild. Dazu
    //   zwei Bestenlisten-Boards.

    public static void buildHub(ServerLevel level) {
        // r is the hub radius. The forceloaded square and the disc loop both extend from it.
        MinecraftServer server = level.getServer();
        int r = Area.HUB_R;
        // The forceloaded square adds a 2-block margin around the disc.
        forceload(server, -r - 2, -r - 2, r + 2, r + 2, true);
        // Removes only the labels near the hub, which keeps the labels of the other areas.
        cmd(server, "kill @e[type=minecraft:text_display,tag=pvp_label,x=-30,y=90,z=-30,dx=60,dy=40,dz=60]");
        // Both boards are killed without a region limit, because they are summoned again below.
        cmd(server, "kill @e[type=minecraft:text_display,tag=pvp_board]");

        BlockState floor = st("minecraft:polished_deepslate");
        BlockState inlay = st("minecraft:deepslate_tiles");
        BlockState ringA = st("minecraft:quartz_bricks");
        BlockState ringB = st("minecraft:chiseled_quartz_block");
        BlockState glow = st("minecraft:sea_lantern");
        BlockState air = Blocks.AIR.defaultBlockState();

        // Runde Plattform
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                // Each cell's distance from the origin decides its block. Cells beyond r+0.5 are
                // skipped, which makes the platform round. Later checks override earlier ones: the
                // center disc beats the rings, and the glow pattern beats both.
                double d = Math.sqrt((double) x * x + (double) z * z);
                if (d > r + 0.5) continue;
                BlockState block = floor;
                // In the 18.5–21.5 band, a cell becomes inlay when 7x+13z is divisible by 8, which
                // picks about one cell in eight.
                if (d > 18.5 && d < 21.5 && ((x * 7 + z * 13) & 7) == 0) block = inlay;
                // Rings one block wide at radius 7 and at r-4.
                if (Math.abs(d - 7) < 0.6 || Math.abs(d - (r - 4)) < 0.6) block = ringA;
                if (d < 2.5) block = ringB;
                // On radius 14, every cell where x+z is a multiple of 4 gets a sea lantern.
                if (Math.abs(d - 14) < 0.5 && ((x + z) & 3) == 0) block = glow;
                set(level, x, GROUND_Y, z, block);
                set(level, x, GROUND_Y - 1, z, inlay);
                // Luft darüber freiräumen
                fill(level, x, GROUND_Y + 1, z, x, GROUND_Y + 10, z, air);
                // Geländer am Rand
                if (d > r - 0.5) set(level, x, GROUND_Y + 1, z, st("minecraft:polished_blackstone_wall"));
            }
        // Beacon-Sockel im Zentrum
        fill(level, -1, GROUND_Y - 1, -1, 1, GROUND_Y - 1, 1, st("minecraft:iron_block"));
        set(level, 0, GROUND_Y, 0, st("minecraft:beacon"));

        // Säulenkranz
        BlockState pillar = st("minecraft:polished_blackstone_bricks");
        // There are 16 posts spaced 22.5° apart at radius r-1, offset by half a step (11.25°), so
        // no post sits on the angle-0 axis.
        for (int i = 0; i < 16; i++) {
            double ang = Math.toRadians(i * 22.5 + 11.25);
            int px = (int) Math.round(Math.sin(ang) * (r - 1));
            int pz = (int) Math.round(Math.cos(ang) * (r - 1));
            post(level, px, GROUND_Y, pz, 2, pillar);
        }

        // Hub-Beschriftung
        label(server, 0.5, GROUND_Y + 5.6, 0.5, "PvP-Training", "gold", 2.4f);
        // Placed below the title label and above the command line, so the three labels stack
        // downward at 5.6, 4.6 and 4.1.
        label(server, 0.5, GROUND_Y + 4.6, 0.5, "Lauf auf eine Platte, um zu einer Kampfart zu kommen",
                "gray", 0.8f);
        label(server, 0.5, GROUND_Y + 4.1, 0.5, "/pvp hilfe  ·  /pvp stats  ·  /pvp top", "dark_aqua", 0.7f);

        // Stege + Lobby-Stationen
        Kind[] kinds = Kind.values();
        // The accent switch covers the nine constants of Kind, so the spokes are 40° apart. The
        // first kind is at 180°, where sin is 0 and cos is -1, so its spoke points toward negative
        // z: its station is at (0, -17).
        for (int i = 0; i < kinds.length; i++) {
            Kind kind = kinds[i];
            double ang = Math.toRadians(i * (360.0 / kinds.length) + 180);
            double dx = Math.sin(ang), dz = Math.cos(ang);

            // Steg vom Beacon zur Station
            int stationX = (int) Math.round(dx * 17), stationZ = (int) Math.round(dz * 17);
            // Half-block steps from 3 to 15 keep diagonal spokes free of gaps after rounding.
            for (double d = 3; d <= 15; d += 0.5) {
                int sx = (int) Math.round(dx * d), sz = (int) Math.round(dz * d);
                set(level, sx, GROUND_Y, sz, accent(kind));
            }
            // Station
            BlockState platform = st(kind.wall);
            // CRYSTAL gets crying obsidian for its platform instead of its wall block.
            if (kind == Kind.CRYSTAL) platform = st("minecraft:crying_obsidian");
            for (int ax = -1; ax <= 1; ax++)
                for (int az = -1; az <= 1; az++)
                    set(level, stationX + ax, GROUND_Y, stationZ + az, platform);
            // Schild
            double nx = Math.cos(ang), nz = -Math.sin(ang);
            // (nx,nz) is perpendicular to the spoke. half scales it so that its larger component
            // is exactly 2, which places the posts two blocks to either side. For the first spoke,
            // nx=-1 and nz=0, so half is 2 and the posts stand at x=-2 and x=2.
            double half = 2.0 / Math.max(Math.abs(nx), Math.abs(nz));
            int ax1 = (int) Math.round(stationX + nx * half), az1 = (int) Math.round(stationZ + nz * half);
            int ax2 = (int) Math.round(stationX - nx * half), az2 = (int) Math.round(stationZ - nz * half);
            // Each post is 3 blocks of pillar, a chiseled cap at +4 and a lantern at +6. The beam
            // drawn below fills the +5 level in between.
            for (int[] a : new int[][]{{ax1, az1}, {ax2, az2}}) {
                fill(level, a[0], GROUND_Y + 1, a[1], a[0], GROUND_Y + 3, a[1], pillar);
                set(level, a[0], GROUND_Y + 4, a[1], st("minecraft:chiseled_polished_blackstone"));
                set(level, a[0], GROUND_Y + 6, a[1], st("minecraft:lantern"));
            }
            // The beam runs between the post tops at +5 and is drawn with the Bresenham line
            // below, so it also connects posts on diagonal spokes. Its ends are then replaced with
            // the accent block.
            line(level, ax1, az1, ax2, az2, GROUND_Y + 5, kind == Kind.CRYSTAL
                    ? st("minecraft:obsidian") : st(kind.wall));
            set(level, ax1, GROUND_Y + 5, az1, accent(kind));
            set(level, ax2, GROUND_Y + 5, az2, accent(kind));

            // Lobby-Druckplatte
            Vec3 lobby = Area.lobby(kind);
            // The command teleports the nearest player within 2 blocks of the command block to the
            // kind's lobby, with yaw 0 and pitch 0.
            String tp = "tp @p[distance=..2] " + lobby.x + " " + lobby.y + " " + lobby.z + " 0 0";
            plate(server, stationX, GROUND_Y + 1, stationZ, tp, "minecraft:heavy_weighted_pressure_plate");
            label(server, stationX + 0.5, GROUND_Y + 7.2, stationZ + 0.5, kind.title, chatColor(kind), 1.4f);
            // Combat kinds show the bot arena plus their drill count. The other kinds show only
            // the number of courses.
            int drillCount = Drills.of(kind).size();
            String sub = kind.combat ? "Bot-Arena · " + drillCount + " Drills"
                    : (drillCount + " Strecken");
            label(server, stationX + 0.5, GROUND_Y + 6.65, stationZ + 0.5, sub, "gray", 0.55f);
        }

        // Bestenlisten-Boards
        for (int i = 0; i < 2; i++) {
            // Two boards stand at x -9.5 and 10.5 on the same z. The extra tag pvp_board_0 or
            // pvp_board_1 is how setBoard finds each one later. The "Bestenliste" text is replaced
            // by updateBoards.
            double bx = i == 0 ? -9.5 : 10.5;
            cmd(server, String.format(Locale.ROOT,
                    "summon minecraft:text_display %.1f %d 9.5 {Tags:[\"pvp_board\",\"pvp_board_%d\"]"
                            + ",billboard:\"vertical\",line_width:260,background:1610612736,%s,text:%s}",
                    bx, GROUND_Y + 2, i, transform(0.8f),
                    Msg.json(Lang.world("Bestenliste"), "gold")));
        }

        // Releases the same square that was forceloaded at the start of the method.
        forceload(server, -r - 2, -r - 2, r + 2, r + 2, false);
    }

    private static String chatColor(Kind kind) {
        // Takes the constant name of the kind's color in lower case. The label commands pass it as
        // the text color.
        return kind.color.name().toLowerCase(Locale.ROOT);
    }

    private static BlockState accent(Kind kind) {
        // A switch expression over the enum with no default must cover every constant, so a new
        // Kind constant won't compile until it gets an accent here.
        return st(switch (kind) {
            case SCHWERT -> "minecraft:light_blue_concrete";
            case MACE -> "minecraft:orange_concrete";
            case CRYSTAL -> "minecraft:purple_concrete";
            case AXT -> "minecraft:red_concrete";
            case BOGEN -> "minecraft:lime_concrete";
            case SPEER -> "minecraft:yellow_concrete";
            case UHC -> "minecraft:green_concrete";
            case POT -> "minecraft:magenta_concrete";
            case BEWEGUNG -> "minecraft:white_concrete";
        });
    }

    /**
     * Builds a column of the given height on the block at y (the floor: GROUND_Y) with a lantern on top.
     */
    private static void post(ServerLevel level, int x, int y, int z, int height, BlockState state) {
        // Stands on the block at y. With height 2 on GROUND_Y, the body fills +1 and +2 and the
        // lantern goes at +3.
        fill(level, x, y + 1, z, x, y + height, z, state);
        set(level, x, y + height + 1, z, st("minecraft:lantern"));
    }

    /**
     * Bresenham line in the xz plane, endpoints included. sx and sz handle every direction. For
     * example, from (-2,-17) to (2,-17): dx=4 and dz=0, so each step only advances x, giving 5
     * blocks.
     */
    private static void line(ServerLevel level, int x1, int z1, int x2, int z2, int y, BlockState state) {
        int dx = Math.abs(x2 - x1), dz = Math.abs(z2 - z1);
        int sx = x1 < x2 ? 1 : -1, sz = z1 < z2 ? 1 : -1;
        int err = dx - dz, x = x1, z = z1;
        while (true) {
            set(level, x, y, z, state);
            if (x == x2 && z == z2) break;
            int e2 = 2 * err;
            if (e2 > -dz) { err -= dz; x += sx; }
            if (e2 < dx) { err += dx; z += sz; }
        }
    }

    // -------------------------------------------------------------- arenas

    public static void buildArea(ServerLevel level, Kind kind) {
        // dx here is the x center of the drill field, not a delta. It is used for the drill gate,
        // path, labels and buttons.
        MinecraftServer server = level.getServer();
        int cx = Area.cx(kind), cz = Area.cz(kind);
        int dx = Area.drillX(kind);
        // The box reaches from the lobby at cz-34 to the fields at cz+21, plus a margin. The label
        // kill below uses the same 96×64 footprint.
        forceload(server, cx - 24, cz - 40, cx + 72, cz + 24, true);
        cmd(server, "kill @e[type=minecraft:text_display,tag=pvp_label,x=" + (cx - 24) + ",y=90,z=" + (cz - 40)
                + ",dx=96,dy=60,dz=64]");

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState barrier = Blocks.BARRIER.defaultBlockState();
        BlockState lobbyFloor = st("minecraft:polished_deepslate");
        BlockState trim = st("minecraft:quartz_bricks");
        BlockState wall = st(kind.wall);
        BlockState frame = kind == Kind.CRYSTAL ? st("minecraft:obsidian") : st("minecraft:polished_blackstone_bricks");

        // ---- Boden ----
        fill(level, cx - 22, GROUND_Y + 1, cz - 36, cx + 68, GROUND_Y + 12, cz + 22, air);

        // Lobby
        fill(level, cx - 20, GROUND_Y, cz - 34, cx + 66, GROUND_Y, cz - 21, lobbyFloor);
        // The subfloor spans the lobby and both fields down to cz+20. The field floors themselves
        // are painted separately.
        fill(level, cx - 20, GROUND_Y - 1, cz - 34, cx + 66, GROUND_Y - 1, cz + 20, st("minecraft:deepslate_tiles"));
        // The trim row sits on z=cz-21, the line where the field walls stand, so it forms the
        // lobby's edge.
        fill(level, cx - 20, GROUND_Y, cz - 21, cx + 66, GROUND_Y, cz - 21, trim);
        // Wege zu Arena und Drill-Feld markiert
        fill(level, cx, GROUND_Y, cz - 33, cx, GROUND_Y, cz - 22, accent(kind));
        // The drill path mirrors the arena path at x=cx and leads to the drill gate.
        fill(level, dx, GROUND_Y, cz - 33, dx, GROUND_Y, cz - 22, accent(kind));
        // Lobby-Trenner bei cz-28
        fill(level, cx - 20, GROUND_Y, cz - 28, cx + 66, GROUND_Y, cz - 28, st("minecraft:polished_deepslate_slab[type=double]"));

        // Arena- und Drill-Boden
        paintArenaFloor(level, kind);
        // The field floors are painted before the walls, so the frame rings that follow overwrite
        // the outer floor row with the frame block.
        paintDrillFloor(level, kind);
        // Streifen zwischen Arena und Drill-Feld
        fill(level, cx + 21, GROUND_Y, cz - 20, cx + 25, GROUND_Y, cz + 20, lobbyFloor);

        // ---- Wände ----
        // Arena: Wand, Barrieren darüber, Rahmen im Boden
        ring(level, cx - 21, cz - 21, cx + 21, cz + 21, GROUND_Y + 1, GROUND_Y + 4, wall);
        // Barriers go from just above the wall up to +40, forming an invisible enclosure above the
        // visible wall.
        ring(level, cx - 21, cz - 21, cx + 21, cz + 21, GROUND_Y + 5, GROUND_Y + 40, barrier);
        // The floor frame is placed after the walls.
        ring(level, cx - 21, cz - 21, cx + 21, cz + 21, GROUND_Y, GROUND_Y, frame);
        // Drill-Feld: gleiche Hülle, Wand einen Block niedriger
        ring(level, cx + 25, cz - 21, cx + 67, cz + 21, GROUND_Y + 1, GROUND_Y + 3, wall);
        // The drill field's wall ends at +3, so its barriers start one block lower than the
        // arena's.
        ring(level, cx + 25, cz - 21, cx + 67, cz + 21, GROUND_Y + 4, GROUND_Y + 40, barrier);
        // The drill field's floor frame, like the arena's.
        ring(level, cx + 25, cz - 21, cx + 67, cz + 21, GROUND_Y, GROUND_Y, frame);

        BlockState cap = accent(kind);
        // Placed after the rings, so the columns replace wall blocks at their positions.
        pillars(level, cx - 21, cz - 21, cx + 21, cz + 21, frame, cap);
        pillars(level, cx + 25, cz - 21, cx + 67, cz + 21, frame, cap);

        // ---- Tore von der Lobby in Arena und Drill-Feld ----
        fill(level, cx - 1, GROUND_Y + 1, cz - 21, cx + 1, GROUND_Y + 3, cz - 21, air);
        // The gates are cut after the walls and pillars. The rings would close them again if run
        // later.
        fill(level, dx - 1, GROUND_Y + 1, cz - 21, dx + 1, GROUND_Y + 3, cz - 21, air);
        // Swaps the floor frame in each gate opening for trim, so the threshold matches the lobby
        // edge.
        fill(level, cx - 1, GROUND_Y, cz - 21, cx + 1, GROUND_Y, cz - 21, trim);
        fill(level, dx - 1, GROUND_Y, cz - 21, dx + 1, GROUND_Y, cz - 21, trim);
        // Rahmen
        for (int gx : new int[]{cx, dx}) {
            // Each gate gets side posts at gx±2 up to +4, a lintel at +4 and the accent block in
            // the lintel's center.
            fill(level, gx - 2, GROUND_Y + 1, cz - 21, gx - 2, GROUND_Y + 4, cz - 21, frame);
            fill(level, gx + 2, GROUND_Y + 1, cz - 21, gx + 2, GROUND_Y + 4, cz - 21, frame);
            fill(level, gx - 1, GROUND_Y + 4, cz - 21, gx + 1, GROUND_Y + 4, cz - 21, frame);
            set(level, gx, GROUND_Y + 4, cz - 21, cap);
        }
        // A z of cz-21.2 puts the label just on the lobby side of the gate wall.
        label(server, cx + 0.5, GROUND_Y + 5.4, cz - 21.2, "Arena", chatColor(kind), 1.0f);
        label(server, dx + 0.5, GROUND_Y + 5.4, cz - 21.2, "Drills", chatColor(kind), 1.0f);

        // ---- Lobby-Rand und Laternen ----
        BlockState rim = st("minecraft:polished_blackstone_wall");
        // The rims stand on the lobby's west and east edges from the control wall down to cz-22.
        fill(level, cx - 21, GROUND_Y + 1, cz - 35, cx - 21, GROUND_Y + 1, cz - 22, rim);
        fill(level, cx + 67, GROUND_Y + 1, cz - 35, cx + 67, GROUND_Y + 1, cz - 22, rim);
        // Closes the 3-block gap between the arena wall and the drill wall on the lobby side, 2
        // blocks high.
        fill(level, cx + 22, GROUND_Y + 1, cz - 21, cx + 24, GROUND_Y + 2, cz - 21, frame);
        // The lanterns stand on z=cz-24, to the sides of the two gates and of the gap between the
        // fields.
        for (int x : new int[]{cx - 14, cx + 14, cx + 23, dx - 14, dx + 14}) {
            fill(level, x, GROUND_Y + 1, cz - 24, x, GROUND_Y + 2, cz - 24, st("minecraft:polished_blackstone_wall"));
            set(level, x, GROUND_Y + 3, cz - 24, st("minecraft:lantern"));
        }

        // ---- Bedienwand an der Lobby-Nordseite ----
        controlWall(level, cx - 21, cx + 67, cz - 35);
        // Sits in front of the control wall, above its lantern row.
        label(server, cx + 0.5, GROUND_Y + 8.2, cz - 34.3, kind.title + " – Arena", chatColor(kind), 2.0f);
        label(server, dx + 0.5, GROUND_Y + 8.2, cz - 34.3, kind.title + " – Drills", chatColor(kind), 2.0f);

        // ---- Bedienungsknöpfe (der nächste Spieler führt aus: execute as @p[distance=..4]) ----
        String cmdAt = "execute as @p[distance=..4] at @s run ";
        // The buttons replace blocks of the control wall at z=cz-35, and their faces point south
        // into the lobby.
        int bz = cz - 35;
        // Each command runs as the nearest player within 4 blocks of its command block, and at
        // that player's position.
        int by = GROUND_Y + 2;
        // The 11 arena buttons are 3 apart from cx-15, so they span cx-15 to cx+15 on the control
        // wall.
        String[][] arenaButtons = {
                {"pvp kit " + kind.id, "Kit", "aqua", "Ausrüstung holen"},
                {"pvp bot " + kind.id + " leicht", "Bot Leicht", "green", "Kampf starten"},
                {"pvp bot " + kind.id + " mittel", "Bot Mittel", "yellow", "Kampf starten"},
                {"pvp bot " + kind.id + " schwer", "Bot Schwer", "red", "Kampf starten"},
                {"pvp bot " + kind.id + " profi", "Bot Profi", "dark_red", "Kampf starten"},
                {"pvp stopp", "Stopp", "gray", "Kampf beenden"},
                {"pvp reset " + kind.id, "Arena leeren", "gray", "Blöcke entfernen"},
                {"pvp stats " + kind.id, "Statistik", "aqua", "deine Werte"},
                {"pvp verlauf " + kind.id, "Verlauf", "aqua", "letzte Runden"},
                {"pvp hub", "Zum Hub", "white", "zurück"},
                {"pvp hilfe " + kind.id, "Hilfe", "white", "Tipps im Chat"},
        };
        for (int i = 0; i < arenaButtons.length; i++) {
            int x = cx - 15 + i * 3;
            // The control wall has pillars every 8 blocks from cx-21. A button landing on one
            // moves a block east. For i=6, x=cx+3 sits 24 from cx-21, so it moves to cx+4.
            if ((x - (cx - 21)) % 8 == 0) x++; // Säule der Bedienwand auslassen
            button(server, x, by, bz, cmdAt + arenaButtons[i][0], arenaButtons[i][1], arenaButtons[i][2], arenaButtons[i][3]);
        }
        // Drill-Knöpfe, mittig über dem Drill-Feld
        List<Drills.Type> drills = Drills.of(kind);
        // Holds one button per drill of this kind, followed by kit, stop and leaderboard.
        List<String[]> drillButtons = new ArrayList<>();
        for (Drills.Type type : drills) {
            drillButtons.add(new String[]{"pvp drill " + type.id, type.name, "gold", shortDesc(type)});
        }
        drillButtons.add(new String[]{"pvp kit " + kind.id, "Kit", "aqua", "Ausrüstung holen"});
        drillButtons.add(new String[]{"pvp stopp", "Stopp", "gray", "Drill beenden"});
        drillButtons.add(new String[]{"pvp top " + kind.id, "Bestenliste", "gold", "Rekorde"});
        // Centers the buttons on dx at 4-block spacing. With 5 buttons, start = dx - 4*4/2 = dx-8,
        // so they run from dx-8 to dx+8.
        int start = dx - (drillButtons.size() - 1) * 4 / 2;
        for (int i = 0; i < drillButtons.size(); i++) {
            int x = start + i * 4;
            // Uses the same pillar shift as the arena buttons.
            if ((x - (cx - 21)) % 8 == 0) x++;
            String[] b = drillButtons.get(i);
            // The command prefix is the same as for the arena buttons, so each drill button acts
            // for the nearest player within 4 blocks.
            button(server, x, by, bz, cmdAt + b[0], b[1], b[2], b[3]);
        }

        // Anleitungs-Tafel
        board(server, cx - 9.5, GROUND_Y + 2.2, cz - 25.5,
                "So geht's", "yellow",
                List.of(
                        "1. Bot-Knopf drücken – du landest in der Arena",
                        "2. Countdown abwarten, dann kämpfen",
                        "3. Danach: Auswertung + Tipp im Chat",
                        "Stopp beendet alles · Zum Hub bringt dich zurück"
                ), 0.55f, 260);

        // Gebiets-Tipps als Tafel (höchstens drei)
        List<String> tips = new ArrayList<>(PvpCommand.tips(kind));
        while (tips.size() > 3) tips.remove(tips.size() - 1);
        // The tips are copied into a new list before being cut to the first three, which leaves
        // the list from PvpCommand.tips unmodified.
        board(server, cx + 23.5, GROUND_Y + 2.2, cz - 29.5,
                "Tipps – " + kind.title, chatColor(kind), tips, 0.5f, 300);

        // ---- Druckplatte zurück zum Hub ----
        plate(server, cx - 18, GROUND_Y + 1, cz - 23,
                "tp @p[distance=..2] 0.5 101 4.5 180 0", "minecraft:light_weighted_pressure_plate");
        set(level, cx - 18, GROUND_Y, cz - 22, st("minecraft:gold_block"));
        // Marks the return plate. Its command block and the gold block beside it sit in the floor
        // layer.
        label(server, cx - 17.5, GROUND_Y + 2.2, cz - 22.5, "← Hub", "white", 0.8f);

        // Releases the box forceloaded at the start of the method.
        forceload(server, cx - 24, cz - 40, cx + 72, cz + 24, false);
    }

    /**
     * Unknown drill ids return an empty string. That is still non-null, so button summons an empty
     * description label for them.
     */
    private static String shortDesc(Drills.Type type) {
        return switch (type.id) {
            case "schwert_timing" -> "nur bei vollem Cooldown";
            case "schwert_krit" -> "Krits in 30 s";
            case "schwert_reaktion" -> "leuchtende Puppe treffen";
            case "schwert_combo" -> "längste Combo";
            case "mace_fall" -> "Smash aus der Höhe";
            case "mace_wind" -> "Windladung + Smash";
            case "crystal_tempo" -> "Kristalle in 30 s";
            case "crystal_totem" -> "Totem nachlegen";
            case "crystal_anker" -> "Seelenanker-Schaden";
            case "axt_schild" -> "Schilde brechen";
            case "axt_timing" -> "rechtzeitig blocken";
            case "bogen_ziele" -> "Ziele 10–40 Blöcke";
            case "bogen_bewegt" -> "vorhalten!";
            case "speer_reichweite" -> "maximale Reichweite";
            case "speer_anlauf" -> "Treffer mit Anlauf";
            case "uhc_wasser" -> "Wassereimer-Clutch";
            case "uhc_rod" -> "Angel + Schwert";
            case "pot_heil" -> "mit Tränken überleben";
            case "pot_rueckzug" -> "gegen Bot Schwer";
            default -> "";
        };
    }

    /**
     * Layers the wall from bottom to top: blackstone bricks at +1, quartz bricks at +2 to +4,
     * chiseled quartz at +5 and a slab at +6.
     */
    private static void controlWall(ServerLevel level, int x1, int x2, int z) {
        // The pillars below replace these layers every 8 blocks from x1. Button placement in both
        // lobbies checks the same 8-block spacing.
        fill(level, x1, GROUND_Y + 1, z, x2, GROUND_Y + 1, z, st("minecraft:polished_blackstone_bricks"));
        fill(level, x1, GROUND_Y + 2, z, x2, GROUND_Y + 4, z, st("minecraft:quartz_bricks"));
        fill(level, x1, GROUND_Y + 5, z, x2, GROUND_Y + 5, z, st("minecraft:chiseled_quartz_block"));
        fill(level, x1, GROUND_Y + 6, z, x2, GROUND_Y + 6, z, st("minecraft:quartz_slab"));
        // Säulen alle 8 Blöcke
        for (int x = x1; x <= x2; x += 8) {
            // Pillars start at x1 and step by 8 up to x2. For cx-21 to cx+67, the 88-block span
            // puts the last pillar exactly on x2. For cx-21 to cx+21 it ends at cx+19.
            fill(level, x, GROUND_Y + 1, z, x, GROUND_Y + 6, z, st("minecraft:quartz_pillar"));
            set(level, x, GROUND_Y + 7, z, st("minecraft:lantern"));
        }
    }

    private static void pillars(ServerLevel level, int x1, int z1, int x2, int z2, BlockState body, BlockState cap) {
        // The x positions are the edges plus two columns 7 either side of the middle. They are
        // used only along the z2 side.
        int[] xs = {x1, (x1 + x2) / 2 - 7, (x1 + x2) / 2 + 7, x2};
        // The z positions cover the first edge, the middle and the second edge. They are used on
        // both x sides.
        int[] zs = {z1, (z1 + z2) / 2, z2};
        // Places the columns on both x sides.
        for (int x : new int[]{x1, x2}) for (int z : zs) column(level, x, z, body, cap);
        // Places the columns along the z2 side.
        for (int z : new int[]{z2}) for (int x : xs) column(level, x, z, body, cap);
        // Ecken
        column(level, x1, z1, body, cap);
        // Second corner of the z1 side.
        column(level, x2, z1, body, cap);
    }

    private static void column(ServerLevel level, int x, int z, BlockState body, BlockState cap) {
        // The column body is 4 high, level with the arena wall. The cap goes at +5 and a lantern
        // at +6.
        fill(level, x, GROUND_Y + 1, z, x, GROUND_Y + 4, z, body);
        set(level, x, GROUND_Y + 5, z, cap);
        set(level, x, GROUND_Y + 6, z, st("minecraft:lantern"));
    }

    /**
     * Paints the inner 41×41 floor; the frame ring at ±21 is left alone.
     */
    private static void paintArenaFloor(ServerLevel level, Kind kind) {
        int cx = Area.cx(kind), cz = Area.cz(kind);
        BlockState floor = st(kind.floor);
        // Only CRYSTAL, BOGEN and UHC get their own accent block; every other kind uses polished
        // deepslate.
        BlockState accent = switch (kind) {
            case CRYSTAL -> st("minecraft:bedrock");
            case BOGEN -> st("minecraft:green_concrete");
            case UHC -> st("minecraft:moss_block");
            default -> st("minecraft:polished_deepslate");
        };
        // The painted square stays one block inside the frame ring at ±21.
        for (int x = cx - 20; x <= cx + 20; x++) {
            for (int z = cz - 20; z <= cz + 20; z++) {
                boolean ring = (Math.abs(x - cx) == 0 && Math.abs(z - cz) % 2 == 0)
                        || ((Math.abs(x - cx) == 10 || Math.abs(z - cz) == 10) && kind != Kind.CRYSTAL);
                set(level, x, GROUND_Y, z, ring ? accent : floor);
            }
        }
        // Startpunkte markieren (Nord/Süd)
        set(level, cx, GROUND_Y, cz - 15, st("minecraft:gold_block"));
        set(level, cx, GROUND_Y, cz + 15, st("minecraft:redstone_block"));
        // For CRYSTAL, the start markers just set are overwritten with bedrock.
        if (kind == Kind.CRYSTAL) {
            set(level, cx, GROUND_Y, cz - 15, st("minecraft:bedrock"));
            set(level, cx, GROUND_Y, cz + 15, st("minecraft:bedrock"));
        }
    }

    /**
     * Paints the drill field's floor and marks its start. Only BOGEN and MACE get patterns on top
     * of the plain floor.
     */
    private static void paintDrillFloor(ServerLevel level, Kind kind) {
        int cz = Area.cz(kind), dx = Area.drillX(kind);
        BlockState floor = st(kind.floor);
        // CRYSTAL uses bedrock for its marks; every other kind uses white concrete.
        BlockState mark = kind == Kind.CRYSTAL ? st("minecraft:bedrock") : st("minecraft:white_concrete");
        // The painted square is 41×41 around the drill center, inside the frame ring.
        for (int x = dx - 20; x <= dx + 20; x++) {
            for (int z = cz - 20; z <= cz + 20; z++) {
                BlockState b = floor;
                // Bogen: Marker alle 10 Blöcke, Mace: Ringe um die Mitte
                if (kind == Kind.BOGEN) {
                    // Distance is counted from the start row at cz-18. With the field ending at
                    // cz+20, rows 10, 20 and 30 away are marked, which are cz-8, cz+2 and cz+12.
                    int dist = z - (cz - 18);
                    if (dist > 0 && dist % 10 == 0) b = mark;
                } else if (kind == Kind.MACE) {
                    // The distance from the field's center puts rings at radius 3 and 7, each
                    // about one block wide.
                    double d = Math.sqrt((double)(x - dx) * (x - dx) + (double)(z - cz) * (z - cz));
                    if (Math.abs(d - 3) < 0.5 || Math.abs(d - 7) < 0.5) b = mark;
                }
                set(level, x, GROUND_Y, z, b);
            }
        }
        // Startpunkt markiert
        set(level, dx, GROUND_Y, cz - 18, kind == Kind.CRYSTAL ? st("minecraft:bedrock") : st("minecraft:gold_block"));
    }

    // ------------------------------------------------------------- movement

    public static void buildMovement(ServerLevel level) {
        // Builds the shared movement lobby first, then the three courses to its south.
        MinecraftServer server = level.getServer();
        Kind kind = Kind.BEWEGUNG;
        int cx = Area.cx(kind), cz = Area.cz(kind);
        // Covers the lobby and all three courses: x from cx-90 to cx+90, and z down to cz+100 for
        // the parkour. The label kill uses the same box.
        forceload(server, cx - 90, cz - 40, cx + 90, cz + 100, true);
        cmd(server, "kill @e[type=minecraft:text_display,tag=pvp_label,x=" + (cx - 90) + ",y=80,z=" + (cz - 40)
                + ",dx=180,dy=80,dz=140]");

        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState lobbyFloor = st("minecraft:polished_deepslate");
        BlockState trim = st("minecraft:quartz_bricks");

        // Lobby (gemeinsam für Parcours, Bridging & Clutch)
        fill(level, cx - 74, GROUND_Y + 1, cz - 36, cx + 82, GROUND_Y + 12, cz - 20, air);
        // The lobby floor spans all three courses, from cx-72 to cx+80.
        fill(level, cx - 72, GROUND_Y, cz - 34, cx + 80, GROUND_Y, cz - 21, lobbyFloor);
        // The trim row at z=cz-21 forms the lobby's edge toward the courses.
        fill(level, cx - 72, GROUND_Y, cz - 21, cx + 80, GROUND_Y, cz - 21, trim);
        // Lobby-Trenner
        fill(level, cx - 72, GROUND_Y, cz - 28, cx + 80, GROUND_Y, cz - 28, st("minecraft:polished_deepslate_slab[type=double]"));
        // A rim one block high runs around the whole lobby.
        ring(level, cx - 73, cz - 35, cx + 81, cz - 20, GROUND_Y + 1, GROUND_Y + 1, st("minecraft:polished_blackstone_wall"));

        // Wege zu den drei Strecken
        for (int x : new int[]{cx - 60, cx, cx + 60}) {
            // The paths lead to x=cx-60, cx and cx+60, the x0 of the parkour, the bridge and the
            // clutch field.
            fill(level, x, GROUND_Y, cz - 27, x, GROUND_Y, cz - 21, st("minecraft:white_concrete"));
        }
        // Laternen neben den Wegen
        for (int x : new int[]{cx - 66, cx - 54, cx - 6, cx + 6, cx + 54, cx + 66}) {
            // Each path has a lantern post 6 blocks to either side.
            fill(level, x, GROUND_Y + 1, cz - 24, x, GROUND_Y + 2, cz - 24, st("minecraft:polished_blackstone_wall"));
            set(level, x, GROUND_Y + 3, cz - 24, st("minecraft:lantern"));
        }

        // Bedienwand, Beschriftungen + Knöpfe
        controlWall(level, cx - 21, cx + 21, cz - 35);
        // Sits in front of the control wall, above its lantern row.
        label(server, cx + 0.5, GROUND_Y + 8.2, cz - 34.3, "Parcours & Clutch", "white", 2.0f);
        // The command prefix runs as the nearest player within 4 blocks of each command block, at
        // that player's position.
        String at = "execute as @p[distance=..4] at @s run ";
        // The buttons go in the control wall at z=cz-35, 2 blocks above the floor.
        int by = GROUND_Y + 2, kz = cz - 35;
        // The eight buttons span cx-14 to cx+14 at 4-block spacing.
        String[][] buttons = {
                {at + "pvp drill parcours", "Sprung-Parcours", "gold", "links (Westen)"},
                {at + "pvp drill bridge", "Bridging", "gold", "Mitte"},
                {at + "pvp drill clutch", "Clutch-Turm", "gold", "rechts (Osten)"},
                {at + "pvp kit bewegung", "Blöcke-Kit", "aqua", "Blöcke + Clutch-Items"},
                {at + "pvp stopp", "Stopp", "gray", "beenden"},
                {at + "pvp stats bewegung", "Statistik", "aqua", "deine Werte"},
                {at + "pvp top bewegung", "Bestenliste", "gold", "Rekorde"},
                {at + "pvp hub", "Zum Hub", "white", "zurück"},
        };
        // Places the buttons along the wall.
        for (int i = 0; i < buttons.length; i++) {
            int x = cx - 14 + i * 4;
            // Here x-(cx-21) is 7+4i, which is always odd, so it is never a multiple of 8 and this
            // shift never moves a button.
            if ((x - (cx - 21)) % 8 == 0) x++;
            button(server, x, by, kz, buttons[i][0], buttons[i][1], buttons[i][2], buttons[i][3]);
        }

        // Durchgang zurück zum Hub
        plate(server, cx - 18, GROUND_Y + 1, cz - 23,
                "tp @p[distance=..2] 0.5 101 4.5 180 0", "minecraft:light_weighted_pressure_plate");
        set(level, cx - 18, GROUND_Y, cz - 22, st("minecraft:gold_block"));
        label(server, cx - 17.5, GROUND_Y + 2.2, cz - 22.5, "← Hub", "white", 0.8f);

        // Unlike the area boards, this board shows the full tip list without trimming it.
        board(server, cx + 24.5, GROUND_Y + 2.2, cz - 29.5,
                "Tipps – Parcours & Clutch", "white", PvpCommand.tips(kind), 0.5f, 300);

        // Parcours + Bridging + Clutch-Feld bauen
        buildParkour(level);
        // The bridge course runs from the lobby's middle path.
        buildBridge(level);
        // The clutch field runs from the lobby's east path.
        buildClutch(level);

        // Releases the forceload taken at the start of the method.
        forceload(server, cx - 90, cz - 40, cx + 90, cz + 100, false);
    }

    /** Sprung-Parcours im Westen: Startplattform, 30 Sprünge, Ziel. */
    private static void buildParkour(ServerLevel level) {
        // Works down a cursor (x,y,z) that moves forward in z from the start pad and places one
        // jump block per step.
        MinecraftServer server = level.getServer();
        Kind kind = Kind.BEWEGUNG;
        // The parkour lies 60 blocks west of the movement center, at the lobby's west path.
        int x0 = Area.cx(kind) - 60;
        int cz = Area.cz(kind);
        BlockState air = Blocks.AIR.defaultBlockState();
        // The cleared box reaches 6 below the floor, which removes the floor layer there, so the
        // jumps and pads float over open space.
        fill(level, x0 - 14, GROUND_Y - 6, cz - 20, x0 + 14, GROUND_Y + 20, cz + 98, air);

        BlockState white = st("minecraft:white_concrete");
        BlockState cpBlock = st("minecraft:lime_concrete");

        // Start
        fill(level, x0 - 3, GROUND_Y, cz - 20, x0 + 3, GROUND_Y, cz - 14, white);
        // Here the command runs as the nearest player within 2 blocks of the plate, without "at
        // @s".
        plate(server, x0, GROUND_Y + 1, cz - 15, "execute as @p[distance=..2] run pvp kurs parcours start", "minecraft:stone_pressure_plate");
        label(server, x0 + 0.5, GROUND_Y + 3.0, cz - 14.5, "Sprung-Parcours – Start", "gold", 1.2f);
        label(server, x0 + 0.5, GROUND_Y + 2.5, cz - 14.5, "Auf die Platte stellen = Start", "gray", 0.6f);

        // Parcours-Strecke: fester Seed, damit die Strecke immer gleich aussieht
        Random rnd = new Random(4242);
        // The cursor starts at the pad's south edge, cz-14.
        int x = x0, y = GROUND_Y, z = cz - 14;
        String[] colors = {"minecraft:light_blue_concrete", "minecraft:cyan_concrete",
                "minecraft:blue_concrete", "minecraft:purple_concrete"};
        // Counts the checkpoints placed so far. Each checkpoint plate gets the next number.
        int cp = 0;
        // Each of the 30 steps uses the same sequence of random draws whatever it builds, so the
        // seeded course comes out the same every time.
        for (int i = 1; i <= 30; i++) {
            // Variiere Sprungweite und -höhe (3-5 Blöcke nach vorn)
            int dy = rnd.nextInt(3) - 1; // -1, 0, +1
            // A step that would leave the band from GROUND_Y-1 to GROUND_Y+12 stays level instead.
            if (y + dy < GROUND_Y - 1 || y + dy > GROUND_Y + 12) dy = 0;
            // Jumps that go up move 2–3 forward; level or downward jumps move 2–4.
            int dz = (dy > 0) ? (2 + rnd.nextInt(2)) : (2 + rnd.nextInt(3));
            // Short level or downward jumps may shift up to 2 sideways; all others shift at most
            // 1.
            int dx = (dz < 4 && dy <= 0) ? (rnd.nextInt(5) - 2) : (rnd.nextInt(3) - 1);
            // The sideways shift is mirrored when it would take the cursor more than 9 from x0,
            // which keeps the course inside the cleared ±14 width.
            if (Math.abs(x + dx - x0) > 9) dx = -dx;
            // z moves by dz+1, so dz=3 puts the next block 4 rows on, with 3 empty rows between.
            x += dx; y += dy; z += dz + 1;

            // Steps 6, 12, 18, 24 and 30 become checkpoints, giving 5 in all.
            if (i % 6 == 0) {
                cp++;
                // Each checkpoint is a 3×3 pad centered on the cursor with its plate in the
                // middle.
                fill(level, x - 1, y, z - 1, x + 1, y, z + 1, cpBlock);
                // The plate's command sends the checkpoint number to the course command.
                plate(server, x, y + 1, z, "execute as @p[distance=..2] run pvp kurs parcours cp " + cp, "minecraft:light_weighted_pressure_plate");
                // The label floats above the pad.
                label(server, x + 0.5, y + 2.6, z + 0.5, "Checkpoint " + cp, "green", 0.9f);
                // Moves the cursor to the pad's far row, so the next jump is measured from there.
                z += 1;
            } else {
                // The color index is (i/6)%4, so the color changes after each checkpoint: steps
                // 1–5 use the first color and steps 7–11 the second.
                BlockState color = st(colors[(i / 6) % colors.length]);
                // From step 4 on, draws 6–7 make a wall on a block and draws 8–9 make a ladder
                // column; the rest make a plain block. Earlier steps are always plain.
                int r = rnd.nextInt(10);
                // The ladder variant adds a climb of 3 blocks and one row.
                if (r >= 6 && i >= 4) {
                    // Draws 6–7 put a blackstone wall on a colored block.
                    if (r < 8) {
                        // Mauer auf einem Block
                        set(level, x, y, z, st("minecraft:polished_blackstone_wall"));
                        set(level, x, y - 1, z, color);
                    } else {
                        // Leiter-Säule: 3 Blöcke hoch klettern
                        set(level, x, y, z, color);
                        set(level, x, y + 1, z + 1, color);
                        set(level, x, y + 2, z + 1, color);
                        set(level, x, y + 3, z + 1, color);
                        // Ladders facing north hang on the column blocks at z+1, filling the three
                        // cells above the base block.
                        cmd(server, "setblock " + x + " " + (y + 1) + " " + z + " minecraft:ladder[facing=north]");
                        // Second ladder cell, one higher.
                        cmd(server, "setblock " + x + " " + (y + 2) + " " + z + " minecraft:ladder[facing=north]");
                        // Top ladder cell.
                        cmd(server, "setblock " + x + " " + (y + 3) + " " + z + " minecraft:ladder[facing=north]");
                        // The cursor moves onto the column top, 3 up and one row on, so the next
                        // jump starts from there.
                        y += 3;
                        // Moves the cursor onto the column's row at z+1.
                        z += 1;
                    }
                } else {
                    set(level, x, y, z, color);
                }
            }
        }
        // Ziel: Goldfläche mit Platte
        z += 3;
        // The finish is a 5×5 gold area starting 3 rows past the last cursor position.
        fill(level, x - 2, y, z, x + 2, y, z + 4, st("minecraft:gold_block"));
        // The finish plate is in the middle of the gold area.
        plate(server, x, y + 1, z + 2, "execute as @p[distance=..2] run pvp kurs parcours ziel", "minecraft:heavy_weighted_pressure_plate");
        // The finish label floats above the plate.
        label(server, x + 0.5, y + 3, z + 2.5, "Ziel!", "gold", 1.5f);
        // Pfosten am Ziel, auf der Goldfläche (y)
        post(level, x - 2, y, z + 4, 2, st("minecraft:polished_blackstone_wall"));
        // The posts stand at the two far corners of the gold area.
        post(level, x + 2, y, z + 4, 2, st("minecraft:polished_blackstone_wall"));
    }

    /** Bridging-Strecke 40 Blöcke. */
    private static void buildBridge(ServerLevel level) {
        // Lays the start and finish pads; the span between them is left empty.
        MinecraftServer server = level.getServer();
        Kind kind = Kind.BEWEGUNG;
        // The bridge course lies on the lobby's middle path.
        int x0 = Area.cx(kind), cz = Area.cz(kind);
        BlockState air = Blocks.AIR.defaultBlockState();
        // The cleared box reaches 6 below the floor, so the floor between the pads is removed.
        fill(level, x0 - 10, GROUND_Y - 6, cz - 20, x0 + 10, GROUND_Y + 12, cz + 34, air);

        // The start pad is white concrete.
        BlockState white = st("minecraft:white_concrete");
        // The start pad covers cz-21 to cz-15. The finish covers cz+26 to cz+32, so the open span
        // from cz-14 to cz+25 is exactly 40 rows.
        fill(level, x0 - 3, GROUND_Y, cz - 21, x0 + 3, GROUND_Y, cz - 15, white);
        // The start plate sits on the pad's south edge.
        plate(server, x0, GROUND_Y + 1, cz - 15, "execute as @p[distance=..2] run pvp kurs bridge start", "minecraft:stone_pressure_plate");
        // The title label floats above the start plate.
        label(server, x0 + 0.5, GROUND_Y + 3.0, cz - 14.5, "Bridging – 40 Blöcke", "gold", 1.2f);
        // A smaller hint label floats below the title.
        label(server, x0 + 0.5, GROUND_Y + 2.5, cz - 14.5, "Auf die Platte stellen = Start", "gray", 0.6f);

        // Ziel
        fill(level, x0 - 3, GROUND_Y, cz + 26, x0 + 3, GROUND_Y, cz + 32, st("minecraft:gold_block"));
        // The finish plate sits on the finish area's north row, cz+27.
        plate(server, x0, GROUND_Y + 1, cz + 27, "execute as @p[distance=..2] run pvp kurs bridge ziel", "minecraft:heavy_weighted_pressure_plate");
        // The finish label floats above its plate.
        label(server, x0 + 0.5, GROUND_Y + 3.0, cz + 27.5, "Ziel!", "gold", 1.5f);
        // The finish posts stand on the far edge at cz+32.
        post(level, x0 - 3, GROUND_Y, cz + 32, 2, st("minecraft:polished_blackstone_wall"));
        // Second finish post, on the opposite side.
        post(level, x0 + 3, GROUND_Y, cz + 32, 2, st("minecraft:polished_blackstone_wall"));
    }

    /** Clutch-Feld: Schachbrett-Boden und Beschriftung. */
    private static void buildClutch(ServerLevel level) {
        // Clears the space above the field and paints its floor, with no structures on top.
        MinecraftServer server = level.getServer();
        Kind kind = Kind.BEWEGUNG;
        // The clutch field lies 60 blocks east of the movement center, at the lobby's east path.
        int x0 = Area.cx(kind) + 60, cz = Area.cz(kind);

        // Boden des Clutch-Feldes
        BlockState white = st("minecraft:white_concrete");
        // Second color of the checkerboard.
        BlockState light = st("minecraft:light_gray_concrete");
        // Clears up to 60 blocks above the floor, 2 blocks wider than the painted floor on each
        // side. The floor layer itself is kept.
        fill(level, x0 - 12, GROUND_Y + 1, cz - 20, x0 + 12, GROUND_Y + 60, cz + 30, Blocks.AIR.defaultBlockState());
        // The squares alternate on the parity of x+z.
        for (int x = x0 - 10; x <= x0 + 10; x++) {
            // The floor runs from cz-20 to cz+28.
            for (int z = cz - 20; z <= cz + 28; z++) {
                set(level, x, GROUND_Y, z, ((x + z) & 1) == 0 ? white : light);
            }
        }

        // Beschriftung
        label(server, x0 + 0.5, GROUND_Y + 3.0, cz - 14.5, "Clutch-Turm", "gold", 1.2f);
        // The label states that the start is a button on the lobby wall; the field has no plate of
        // its own.
        label(server, x0 + 0.5, GROUND_Y + 2.5, cz - 14.5, "Start über den Knopf an der Wand", "gray", 0.6f);
    }

    // ---------------------------------------------------------------- reset

    private static void clearEntities(ServerLevel level, AABB box) {
        // Keeps players and display entities, so the labels survive. TrainingBots that Fight or
        // Drills still claim are also kept; every other TrainingBot goes. The && binds tighter
        // than the ||, so non-bots pass and a bot passes only if neither claim holds.
        List<Entity> targets = level.getEntities((Entity) null, box, e ->
                !(e instanceof Player)
                        && !(e instanceof Display)
                        && (!(e instanceof TrainingBot) || !Fight.isFightBot(e) && !Drills.ownsEntity(e)));
        // Discarding starts only after the list has been collected.
        for (Entity e : targets) e.discard();
    }

    /** Arena komplett leeren und neu einfärben (behält Boden + Gebäude). */
    public static void resetArena(ServerLevel level, Kind kind) {
        // Reset order: entities first, then blocks, then floor.
        int cx = Area.cx(kind), cz = Area.cz(kind);
        // Clears entities in the box given by Area.arenaBox.
        clearEntities(level, Area.arenaBox(kind));
        // The cleared box stays inside the walls at ±21 and reaches the top of the barriers at
        // +40, so walls and frame are left alone.
        fill(level, cx - 20, GROUND_Y + 1, cz - 20, cx + 20, GROUND_Y + 40, cz + 20, Blocks.AIR.defaultBlockState());
        // Repainting restores the floor markings.
        paintArenaFloor(level, kind);
    }

    /** Drill-Feld zurücksetzen: Entities entfernen, Blöcke leeren, Boden neu malen. */
    public static void resetDrill(ServerLevel level, Kind kind) {
        // Same order as resetArena, on the drill field.
        int dx = Area.drillX(kind), cz = Area.cz(kind);
        // Clears entities in the box given by Area.drillBox.
        clearEntities(level, Area.drillBox(kind));
        // Darüber Luft schaffen
        fill(level, dx - 20, GROUND_Y + 1, cz - 20, dx + 20, GROUND_Y + 40, cz + 20, Blocks.AIR.defaultBlockState());
        // Repainting restores the patterns and the start marker.
        paintDrillFloor(level, kind);
    }

    /** Entfernt alle Blöcke knapp über dem Boden innerhalb des Bereichs. */
    public static void clearFluids(ServerLevel level, AABB box) {
        // Despite the name, removes any non-air block from GROUND_Y+1 to GROUND_Y+8.
        BlockState air = Blocks.AIR.defaultBlockState();
        // One mutable position is reused for every cell.
        var p = new BlockPos.MutableBlockPos();
        // The loop leaves out a one-block border of the box. Coordinates are cast with (int). With
        // minX 10 and maxX 20, x runs from 11 to 18.
        for (int x = (int) box.minX + 1; x < (int) box.maxX - 1; x++)
            for (int z = (int) box.minZ + 1; z < (int) box.maxZ - 1; z++)
                for (int y = GROUND_Y + 1; y <= GROUND_Y + 8; y++) {
                    // Moves the shared position to the current cell.
                    p.set(x, y, z);
                    // Only non-air cells are written, so empty space causes no writes.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, air, FLAGS);
                }
    }

    /** Bridge-Strecke leeren (gesetzte Blöcke entfernen). */
    public static void clearBridge(ServerLevel level) {
        // Clears blocks players placed while bridging.
        Kind kind = Kind.BEWEGUNG;
        // Uses the same x0 and cz as buildBridge.
        int x0 = Area.cx(kind), cz = Area.cz(kind);
        // Clears the 40-row gap from cz-14 to cz+25, down to 6 below the floor as buildBridge
        // does.
        fill(level, x0 - 10, GROUND_Y - 6, cz - 14, x0 + 10, GROUND_Y + 10, cz + 25, Blocks.AIR.defaultBlockState());
        // Clears above the start pad from cz-21 to cz-16. This stops short of cz-15, so the start
        // plate is kept.
        fill(level, x0 - 3, GROUND_Y + 1, cz - 21, x0 + 3, GROUND_Y + 6, cz - 16, Blocks.AIR.defaultBlockState());
        // Clears above the finish from cz+28 to cz+31, within x0±2. The plate at cz+27 and the
        // posts at x0±3 on cz+32 are kept.
        fill(level, x0 - 2, GROUND_Y + 1, cz + 28, x0 + 2, GROUND_Y + 6, cz + 31, Blocks.AIR.defaultBlockState());
    }

    /** Clutch-Feld leeren. */
    public static void clearClutch(ServerLevel level) {
        // Clears everything above the checkerboard floor.
        Kind kind = Kind.BEWEGUNG;
        // Uses the same x0 and cz as buildClutch.
        int x0 = Area.cx(kind) + 60, cz = Area.cz(kind);
        // Air is the state written into cleared cells.
        BlockState air = Blocks.AIR.defaultBlockState();
        // One mutable position is reused for every cell.
        var p = new BlockPos.MutableBlockPos();
        // Covers the painted floor area of buildClutch, from GROUND_Y+1 to GROUND_Y+12.
        for (int x = x0 - 10; x <= x0 + 10; x++)
            for (int z = cz - 20; z <= cz + 28; z++)
                for (int y = GROUND_Y + 1; y <= GROUND_Y + 12; y++) {
                    // Moves the shared position to the current cell.
                    p.set(x, y, z);
                    // Only non-air cells are written.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, air, FLAGS);
                }
    }

    // ------------------------------------------------------------- boards

    public static void updateBoards(MinecraftServer server) {
        // Splits the record lines between the two hub boards.
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        // Counts lines placed so far; it decides which board gets each line.
        int i = 0;
        // Lines follow the iteration order of Drills.TYPES.
        for (Drills.Type type : Drills.TYPES.values()) {
            // Asks Stats.top for one entry of the type's record list.
            List<Stats.Entry> top = Stats.top(type.id, type.higherBetter, 1);
            // Each line reads "kind – drill: player (score)", or a dash when the list is empty.
            String line = Lang.world(type.kind.title + " – " + type.name) + ": "
                    + (top.isEmpty() ? "–" : top.get(0).name() + " (" + Lang.world(type.format(top.get(0).score())) + ")");
            (i++ < (Drills.TYPES.size() + 1) / 2 ? left : right).add(line);
        }
        // Fills board 0 with the first half.
        setBoard(server, 0, Lang.world("Bestenliste – Rekorde"), left);
        // Fills board 1 with the rest.
        setBoard(server, 1, Lang.world("Bestenliste – Rekorde"), right);
    }

    /**
     * Builds the same title-plus-lines text array as board, but every entry ends with a newline
     * instead of beginning with one.
     */
    private static void setBoard(MinecraftServer server, int idx, String title, List<String> lines) {
        // The buffer holds the JSON text array.
        var sb = new StringBuilder();
        // The title goes first, in gold and bold.
        sb.append("[{text:").append(Msg.quote(title + "\n")).append(",color:\"gold\",bold:true}");
        // Each line follows in white.
        for (String line : lines) sb.append(",{text:").append(Msg.quote(line + "\n")).append(",color:\"white\",bold:false}");
        // Closes the text array.
        sb.append("]");
        // Replaces the text of the display tagged pvp_board_idx that buildHub summoned. limit=1
        // makes the command act on at most one match.
        cmd(server, "data merge entity @e[type=minecraft:text_display,tag=pvp_board_" + idx + ",limit=1] {text:" + sb + "}");
    }
}
