package de.melvario.pvptraining;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.Console;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server console with the mod loaded as ./start loads it (fabric.mod.json, mixins
 * through surefire's -javaagent), driven line by line; collects what the console prints.
 */
final class TestServer {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        PrintStream real = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { OUT.write(b); real.write(b); }
            @Override public void write(byte[] b, int off, int len) { OUT.write(b, off, len); real.write(b, off, len); }
        }, true, StandardCharsets.UTF_8));
    }

    final Path world;
    final Console console;

    TestServer(Path world) {
        this.world = world;
        this.console = new Console(world);
    }

    /** A new world folder. */
    static TestServer start() {
        try {
            return new TestServer(Files.createTempDirectory("pvp-world"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A new world folder with the training map built (by the console, an operator). */
    static TestServer withMap() {
        TestServer s = start();
        s.run("/pvp map bauen");
        return s;
    }

    MinecraftServer server() { return console.server(); }

    ServerPlayer player(String name) { return server().getPlayerList().getPlayerByName(name); }

    static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), () -> "missing \"" + p + "\" in:\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String p : parts) assertFalse(out.contains(p), () -> "unexpected \"" + p + "\" in:\n" + out);
    }

    /** Runs the console lines and returns what they printed. */
    synchronized String run(String... lines) {
        int from = OUT.size();
        for (String line : lines) console.handle(line);
        byte[] all = OUT.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    void stop() {
        if (console.server().isRunning()) run("stop");
    }
}
