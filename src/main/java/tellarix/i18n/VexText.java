package tellarix.i18n;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** The chat text of TellaRix's messages. */
public final class VexText {

    private VexText() {}

    public static Component literal(String text) {
        return Component.literal(text);
    }

    /** The text as the given source is shown it: every source reads the same literal text. */
    public static Component literal(CommandSourceStack src, String text) {
        return literal(text);
    }
}
