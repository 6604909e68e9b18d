// Stand-in for the host's advancement triggers: each records its criterion on the player's
// advancements, which keep it while their listeners are attached.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class CriteriaTriggers {
    public static final EntityHurtPlayer ENTITY_HURT_PLAYER = new EntityHurtPlayer();
    public static final PlayerHurtEntity PLAYER_HURT_ENTITY = new PlayerHurtEntity();

    private CriteriaTriggers() {
    }

    public static final class EntityHurtPlayer {
        public void trigger(ServerPlayer player, DamageSource source, float dealt, float taken, boolean blocked) {
            player.getAdvancements().trigger("entity_hurt_player");
        }
    }

    public static final class PlayerHurtEntity {
        public void trigger(ServerPlayer player, Entity victim, DamageSource source, float dealt, float taken, boolean blocked) {
            player.getAdvancements().trigger("player_hurt_entity");
        }
    }
}
