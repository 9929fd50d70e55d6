// Stand-in (stubs/) for Minecraft 1.21.1 and JEI 19, which no registry here serves: only what the mod and the example host call.
package net.minecraft.client;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;

/** The one client: its font, and the level once the player has joined a world. */
public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    /** Null until the host sets it when the player joins; volatile since the host sets it from its own thread. */
    public volatile ClientLevel level;

    /** The client's main thread, where received play payloads are handled. */
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Render thread");
        thread.setDaemon(true);
        return thread;
    });

    private Minecraft() {
    }

    public void execute(Runnable task) {
        renderThread.execute(task);
    }

    /** Completes once every task handed to the client before it has run. */
    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, renderThread);
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
