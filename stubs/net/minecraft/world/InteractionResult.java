// Stand-in for the host's InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    PASS
}
