// Stand-in for the host's built-in registries of items and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // The entries register themselves as their holder classes load, so these load with the
        // registries and a lookup never comes before them.
        for (String holder : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityTypes"}) {
            try {
                Class.forName(holder);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    private BuiltInRegistries() {
    }
}
