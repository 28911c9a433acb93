// Stand-in for Fabric Loader's entrypoint interface: not the product, only what the mod implements.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
