// Stand-in for the host's Item: a kind of item and the components its stacks start with.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class Item {
    private final Map<DataComponentType<?>, Object> components;

    public Item(Map<? extends DataComponentType<?>, ?> components) {
        this.components = new HashMap<>(components);
    }

    public Map<DataComponentType<?>, Object> components() {
        return components;
    }
}
