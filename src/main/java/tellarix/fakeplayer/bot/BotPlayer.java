/*
 * Creates and steers server-side player entities for /tellarix bot. spawn builds a BotPlayer with
 * an offline-style id and adds it through the player list. use flips the use flag in the bot's
 * action pack. Each tick, after the inherited tick, the bot counts how many ticks in a row it has
 * been using an item that has the blocks-attacks component, and shieldUpTicks exposes that count.
 * A blocked hit shoves the attacker away from the bot.
 */
package tellarix.fakeplayer.bot;

import com.mojang.authlib.GameProfile;

import io.papermc.paper.event.entity.EntityKnockbackEvent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import tellarix.compat.CompatServerPlayer;
import tellarix.i18n.VexText;

/** A server-side bot player, spawned and driven with {@code /tellarix bot}. */
public class BotPlayer extends CompatServerPlayer {

    /**
     * Reset to 0 on any tick the bot is not using such an item, so the count never carries over
     * from an earlier raise.
     */
    private int shieldUpTicks;

    public BotPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(server, level, profile, ClientInformation.createDefault());
    }

    /** <code>/tellarix bot spawn &lt;name&gt;</code>: an offline-mode bot where the source stands. */
    public static int spawn(CommandSourceStack src, String name) {
        MinecraftServer server = src.getServer();
        // Refuses any online name, bot or real player, so the name stays unique among online
        // players.
        if (server.getPlayerList().getPlayerByName(name) != null) {
            src.sendFailure(VexText.literal("[TellaRix] " + name + " is already online."));
            return 0;
        }
        // The same derivation offline-mode servers use: a version 3 UUID from the MD5 of
        // "OfflinePlayer:" plus the name, so one name always maps to one id.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        BotPlayer bot = new BotPlayer(server, src.getLevel(), new GameProfile(id, name));
        // The position is set before placeNewPlayer so the bot joins where the source stands.
        bot.setPos(src.getPosition());
        server.getPlayerList().placeNewPlayer(bot);
        src.sendSystemMessage(VexText.literal(src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7aSpawned bot \u00a7f" + name));
        return 1;
    }

    /** <code>/tellarix bot use|stop &lt;name&gt;</code>: turns the bot's use action on or off. */
    public static int use(CommandSourceStack src, String name, boolean on) {
        // A real player with that name also fails the instanceof, so only bots can be driven.
        if (!(src.getServer().getPlayerList().getPlayerByName(name) instanceof BotPlayer bot)) {
            src.sendFailure(VexText.literal("[TellaRix] No bot called " + name + " is online."));
            return 0;
        }
        // Only sets the flag; the item is actually started or stopped later by
        // BotPlayerActionPack.onUpdate, not here.
        bot.botActionPack().setUse(on);
        src.sendSystemMessage(VexText.literal(src, "\u00a78[\u00a76TellaRix\u00a78] \u00a7f" + name
                + (on ? " \u00a77uses the item in its hand." : " \u00a77stops using its item.")));
        return 1;
    }

    /** Ticks in a row that the bot has been using an item that blocks attacks. */
    public int shieldUpTicks() {
        return shieldUpTicks;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after super.tick() so it sees the use state that tick left. Example: three ticks
        // with a raised shield give 1, 2, 3, and one tick without use gives 0.
        shieldUpTicks = isUsingItem() && getUseItem().has(DataComponents.BLOCKS_ATTACKS) ? shieldUpTicks + 1 : 0;
    }

    @Override
    protected void vexKnockback(double strength, double x, double z) {
        superKnockback(strength, x, z);
    }

    /**
     * Vanilla knockback moves an entity against the given direction, so passing bot minus attacker
     * pushes the attacker away. With the attacker 2 blocks east, x is -2 and its x velocity turns
     * positive, as BotPlayerTest checks.
     */
    @Override
    protected void vexBlockUsingItem(ServerLevel level, LivingEntity attacker) {
        // The attacker is pushed back off the shield.
        attacker.knockback(0.5, getX() - attacker.getX(), getZ() - attacker.getZ(), null, 0.0F, false, this,
                EntityKnockbackEvent.Cause.SHIELD_BLOCK);
    }
}
