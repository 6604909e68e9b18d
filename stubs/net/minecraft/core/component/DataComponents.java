// Stand-in for the host's DataComponents, with the components the plug-in reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.InstrumentComponent;

public final class DataComponents {
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>();
    public static final DataComponentType<InstrumentComponent> INSTRUMENT = new DataComponentType<>();

    private DataComponents() {
    }
}
