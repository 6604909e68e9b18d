// Stand-in for the host's BlocksAttacks component: how long an item must be in use before it blocks.
package net.minecraft.world.item.component;

public record BlocksAttacks(int blockDelayTicks) {
}
