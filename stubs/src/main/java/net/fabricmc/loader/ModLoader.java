// Stand-in for Fabric Loader: not the product, only reads the mods' fabric.mod.json and starts their entrypoints.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.api.ModInitializer;

public final class ModLoader {
    private static boolean initialized;

    private ModLoader() {
    }

    // Creates every mod's "main" entrypoints and calls onInitialize(); only the first call does anything.
    public static synchronized void initMods() {
        if (initialized) return;
        initialized = true;
        for (String name : strings("entrypoints", "main")) {
            try {
                Class<?> type = Class.forName(name, true, ModLoader.class.getClassLoader());
                ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start entrypoint " + name, e);
            }
        }
    }

    // The string entries of one list in every fabric.mod.json, e.g. ("mixins") or ("entrypoints", "main").
    static List<String> strings(String... path) {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonElement e = mod;
            for (String key : path) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
            if (e == null || !e.isJsonArray()) continue;
            for (JsonElement item : e.getAsJsonArray()) {
                // An entry is a plain string or an object naming it ("value" for entrypoints, "config" for mixins).
                if (item.isJsonObject()) {
                    JsonObject o = item.getAsJsonObject();
                    item = o.has("value") ? o.get("value") : o.get("config");
                }
                if (item != null) out.add(item.getAsString());
            }
        }
        return out;
    }

    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }
}
