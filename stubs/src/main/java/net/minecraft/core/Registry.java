// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry that makes one value (and one holder) per id the first time that id is asked for. */
public final class Registry<T> implements HolderLookup<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();

    private final Function<Identifier, T> factory;
    private final Map<Identifier, T> values = new HashMap<>();
    private final Map<Identifier, Holder<T>> holders = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> factory) {
        this.factory = factory;
        synchronized (ALL) {
            ALL.put(key, this);
        }
    }

    /** The registry made for this key (RegistryAccess looks registries up here). */
    static Registry<?> byKey(ResourceKey<?> key) {
        synchronized (ALL) {
            return ALL.get(key);
        }
    }

    public synchronized T getValue(Identifier id) {
        return values.computeIfAbsent(id, factory);
    }

    public synchronized Holder<T> getOrThrow(ResourceKey<T> key) {
        Identifier id = key.location();
        Holder<T> h = holders.get(id);
        if (h == null) {
            h = Holder.direct(getValue(id));
            holders.put(id, h);
        }
        return h;
    }
}
