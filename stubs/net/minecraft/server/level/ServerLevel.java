// Stand-in for the host's ServerLevel: a world of the server, with its spawn.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getSharedSpawnPos() {
        return new Vec3(0.5, 64, 0.5);
    }
}
