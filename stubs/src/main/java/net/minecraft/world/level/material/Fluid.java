// Stand-in for Minecraft's Fluid: a registered fluid kind (AE2 fluid keys wrap it).
package net.minecraft.world.level.material;

public class Fluid {
}
