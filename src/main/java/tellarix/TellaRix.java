/*
 * Starts the plug-in when Paper enables it. It records Paper as the platform, with plugins/ as the
 * extensions folder, runs the extension puller's config setup, then registers the whole /tellarix
 * tree on the server's command dispatcher. The extensions branch sends list and update straight to
 * ExtensionPuller, and sends pull and unload through a one-word id. The bot branch sends spawn,
 * use and stop through a one-word name to BotPlayer; use and stop differ only in the flag they
 * pass.
 */
package tellarix;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.nio.file.Path;
import java.util.function.BiFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

import org.bukkit.plugin.java.JavaPlugin;

import tellarix.extensions.ExtensionPuller;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.platform.Platform;

/** The plug-in's main class: sets the platform, resets the extension host list and registers /tellarix. */
public final class TellaRix extends JavaPlugin {

    @Override
    public void onEnable() {
        MinecraftServer server = MinecraftServer.getServer();
        // Set before any command can run: ExtensionNotice lists Platform.get().extensionsDir(),
        // and get() gives null until this set.
        Platform.set(new Platform("Paper", Path.of("plugins")));
        ExtensionPuller.ensureConfig();
        server.getCommands().getDispatcher().register(Commands.literal("tellarix")
                .then(Commands.literal("extensions")
                        .then(Commands.literal("list").executes(c -> ExtensionPuller.list(c.getSource())))
                        .then(Commands.literal("pull").then(word("id", ExtensionPuller::pull)))
                        .then(Commands.literal("update").executes(c -> ExtensionPuller.update(c.getSource())))
                        .then(Commands.literal("unload").then(word("id", ExtensionPuller::unload))))
                .then(Commands.literal("bot")
                        .then(Commands.literal("spawn").then(word("name", BotPlayer::spawn)))
                        .then(Commands.literal("use").then(word("name", (src, name) -> BotPlayer.use(src, name, true))))
                        .then(Commands.literal("stop").then(word("name", (src, name) -> BotPlayer.use(src, name, false))))));
    }

    /** A word argument whose command gets the source and the typed word. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> word(String name,
            BiFunction<CommandSourceStack, String, Integer> command) {
        // StringArgumentType.word() takes a single unquoted word, so a name or id with a space
        // never reaches the command. The word is read back under the same name the argument was
        // registered with.
        return Commands.argument(name, StringArgumentType.word())
                .executes(c -> command.apply(c.getSource(), StringArgumentType.getString(c, name)));
    }
}
