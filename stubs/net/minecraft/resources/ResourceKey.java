// Stand-in for the host's ResourceKey: the Identifier of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
