// Stand-in for the host's items, registered in BuiltInRegistries.ITEM: those the plug-in names,
// and each colour's stained glass pane, dye and shulker box.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BlocksAttacks;

public final class Items {
    /**
     * Items start with only the components given here; real items also carry defaults such as
     * maximum stack size.
     */
    public static final Item AIR = register("air", Map.of());
    public static final Item GLASS_PANE = register("glass_pane", Map.of());
    public static final Item SHULKER_BOX = register("shulker_box", Map.of());
    public static final Item TRIDENT = register("trident", Map.of());
    public static final Item GOAT_HORN = register("goat_horn", Map.of());
    public static final Item SHIELD = register("shield", Map.of(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(5)));

    static {
        for (DyeColor colour : DyeColor.values()) {
            for (String kind : new String[] {"_stained_glass_pane", "_dye", "_shulker_box"}) {
                register(colour.getSerializedName() + kind, Map.of());
            }
        }
    }

    private Items() {
    }

    private static Item register(String path, Map<? extends DataComponentType<?>, ?> components) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item(components));
    }
}
