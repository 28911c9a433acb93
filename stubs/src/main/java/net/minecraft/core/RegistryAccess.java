// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** The server's registries. Any implementation (even `new RegistryAccess() {}`) reaches the shared ones. */
public interface RegistryAccess {
    @SuppressWarnings("unchecked")
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) Registry.byKey(key);
    }
}
