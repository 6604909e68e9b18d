// Stand-in for the host's ParticleType.
package net.minecraft.core.particles;

public final class ParticleType<T> {
}
