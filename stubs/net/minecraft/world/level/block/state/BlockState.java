// Stand-in for the host's BlockState: whether the block blocks movement.
package net.minecraft.world.level.block.state;

public record BlockState(boolean blocksMotion) {
}
