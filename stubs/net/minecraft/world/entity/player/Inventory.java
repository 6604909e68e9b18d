// Stand-in for the host's player Inventory: the stacks it holds.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void placeItemBackInInventory(ItemStack stack) {
        if (!stack.isEmpty()) {
            items.add(stack);
        }
    }
}
