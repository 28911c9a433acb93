// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;

import com.mojang.brigadier.suggestion.Suggestion;
import net.fabricmc.loader.ModLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPunchPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The server console, which also plays the clients: one line at a time (see README). The server
 * ticks only on "wait", so a session is repeatable.
 */
public class Console {
    private final MinecraftServer server;
    private ServerPlayer current;

    public Console(Path worldDir) {
        ModLoader.initMods();
        server = new MinecraftServer(worldDir);
        server.start();
    }

    public MinecraftServer server() { return server; }

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        String raw = line.stripLeading().replaceAll("[\\r\\n]+$", "");
        String[] a = raw.strip().split("\\s+");
        if (server.isRunning() && !a[0].isEmpty() && !a[0].startsWith("#")) {
            System.out.println("> " + raw);
            try {
                run(raw, a);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        if (server.isRunning()) return true;
        server.stop();
        return false;
    }

    private void run(String raw, String[] a) {
        if (raw.startsWith("/")) {
            server.getCommands().performPrefixedCommand(source(), raw.strip());
            return;
        }
        ServerLevel level = server.overworld();
        switch (a[0]) {
            case "join" -> {
                current = server.getPlayerList().getPlayerByName(a[1]);
                if (current != null) {
                    System.out.println(a[1] + " is already online");
                    return;
                }
                boolean de = has(a, "de"), op = has(a, "op");
                ServerPlayer p = new ServerPlayer(level, a[1], de ? "de_de" : "en_us", op);
                server.getPlayerList().placeNewPlayer(p);
                current = p;
            }
            case "as" -> {
                ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]);
                if (p == null) throw new IllegalArgumentException("no player " + a[1]);
                current = p;
            }
            case "leave" -> {
                ServerPlayer p = a.length > 1 ? server.getPlayerList().getPlayerByName(a[1]) : player();
                if (p == null) throw new IllegalArgumentException("no player " + a[1]);
                server.getPlayerList().remove(p);
                if (p == current) current = null;
            }
            case "wait" -> {
                int n = Integer.parseInt(a[1]);
                // Each "wait n" runs n ticks back to back and stops early if a tick stops the
                // server. The real dedicated server ticks on its own about 20 times a second, but
                // here the world does not change between console lines.
                for (int i = 0; i < n && server.isRunning(); i++) server.tickServer();
            }
            case "tp" -> {
                ServerPlayer p = player();
                float yaw = a.length > 4 ? Float.parseFloat(a[4]) : p.getYRot();
                p.teleportTo(level, num(a[1]), num(a[2]), num(a[3]), Set.of(), yaw, 0, true);
                System.out.println(p.getPlainTextName() + " at " + p.position() + " yaw " + yaw);
            }
            case "swing" -> player().connection.handlePunch(new ServerboundPunchPacket());
            case "attack" -> attack(a);
            case "select" -> {
                player().getInventory().setSelectedSlot(Integer.parseInt(a[1]));
                System.out.println("selected slot " + a[1] + ": " + player().getMainHandItem());
            }
            case "swap" -> { // the F key: main hand and offhand change places
                ServerPlayer p = player();
                ItemStack main = p.getMainHandItem();
                p.setItemSlot(EquipmentSlot.MAINHAND, p.getOffhandItem());
                p.setItemSlot(EquipmentSlot.OFFHAND, main);
                System.out.println("offhand: " + p.getOffhandItem() + ", main hand: " + p.getMainHandItem());
            }
            case "use" -> use(level, a.length > 1 ? entity(a[1]) : null);
            case "release" -> {
                player().stopUsingItem();
                System.out.println(player().getPlainTextName() + " lowers the item");
            }
            case "inv" -> inventory(player());
            case "entities" -> entities(level);
            case "block" -> {
                BlockPos pos = BlockPos.containing(num(a[1]), num(a[2]), num(a[3]));
                System.out.println("block " + pos + ": " + level.getBlockState(pos));
            }
            case "suggest" -> suggest(raw.length() > 7 ? raw.substring(8) : "");
            case "stop" -> server.stop();
            default -> System.out.println("unknown console line: " + raw);
        }
    }

    /** The current player's command source, or the console's. */
    private CommandSourceStack source() {
        return current != null ? current.createCommandSourceStack() : server.createCommandSourceStack();
    }

    private static boolean has(String[] a, String word) {
        for (int i = 2; i < a.length; i++) if (a[i].equalsIgnoreCase(word)) return true;
        return false;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private ServerPlayer player() {
        if (current == null || current.isRemoved()) throw new IllegalStateException("no player: join first");
        return current;
    }

    private Entity entity(String id) {
        for (Entity e : server.overworld().getAllEntities())
            if (String.valueOf(e.getId()).equals(id.replace("#", ""))) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    /** The nearest entity (not the player) that can be hit, within range. */
    private Entity nearest(double range, boolean livingOnly) {
        ServerPlayer p = player();
        Entity best = null;
        for (Entity e : server.overworld().getAllEntities()) {
            if (e == p || !(e instanceof LivingEntity || !livingOnly && e instanceof EndCrystal) || !e.isAlive()) continue;
            double d = e.position().distanceTo(p.position());
            if (d <= range && (best == null || d < best.position().distanceTo(p.position()))) best = e;
        }
        return best;
    }

    private static String describe(Entity e) {
        String s = "#" + e.getId() + " " + e.getType() + " \"" + e.getPlainTextName() + "\" at " + e.position();
        return e instanceof LivingEntity le ? s + String.format(Locale.ROOT, " health %.1f", le.getHealth() + le.getAbsorptionAmount()) : s;
    }

    private void attack(String[] a) {
        ServerPlayer p = player();
        Entity target = a.length > 1 ? entity(a[1]) : nearest(4.5, false);
        p.connection.handlePunch(new ServerboundPunchPacket());
        if (target == null) {
            System.out.println(p.getPlainTextName() + " punches the air");
            return;
        }
        String before = describe(target);
        p.attack(target);
        System.out.println(p.getPlainTextName() + " attacks " + before + " -> "
                + (target.isRemoved() ? "gone" : describe(target).replaceAll(".* health ", "health ")));
    }

    private void use(ServerLevel level, Entity chosen) {
        ServerPlayer p = player();
        ItemStack main = p.getMainHandItem();
        String name = p.getPlainTextName();
        if (main.is(Items.BOW)) {
            Entity t = chosen != null ? chosen : nearest(64, true);
            if (t == null) throw new IllegalStateException("nothing to shoot at");
            shoot(level, p, main, t);
            System.out.println(name + " shoots at " + describe(t));
        } else if (main.is(Items.FISHING_ROD)) {
            if (p.fishing != null) {
                p.fishing.retrieve();
                System.out.println(name + " reels in");
                return;
            }
            Entity t = chosen != null ? chosen : nearest(20, true);
            if (t == null) throw new IllegalStateException("nothing to hook");
            level.addFreshEntity(new FishingHook(p, t));
            System.out.println(name + " hooks " + describe(t));
        } else if (main.is(Items.SPLASH_POTION)) {
            // The real game throws a splash potion forward along where the player looks. Here it
            // gets a straight-down speed of 0.5 instead, so it lands at the thrower's feet
            // wherever they face.
            ThrownSplashPotion pot = new ThrownSplashPotion(level, p, main.copy());
            pot.setDeltaMovement(0, -0.5, 0);
            level.addFreshEntity(pot);
            main.shrink(1);
            if (main.isEmpty()) p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            System.out.println(name + " throws a splash potion at their feet");
        } else if (main.is(Items.WATER_BUCKET)) {
            // The real bucket places water on the block face the player is looking at. Here it
            // starts at the feet and steps down through at most 6 air blocks. If solid ground is
            // then right below, the water goes there; otherwise it goes back at the feet. For
            // example, a player 3 blocks above stone gets water 3 blocks lower, just above the
            // stone.
            BlockPos pos = BlockPos.containing(p.getX(), p.getY(), p.getZ());
            for (int i = 0; i < 6 && level.getBlockState(pos.below()).isAir(); i++) pos = pos.below(); // falling: onto the ground
            if (!level.getBlockState(pos.below()).isSolid()) pos = BlockPos.containing(p.getX(), p.getY(), p.getZ());
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
            System.out.println(name + " places water at " + pos);
        } else if (main.is(Items.END_CRYSTAL)) {
            Vec3 f = p.getForward();
            // The real game places a crystal on the obsidian or bedrock block the player clicks.
            // Here the spot is 2 blocks ahead of the feet along the facing direction, which must
            // be air with obsidian or bedrock below it.
            BlockPos spot = BlockPos.containing(p.getX() + f.x * 2, p.getY(), p.getZ() + f.z * 2);
            var below = level.getBlockState(spot.below());
            if (!(below.is(Blocks.OBSIDIAN) || below.is(Blocks.BEDROCK)) || !level.getBlockState(spot).isAir())
                throw new IllegalStateException("no obsidian or bedrock to place a crystal on at " + spot.below());
            EndCrystal c = new EndCrystal(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
            level.addFreshEntity(c);
            main.shrink(1);
            if (main.isEmpty()) p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            System.out.println(name + " places " + describe(c));
        } else if (main.is(Items.SHIELD) || p.getOffhandItem().is(Items.SHIELD)) {
            p.startUsingItem(main.is(Items.SHIELD) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            System.out.println(name + " raises the shield");
        } else {
            System.out.println(name + " has nothing to use in hand (" + main + ")");
        }
    }

    /** A full-power arrow aimed as a good player aims: leading a moving target, allowing for the drop. */
    private static void shoot(ServerLevel level, ServerPlayer p, ItemStack bow, Entity t) {
        Vec3 eye = p.getEyePosition();
        Vec3 aim = t.position().add(0, t.getBbHeight() * 0.5, 0);
        double angle = 0;
        for (int round = 0; round < 3; round++) {
            Vec3 to = aim.subtract(eye);
            double hor = to.horizontalDistance(), bestErr = Double.MAX_VALUE;
            int ticks = 0;
            for (double deg = -45; deg <= 60; deg += 0.05) {
                double r = Math.toRadians(deg), vx = Math.cos(r) * 3, vy = Math.sin(r) * 3, px = 0, py = 0;
                int n = 0;
                while (px < hor && n < 200) {
                    double ox = px, oy = py;
                    px += vx;
                    py += vy;
                    vx *= 0.99;
                    vy = vy * 0.99 - 0.05;
                    n++;
                    if (px >= hor) py = oy + (py - oy) * (hor - ox) / (px - ox);
                }
                double err = Math.abs(py - to.y);
                if (err < bestErr) {
                    bestErr = err;
                    angle = deg;
                    ticks = n;
                }
            }
            Vec3 v = t.getKnownMovement();
            aim = t.position().add(0, t.getBbHeight() * 0.5, 0).add(v.x * ticks, 0, v.z * ticks);
        }
        Vec3 to = aim.subtract(eye);
        double hor = Math.max(1.0E-6, to.horizontalDistance()), r = Math.toRadians(angle);
        Arrow arrow = new Arrow(level, p, new ItemStack(Items.ARROW), bow);
        arrow.setPos(eye.x, eye.y, eye.z);
        arrow.shoot(to.x / hor * Math.cos(r), Math.sin(r), to.z / hor * Math.cos(r), 3.0F, 0.0F);
        arrow.setCritArrow(true);
        level.addFreshEntity(arrow);
    }

    private static void inventory(ServerPlayer p) {
        System.out.printf(Locale.ROOT, "%s: health %.1f/%.1f, absorption %.1f, food %d, at %s%n", p.getPlainTextName(),
                p.getHealth(), p.getMaxHealth(), p.getAbsorptionAmount(), p.getFoodData().getFoodLevel(), p.position());
        StringJoiner effects = new StringJoiner(", ");
        for (MobEffectInstance e : p.getActiveEffects()) effects.add(e.toString());
        System.out.println("  effects: " + (effects.length() == 0 ? "none" : effects));
        for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.OFFHAND})
            System.out.println("  " + s.name().toLowerCase(Locale.ROOT) + ": " + p.getItemBySlot(s));
        Inventory inv = p.getInventory();
        System.out.println("  mainhand: slot " + inv.getSelectedSlot() + (p.isUsingItem() ? " (in use)" : ""));
        for (int i = 0; i < 36; i++)
            if (!inv.getItem(i).isEmpty()) System.out.println("  slot " + i + ": " + inv.getItem(i));
    }

    private void entities(ServerLevel level) {
        Vec3 at = current != null ? current.position() : null;
        List<Entity> list = new ArrayList<>();
        for (Entity e : level.getAllEntities()) if (at == null || e.position().distanceTo(at) <= 40) list.add(e);
        if (at != null) list.sort(Comparator.comparingDouble(e -> e.position().distanceTo(at)));
        for (Entity e : list) System.out.println("  " + describe(e));
        System.out.println(list.size() + " entities" + (at != null ? " within 40 blocks" : ""));
    }

    private void suggest(String partial) {
        var dispatcher = server.getCommands().getDispatcher();
        StringJoiner out = new StringJoiner(", ");
        for (Suggestion s : dispatcher.getCompletionSuggestions(dispatcher.parse(partial, source())).join().getList())
            out.add(s.getText());
        System.out.println("suggestions: " + out);
    }
}
