// Stand-in for the host's advancement tree, which players' advancement listeners are built from.
package net.minecraft.server;

public class ServerAdvancementManager {
}
