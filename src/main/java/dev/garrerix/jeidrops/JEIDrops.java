/*
 * Wires the mod's lifecycle into a drop-scanning system: at construction it registers a common
 * config, common setup, network registration and itself on the game event bus. Server start loads
 * any saved cache and, if the config allows, schedules a delayed scan. Every server tick advances
 * the scan manager, and a server stop resets its static state. Players receive the current drop
 * index on login and on per-player datapack sync, while a server-wide reload schedules a rescan.
 * An operator command exposes rescan, stats and cache clearing.
 */
package dev.garrerix.jeidrops;

import com.mojang.logging.LogUtils;

import dev.garrerix.jeidrops.common.config.JEIDropsConfig;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.logging.QuietLootSimulationLogFilter;
import dev.garrerix.jeidrops.common.net.JeidropsNetwork;
import dev.garrerix.jeidrops.common.scan.DropCacheIo;
import dev.garrerix.jeidrops.common.scan.DropScanManager;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(JEIDrops.MODID)
public final class JEIDrops {
    public static final String MODID = "jeidrops";
    public static final Logger LOGGER = LogUtils.getLogger();

    public JEIDrops(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, JEIDropsConfig.COMMON_SPEC, "jeidrops-common.toml");
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(JeidropsNetwork::register);

        NeoForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the log filter install to the main thread instead of running it
        // during parallel mod setup.
        event.enqueueWork(QuietLootSimulationLogFilter::install);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The saved cache is loaded before any scan is scheduled. The false argument here and true
        // on the reload path separate a startup scan from a reload scan, each with its own
        // configured delay in ticks.
        DropScanManager.loadCacheIfPresent(event.getServer());
        if (JEIDropsConfig.autoScan()) {
            DropScanManager.scheduleAutoScan(event.getServer(), false, JEIDropsConfig.initialAutoScanDelayTicks());
        } else {
            LOGGER.info("JEI Drops automatic startup scan is disabled by config. Use /jeidrops rescan to build the cache manually.");
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // The scan state is static, so the next world opened in this process starts clean.
        DropScanManager.serverStopped();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Called once per tick in the Post phase; scheduled and running scans advance only through
        // this call.
        DropScanManager.tick(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match narrows the entity to ServerPlayer for the send and skips any other
        // entity type.
        if (event.getEntity() instanceof ServerPlayer player) {
            DropScanManager.sendCurrentIndexTo(player);
        }
    }

    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        // No player means a datapack reload synced to everyone
        if (event.getPlayer() == null) {
            if (JEIDropsConfig.autoScan()) {
                DropScanManager.scheduleAutoScan(event.getPlayerList().getServer(), true, JEIDropsConfig.reloadAutoScanDelayTicks());
            } else {
                LOGGER.info("JEI Drops automatic datapack-reload scan is disabled by config. Use /jeidrops rescan to rebuild manually.");
            }
        } else {
            // A sync aimed at one player only needs that player brought up to date with the
            // existing index, so no rescan is scheduled.
            DropScanManager.sendCurrentIndexTo(event.getPlayer());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission level 2 limits every subcommand to operators. The clear-cache and cache clear
        // branches run identical code.
        event.getDispatcher().register(Commands.literal("jeidrops")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("rescan").executes(ctx -> {
                    // startScan returns false when a scan is already running. The command result
                    // is then 0, and the message reports the running scan instead of a new start.
                    boolean started = DropScanManager.startScan(ctx.getSource().getServer(), true);
                    ctx.getSource().sendSuccess(() -> Component.translatable(started
                            ? "jeidrops.commands.scan_started"
                            : "jeidrops.commands.scan_running"), true);
                    return started ? 1 : 0;
                }))
                .then(Commands.literal("stats").executes(ctx -> {
                    ctx.getSource().sendSuccess(DropScanManager::statusComponent, false);
                    // Returning the server-side store size as the command result exposes the
                    // recipe count to command result consumers, not only in chat.
                    return DropRecipeStore.serverSize();
                }))
                .then(Commands.literal("clear-cache").executes(ctx -> {
                    // The cache is cleared only when no scan is active; otherwise nothing is reset
                    // and 0 is returned.
                    boolean cleared = DropScanManager.clearCache(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() -> Component.literal(cleared
                            ? "JEI Drops cache file cleared and in-memory index reset."
                            : "JEI Drops cache was not cleared because a scan is active. Wait for it to finish, then try again."), true);
                    return cleared ? 1 : 0;
                }))
                .then(Commands.literal("cache")
                        .then(Commands.literal("clear").executes(ctx -> {
                            boolean cleared = DropScanManager.clearCache(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal(cleared
                                    ? "JEI Drops cache file cleared and in-memory index reset."
                                    : "JEI Drops cache was not cleared because a scan is active. Wait for it to finish, then try again."), true);
                            return cleared ? 1 : 0;
                        }))
                        .then(Commands.literal("path").executes(ctx -> {
                            // The path is worked out from the current server on each call, so it
                            // reflects whichever world is loaded.
                            ctx.getSource().sendSuccess(() -> Component.literal("JEI Drops cache path: " + DropCacheIo.cachePath(ctx.getSource().getServer())), false);
                            return 1;
                        }))
                ));
    }
}
