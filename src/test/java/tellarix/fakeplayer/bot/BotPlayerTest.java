/*
 * Spawns bots through the /tellarix bot commands on a fresh TestServer and checks how they behave.
 * A shield blocks only once it has been raised long enough and is off cooldown. A blocked hit
 * pushes the attacker back, while an open hit hurts the bot and knocks it away. A trident counts
 * as wet per bot, according to the riptideAnywhere setting. Spawn and use refuse bad names. The
 * spawn helper finds the bot in the player list after the command, and raiseShield ties the use
 * command to the bot's shieldUpTicks count.
 */
package tellarix.fakeplayer.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tellarix.TestServer;

class BotPlayerTest {

    private TestServer t;

    @BeforeEach
    void start() throws Exception {
        t = new TestServer();
    }

    @AfterEach
    void stop() {
        t.close();
    }

    private BotPlayer spawn(String name) throws Exception {
        t.run("tellarix bot spawn " + name);
        // Gives null if the spawn was refused; otherwise the entry is the BotPlayer that spawn
        // placed.
        return (BotPlayer) t.server.getPlayerList().getPlayerByName(name);
    }

    /** Gives the bot a shield, turns use on and ticks until the shield is up for its delay. */
    private ItemStack raiseShield(BotPlayer bot) throws Exception {
        ItemStack shield = new ItemStack(Items.SHIELD);
        // The off hand is used here, because with an empty main hand the action pack uses the
        // off-hand item.
        bot.setItemInHand(InteractionHand.OFF_HAND, shield);
        t.run("tellarix bot use " + bot.getGameProfile().name());
        // Stops at 5 ticks of use, or after 10 ticks so a shield that never comes up fails later
        // instead of looping. Each tick before that must show no blocking item, so blocking cannot
        // start early.
        for (int tick = 0; bot.shieldUpTicks() < 5 && tick < 10; tick++) {
            assertNull(bot.getItemBlockingWith());
            t.server.tickServer();
        }
        return shield;
    }

    @Test
    void shieldBlocksOnlyOnceUpForItsDelayAndOffCooldown() throws Exception {
        BotPlayer bot = spawn("Alex");
        ItemStack shield = raiseShield(bot);
        assertSame(shield, bot.getItemBlockingWith());

        // A cooldown on the shield stops it blocking even while it is still raised.
        bot.getCooldowns().addCooldown(shield, 20);
        assertNull(bot.getItemBlockingWith());

        t.run("tellarix bot stop Alex");
        assertFalse(bot.isUsingItem());
        // After run's tick the bot has stopped using the item, and the counter is back at 0.
        assertEquals(0, bot.shieldUpTicks());
        assertNull(bot.getItemBlockingWith());
    }

    @Test
    void blockedHitPushesTheAttackerBackAndAnOpenHitKnocksTheBotAway() throws Exception {
        BotPlayer bot = spawn("Alex");
        BotPlayer attacker = spawn("Steve");
        // The attacker stands 2 blocks along +x from the bot, so being pushed away means positive
        // x velocity for the attacker and negative for the bot.
        attacker.setPos(bot.position().add(new Vec3(2, 0, 0)));
        raiseShield(bot);

        // hurtServer returns false and health stays at 20, which shows the 4 damage was fully
        // blocked.
        assertFalse(bot.hurtServer(t.server.overworld(), new DamageSource(attacker), 4.0F));
        assertEquals(20.0F, bot.getHealth());
        assertTrue(attacker.getDeltaMovement().x() > 0, "attacker pushed away from the bot");

        t.run("tellarix bot stop Alex");
        assertTrue(bot.hurtServer(t.server.overworld(), new DamageSource(attacker), 4.0F));
        // 20 minus the 4 damage, now that the shield is down.
        assertEquals(16.0F, bot.getHealth());
        assertTrue(bot.getDeltaMovement().x() < 0, "bot knocked away from the attacker");
    }

    @Test
    void tridentCountsAsWetOnlyWhereRiptideAnywhereIsOnForThatBot() throws Exception {
        BotPlayer alex = spawn("Alex");
        BotPlayer steve = spawn("Steve");
        alex.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
        steve.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.TRIDENT));
        // Before the settings file exists every key reads false, so a trident alone is not wet.
        assertFalse(alex.isInWaterOrRain());

        // EffectiveSettings.of reads the file on every call, so writing it mid-test takes effect.
        // Steve's own key overrides the global true.
        Files.writeString(Path.of("config/tellarix.properties"), "riptideAnywhere=true\nriptideAnywhere.Steve=false\n");
        assertTrue(alex.isInWaterOrRain());
        assertFalse(steve.isInWaterOrRain());
    }

    @Test
    void spawningAnOnlineNameAndDrivingANameThatIsNoBotAreRefused() throws Exception {
        spawn("Alex");
        assertTrue(t.run("tellarix bot spawn Alex").contains("Alex is already online."));
        assertTrue(t.run("tellarix bot use Steve").contains("No bot called Steve is online."));
    }
}
