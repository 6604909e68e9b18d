// Stand-in for the host's CommandSourceStack: who runs a command, and where. Messages reach the
// player it stands for, or standard output for the console, which shows them without colour codes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, ServerLevel level, Vec3 position) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.position = position;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println(message.getString().replaceAll("\u00a7.", ""));
        }
    }

    public void sendFailure(Component message) {
        sendSystemMessage(Component.literal("\u00a7c" + message.getString()));
    }
}
