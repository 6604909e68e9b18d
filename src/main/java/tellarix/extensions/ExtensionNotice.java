package tellarix.extensions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;

import tellarix.i18n.VexText;
import tellarix.platform.Platform;

/**
 * Tells a command source which extension jars are installed. The folder is listed once and the
 * list is kept until {@link #invalidate()}, which a pull or an unload calls after changing it.
 */
public final class ExtensionNotice {

    private static List<String> jars;

    private ExtensionNotice() {}

    public static synchronized void invalidate() {
        jars = null;
    }

    public static synchronized void send(CommandSourceStack src) {
        if (jars == null) {
            try (Stream<Path> s = Files.list(Platform.get().extensionsDir())) {
                jars = s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".jar")).sorted().toList();
            } catch (IOException e) {
                jars = List.of();
            }
        }
        src.sendSystemMessage(VexText.literal(src, "\u00a78[\u00a76TellaRix\u00a78] \u00a77Extensions installed: \u00a7f"
                + (jars.isEmpty() ? "none" : String.join("\u00a77, \u00a7f", jars))));
    }
}
