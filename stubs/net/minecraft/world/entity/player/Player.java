// Stand-in for the host's Player: its profile, item cooldowns, interactions and drops.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public InteractionResult interactOn(Entity target, InteractionHand hand, Vec3 hit) {
        return target.interact(this, hand, hit);
    }

    public ItemEntity drop(ItemStack stack, boolean around) {
        return drop(stack, around, false);
    }

    /** The stack dropped at the player's feet; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean around, boolean withThrower) {
        if (stack.isEmpty()) {
            return null;
        }
        // The item is only created, never added to the level and given no throw motion, unlike the
        // host's drop.
        ItemEntity item = new ItemEntity(level(), position(), stack);
        if (withThrower) {
            item.setThrower(this);
        }
        return item;
    }
}
