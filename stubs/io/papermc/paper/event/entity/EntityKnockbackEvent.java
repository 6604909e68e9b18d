// Stand-in for Paper's EntityKnockbackEvent, of which the plug-in uses the knockback causes.
package io.papermc.paper.event.entity;

public class EntityKnockbackEvent {
    public enum Cause {
        ENTITY_ATTACK,
        SHIELD_BLOCK,
        UNKNOWN
    }
}
