// Stand-in for the host's Entity: its type, level, position, motion, tags and the damage flags
// that the plug-in reads and writes. It has no physics: motion is only kept.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public int invulnerableTime;
    public boolean hurtMarked;
    private final EntityType<?> type;
    private final Level level;
    private final Set<String> tags = new HashSet<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean invulnerable;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Set<String> entityTags() {
        return tags;
    }

    /** A plain entity has nothing to do when a player interacts with it. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hit) {
        return InteractionResult.PASS;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public double getX() {
        return position.x();
    }

    public double getZ() {
        return position.z();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    /** The stand-in world has no water and no weather. */
    public boolean isInWaterOrRain() {
        return false;
    }
}
