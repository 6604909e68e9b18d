// Stand-in for the host's EntityType: a registered kind of entity and its registry holder.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class EntityType<T extends Entity> {
    private final Holder<EntityType<?>> holder;

    EntityType(Identifier id) {
        this.holder = Holder.reference(new ResourceKey<>(id), this);
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }
}
