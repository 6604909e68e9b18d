/*
 * Checks the McCompat helpers against the game's registries and classes. It covers coloured items
 * looked up by colour, with fallbacks when an id is missing from the item registry; team colours
 * set from chat formatting; the instrument id read from a goat horn's component; the swing flag,
 * which holds only for the tick a swing starts; and the entity type of a new TNT minecart. Each
 * test builds its own objects, except the fallback test, which edits the shared item registry
 * through reflection and restores it in finally.
 */
package tellarix.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Instrument;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.TeamColor;

import org.junit.jupiter.api.Test;

class McCompatTest {

    /**
     * Looks the item up by its vanilla id and throws if it is not registered, so the expected
     * values come from the registry rather than from McCompat.
     */
    private static Item item(String path) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(path)).orElseThrow();
    }

    @Test
    void colourGivesItsPaneDyeAndShulkerBox() {
        // The expected ids follow the colour_stained_glass_pane, colour_dye and colour_shulker_box
        // pattern, with light blue written as light_blue.
        assertSame(item("light_blue_stained_glass_pane"), McCompat.pane(DyeColor.LIGHT_BLUE));
        assertSame(item("red_dye"), McCompat.dye(DyeColor.RED));
        assertSame(item("black_shulker_box"), McCompat.shulkerBox(DyeColor.BLACK));
    }

    @Test
    @SuppressWarnings("unchecked")
    void unregisteredIdGivesTheFallbackAndNoColourTheUndyedBox() throws Exception {
        // Reflection reaches the registry's private byId map, so two ids can be unregistered for
        // this test only.
        Field byId = Registry.class.getDeclaredField("byId");
        byId.setAccessible(true);
        Map<Identifier, Item> items = (Map<Identifier, Item>) byId.get(BuiltInRegistries.ITEM);
        // remove hands back the item, so the finally block can put the same instance back.
        Item pane = items.remove(Identifier.withDefaultNamespace("red_stained_glass_pane"));
        Item dye = items.remove(Identifier.withDefaultNamespace("red_dye"));
        try {
            // The two fallbacks differ: a missing pane becomes the plain glass pane, while a
            // missing dye becomes air.
            assertSame(Items.GLASS_PANE, McCompat.pane(DyeColor.RED));
            assertSame(Items.AIR, McCompat.dye(DyeColor.RED));
        } finally {
            items.put(Identifier.withDefaultNamespace("red_stained_glass_pane"), pane);
            items.put(Identifier.withDefaultNamespace("red_dye"), dye);
        }
        // A null colour means undyed, which gives the plain shulker box.
        assertSame(Items.SHULKER_BOX, McCompat.shulkerBox(null));
    }

    @Test
    void teamColourIsSetAndMatchedByNameAndAFormatGivesNone() {
        PlayerTeam team = new PlayerTeam();
        McCompat.setTeamColour(team, ChatFormatting.DARK_AQUA);
        assertEquals(Optional.of(TeamColor.DARK_AQUA), team.getColor());
        assertTrue(McCompat.teamColourIs(team, ChatFormatting.DARK_AQUA));
        assertFalse(McCompat.teamColourIs(team, ChatFormatting.AQUA));

        // BOLD is a format, not a colour, so setting it leaves the team with no colour.
        McCompat.setTeamColour(team, ChatFormatting.BOLD);
        assertEquals(Optional.empty(), team.getColor());
    }

    @Test
    void instrumentIdIsThePathOfTheInstrumentsKey() {
        ItemStack horn = new ItemStack(Items.GOAT_HORN);
        assertNull(McCompat.instrumentId(horn));
        assertNull(McCompat.instrumentId(ItemStack.EMPTY));

        // A direct holder has no registry key, so there is no id to read and the result stays
        // null.
        horn.set(DataComponents.INSTRUMENT, new InstrumentComponent(Holder.direct(new Instrument())));
        assertNull(McCompat.instrumentId(horn));

        // Only a reference holder carries a ResourceKey; the id is that key's path without the
        // namespace.
        horn.set(DataComponents.INSTRUMENT, new InstrumentComponent(Holder.reference(
                new ResourceKey<>(Identifier.withDefaultNamespace("ponder_goat_horn")), new Instrument())));
        assertEquals("ponder_goat_horn", McCompat.instrumentId(horn));
    }

    @Test
    void justSwungHoldsOnlyOnTheTickTheSwingStarts() {
        // Built standalone rather than through TestServer, so no booted server or plug-in is
        // involved.
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alex"),
                ClientInformation.createDefault());
        assertFalse(McCompat.justSwung(player));
        McCompat.swing(player, InteractionHand.MAIN_HAND);
        assertTrue(McCompat.justSwung(player));
        // One tick is enough to clear the swing flag.
        player.tick();
        assertFalse(McCompat.justSwung(player));
    }

    @Test
    void newTntMinecartHasTheRegisteredType() {
        assertSame(EntityTypes.TNT_MINECART, McCompat.newTntMinecart(new Level()).getType());
    }
}
