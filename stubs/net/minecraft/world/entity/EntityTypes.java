// Stand-in for the host's entity types, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt");
    public static final EntityType<ItemEntity> ITEM = register("item");
    public static final EntityType<MinecartTNT> TNT_MINECART = register("tnt_minecart");

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String path) {
        Identifier id = Identifier.withDefaultNamespace(path);
        // A repeated path replaces the first entry here, where the host's registry throws.
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<T>(id));
    }
}
