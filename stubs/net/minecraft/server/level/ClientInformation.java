// Stand-in for the host's ClientInformation: the client settings a player joins with.
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() {
        return new ClientInformation();
    }
}
