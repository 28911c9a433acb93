// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Starts the stand-in dedicated server on a world folder (default "world") and reads console lines. */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        while (running && (line = in.readLine()) != null) running = console.handle(line);
        if (running) console.handle("stop"); // end of input
    }
}
