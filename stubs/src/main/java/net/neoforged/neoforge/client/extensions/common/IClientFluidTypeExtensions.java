// Stand-in for NeoForge's IClientFluidTypeExtensions: client look of a fluid (still texture, tint); host registers them.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };
    Map<Fluid, IClientFluidTypeExtensions> BY_FLUID = new HashMap<>();

    static IClientFluidTypeExtensions of(Fluid fluid) {
        return BY_FLUID.getOrDefault(fluid, DEFAULT);
    }

    /** host: sets the client look of a fluid. */
    static void register(Fluid fluid, ResourceLocation stillTexture, int tint) {
        BY_FLUID.put(fluid, new IClientFluidTypeExtensions() {
            public ResourceLocation getStillTexture() {
                return stillTexture;
            }

            public int getTintColor() {
                return tint;
            }
        });
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
