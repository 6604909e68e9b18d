// Stand-in for the host's ItemEntity: a dropped stack and who threw it.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private Entity thrower;

    public ItemEntity(Level level, Vec3 position, ItemStack item) {
        super(EntityTypes.ITEM, level);
        this.item = item;
        // Starts motionless, where the host gives a new dropped item a small random motion.
        setPos(position);
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower;
    }
}
