// Stand-in for the host server's start, which is not rebuilt here: it creates the server, enables
// the plug-in that plugin.yml names from the class path, ticks 20 times a second and runs each
// line typed on standard input as a console command until "stop" or the end of input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.plugin.java.JavaPlugin;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start();
        AtomicBoolean running = new AtomicBoolean(true);
        Thread console = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    String typed = line.trim();
                    if (!typed.isEmpty()) {
                        server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), typed));
                    }
                }
            } catch (IOException ignored) {
            }
            running.set(false);
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Done. Type a command such as /tellarix extensions list, or stop.");
        while (running.get()) {
            server.tickServer();
            Thread.sleep(50);
        }
        server.tickServer();
        System.out.println("Stopping the server");
    }

    /** Creates the server and enables the plug-in that plugin.yml names. */
    public static MinecraftServer start() throws Exception {
        MinecraftServer server = new MinecraftServer();
        String yml;
        try (InputStream in = Main.class.getResourceAsStream("/plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("no plugin.yml on the class path");
            }
            yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher main = Pattern.compile("(?m)^main:\\s*(\\S+)").matcher(yml);
        if (!main.find()) {
            throw new IllegalStateException("plugin.yml names no main class");
        }
        ((JavaPlugin) Class.forName(main.group(1)).getDeclaredConstructor().newInstance()).onEnable();
        return server;
    }
}
