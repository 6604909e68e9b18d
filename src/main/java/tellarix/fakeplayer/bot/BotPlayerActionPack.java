package tellarix.fakeplayer.bot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/** The actions a bot keeps doing from tick to tick: here, using the item in its hand. */
public class BotPlayerActionPack {

    private final ServerPlayer player;
    private boolean use;

    public BotPlayerActionPack(ServerPlayer player) {
        this.player = player;
    }

    /** Turns the use action on or off. */
    public void setUse(boolean use) {
        this.use = use;
    }

    /** Runs before the vanilla tick: starts using the main hand's item, else the off hand's, or stops. */
    public void onUpdate() {
        if (use && !player.isUsingItem()) {
            player.startUsingItem(player.getMainHandItem().isEmpty() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        } else if (!use && player.isUsingItem()) {
            player.stopUsingItem();
        }
    }
}
