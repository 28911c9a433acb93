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

    public T getValue(Identifier id) {
        return holder(id).value();
    }

    public Holder<T> getOrThrow(ResourceKey<T> key) {
        return holder(key.location());
    }

    private synchronized Holder<T> holder(Identifier id) {
        return holders.computeIfAbsent(id, i -> Holder.direct(factory.apply(i)));
    }
}
