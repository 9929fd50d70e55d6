// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * A world's server: datapacks, commands and players, ticking every 50 ms on a thread named
 * "Server thread". Work handed to execute runs on that thread between ticks. Once halted it
 * finishes the current tick, then reports that it stopped.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile ResourceManager resourceManager;
    private volatile ReloadableServerRegistries.Holder reloadableRegistries;
    private volatile Commands commands;
    private volatile boolean running;
    private volatile Thread thread;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        loadResources();
    }

    /** Datapacks are read, then the commands are rebuilt and handed to listeners, as a reload does. */
    private void loadResources() {
        resourceManager = new ResourceManager(worldDir.resolve("datapacks"));
        reloadableRegistries = ReloadableServerRegistries.load(resourceManager);
        Commands fresh = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(fresh.getDispatcher()));
        commands = fresh;
    }

    public void start() {
        running = true;
        thread = new Thread(this::run, "Server thread");
        thread.start();
    }

    private void run() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        long nextTick = System.nanoTime();
        while (running) {
            try {
                Runnable task;
                while ((task = tasks.poll()) != null) {
                    task.run();
                }
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
            } catch (Throwable t) {
                LOGGER.error("Exception in server tick", t);
            }
            // Ticks that fell behind are not made up; the schedule restarts from now.
            nextTick = Math.max(nextTick + 50_000_000L, System.nanoTime());
            try {
                TimeUnit.NANOSECONDS.sleep(nextTick - System.nanoTime());
            } catch (InterruptedException e) {
                running = false;
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public <T> CompletableFuture<T> submit(Supplier<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        execute(() -> {
            try {
                future.complete(task.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** /reload: re-reads the datapacks and syncs them to every player (a sync with no player). */
    public CompletableFuture<Void> reloadResources() {
        return submit(() -> {
            loadResources();
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
            return null;
        });
    }

    public void halt(boolean waitForShutdown) {
        running = false;
        Thread current = thread;
        if (waitForShutdown && current != null && current != Thread.currentThread()) {
            try {
                current.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, with operator level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
