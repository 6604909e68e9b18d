// Stand-in for the host's Instrument, of which the plug-in reads only the registry key.
package net.minecraft.world.item;

public record Instrument() {
}
