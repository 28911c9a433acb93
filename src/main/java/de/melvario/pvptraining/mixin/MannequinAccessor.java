package de.melvario.pvptraining.mixin;

import net.minecraft.world.entity.decoration.Mannequin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the mannequin's setter for hiding its description. */
@Mixin(Mannequin.class)
public interface MannequinAccessor {
    /**
     * Makes the setter callable by casting a Mannequin to this interface.
     */
    @Invoker("setHideDescription")
    void pvpTraining$setHideDescription(boolean hide);
}
