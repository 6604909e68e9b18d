// Stand-in for the host's Level: a world.
package net.minecraft.world.level;

public class Level {
}
