// Stand-in for the host's PlayerAdvancements: it records the criteria triggered while its
// listeners are attached.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public class PlayerAdvancements {
    private final List<String> triggered = new ArrayList<>();
    private boolean listening = true;

    public void clearTriggers() {
        listening = false;
    }

    public void reload(ServerAdvancementManager manager) {
        listening = true;
    }

    public void trigger(String criterion) {
        if (listening) {
            triggered.add(criterion);
        }
    }
}
