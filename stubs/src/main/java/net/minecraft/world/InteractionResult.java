// Stand-in for Minecraft's InteractionResult: outcome of using a block.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
