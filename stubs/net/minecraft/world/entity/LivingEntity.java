// Stand-in for the host's LivingEntity: health, the items in both hands, item use, arm swings,
// knockback and server damage, each doing only the plain thing its name says.
package net.minecraft.world.entity;

import io.papermc.paper.event.entity.EntityKnockbackEvent;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private static final int SWING_DURATION = 6;

    public boolean swinging;
    public int swingTime;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private float health = 20.0F;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void tick() {
        if (swinging && ++swingTime >= SWING_DURATION) {
            swinging = false;
            swingTime = 0;
        }
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty()) {
            useItem = stack;
        }
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    /** The used item when it blocks attacks, else null. */
    public ItemStack getItemBlockingWith() {
        return isUsingItem() && useItem.has(DataComponents.BLOCKS_ATTACKS) ? useItem : null;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, health);
    }

    /** Blocks the hit with the item in use, or takes the damage and is knocked back from the attacker. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        if (getItemBlockingWith() != null) {
            if (attacker instanceof LivingEntity living) {
                blockUsingItem(level, living, source, amount);
            }
            return false;
        }
        setHealth(health - amount);
        if (attacker != null) {
            knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ(), source, amount, false, attacker,
                EntityKnockbackEvent.Cause.ENTITY_ATTACK);
        }
        return true;
    }

    /** A blocked attacker is pushed back off the shield. */
    protected void blockUsingItem(ServerLevel level, LivingEntity attacker, DamageSource source, float damage) {
        attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ(), source, damage, false, this,
            EntityKnockbackEvent.Cause.SHIELD_BLOCK);
    }

    /** Pushes the entity away from the direction (x, z) with the given strength. */
    public void knockback(double strength, double x, double z, DamageSource source, float damage,
            boolean fromEffect, Entity attacker, EntityKnockbackEvent.Cause cause) {
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        Vec3 old = getDeltaMovement();
        setDeltaMovement(new Vec3(old.x() / 2 - push.x(), old.y(), old.z() / 2 - push.z()));
    }
}
