// Stand-in for the host's DataComponentType: the key of one kind of item stack component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
