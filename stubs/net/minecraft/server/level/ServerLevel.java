// Stand-in for the host's ServerLevel: the server's world, with its spawn.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    public Vec3 getSharedSpawnPos() {
        return new Vec3(0.5, 64, 0.5);
    }
}
