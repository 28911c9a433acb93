// Stand-in for the game server (Minecraft): not the product, only what the mod calls and the console needs.
package net.minecraft.world.entity;

import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;

public final class EntityTypes {
    private EntityTypes() {}

    public static final EntityType<Mannequin> MANNEQUIN = new EntityType<>("minecraft:mannequin", 0.6F, 1.8F, 1.62F);
    /**
     * Each type here holds only an id and a fixed size, unlike Minecraft, where the player's box
     * changes with pose, such as when sneaking or swimming.
     */
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", 0.6F, 1.8F, 1.62F);
    public static final EntityType<EndCrystal> END_CRYSTAL = new EntityType<>("minecraft:end_crystal", 2.0F, 2.0F, 1.7F);
    public static final EntityType<Arrow> ARROW = new EntityType<>("minecraft:arrow", 0.5F, 0.5F, 0.13F);
    public static final EntityType<ThrownSplashPotion> SPLASH_POTION =
            new EntityType<>("minecraft:splash_potion", 0.25F, 0.25F, 0.2F);
    public static final EntityType<FishingHook> FISHING_BOBBER =
            new EntityType<>("minecraft:fishing_bobber", 0.25F, 0.25F, 0.2F);
}
