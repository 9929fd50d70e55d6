/*
 * Builds and serves a drop index by simulating block loot tables, spreading the work over server
 * ticks. A scan request moves through three static slots under the class lock: scheduledScan
 * counts down ticks, preparingScan builds the target list in a CompletableFuture off the server
 * thread, and runningScan samples loot scenarios a bounded batch per tick. tick() must be called
 * every server tick to advance these stages; it also writes periodic partial caches that a later
 * non-forced start can resume from. On completion the compacted recipes replace DropRecipeStore's
 * server list, are written as the complete cache, sent to every online player, and set the shared
 * ready flag.
 */
package dev.garrerix.jeidrops.common.scan;

import dev.garrerix.jeidrops.JEIDrops;
import dev.garrerix.jeidrops.common.data.BlockDropRecipe;
import dev.garrerix.jeidrops.common.data.DropRecipeCompactor;
import dev.garrerix.jeidrops.common.data.DropRecipeStore;
import dev.garrerix.jeidrops.common.logging.QuietLootSimulationLogFilter;
import dev.garrerix.jeidrops.common.net.JeidropsNetwork;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

public final class DropScanManager {
    /**
     * Budget of loop iterations per tick, not of samples: the steps that advance to the next state
     * or block also use one unit each.
     */
    private static final int SCENARIOS_PER_TICK = 512;
    /**
     * 25 ms in nanoseconds. It is only checked after a sampled scenario, so one slow scenario can
     * run past it.
     */
    private static final long MAX_SCAN_NANOS_PER_TICK = 25_000_000L;
    /**
     * Block-based partial saves happen only when a tick ends with processedBlocks exactly on a
     * multiple of 250; if a tick passes over a multiple, the time-based interval below covers the
     * save instead.
     */
    private static final int PARTIAL_SAVE_BLOCK_INTERVAL = 250;
    private static final long PARTIAL_SAVE_INTERVAL_MILLIS = 10_000L;
    private static final long LOG_INTERVAL_MILLIS = 5_000L;
    /**
     * A second sync to the same player with the same recipe count within this window is skipped,
     * so quick repeated join or reload events do not resend the whole index.
     */
    private static final long DUPLICATE_PLAYER_SYNC_SUPPRESS_MILLIS = 3_000L;
    /**
     * Mixed first into the scan signature, so changing this string invalidates every saved partial
     * cache.
     */
    private static final String SCAN_ALGORITHM_VERSION = "release-1.0.0-v10";
    /**
     * Keyed by player UUID. It is a concurrent map because sendCurrentIndexTo reads and writes it
     * without holding the class lock.
     */
    private static final ConcurrentHashMap<UUID, PlayerSyncMarker> RECENT_PLAYER_SYNCS = new ConcurrentHashMap<>();
    /**
     * Volatile because isReady and loadCacheIfPresent read or write it without the class lock,
     * while the synchronized methods also change it.
     */
    private static volatile boolean ready = false;
    /**
     * At most one scan is ever in these slots. It moves from scheduledScan to preparingScan to
     * runningScan, and every change to these three fields is made under the class monitor.
     */
    private static RunningScan runningScan;
    private static PreparingScan preparingScan;
    private static ScheduledScan scheduledScan;

    private DropScanManager() {
    }

    /**
     * Replaces any scan that is already scheduled. A negative delay becomes 0, which starts the
     * scan on the next tick() call. The seconds in the log assume 20 ticks per second, for example
     * 100 ticks is shown as 5.0 s.
     */
    public static synchronized void scheduleAutoScan(MinecraftServer server, boolean force, int delayTicks) {
        if (server == null) {
            return;
        }

        if (runningScan != null || preparingScan != null) {
            JEIDrops.LOGGER.info("JEI Drops delayed scan request ignored: scan already active. {}", progressText());
            return;
        }

        // A non-forced request is dropped once a complete index is loaded. The same test is
        // repeated when the countdown expires, since a cache may load in between.
        if (!force && ready) {
            JEIDrops.LOGGER.info("JEI Drops delayed scan skipped: complete cache/index is already ready. Use /jeidrops rescan to force a rebuild.");
            return;
        }

        int clampedDelay = Math.max(0, delayTicks);
        scheduledScan = new ScheduledScan(server, force, clampedDelay);
        JEIDrops.LOGGER.info("JEI Drops scan scheduled: force={}, delay={} ticks (~{}s). Cache path: {}",
                force,
                clampedDelay,
                String.format(Locale.ROOT, "%.1f", clampedDelay / 20.0),
                DropCacheIo.cachePath(server));
    }

    /**
     * Returns true only when preparation was actually started. The pending schedule is cleared
     * before any check, so even a refused call cancels a scheduled scan.
     */
    public static synchronized boolean startScan(MinecraftServer server, boolean force) {
        if (server == null) {
            return false;
        }

        scheduledScan = null;

        if (runningScan != null) {
            JEIDrops.LOGGER.info("JEI Drops scan request ignored: scan already running. {}", runningScan.progressText());
            return false;
        }

        if (!force && ready) {
            JEIDrops.LOGGER.info("JEI Drops scan request ignored: index is already ready. Use /jeidrops rescan to force a rebuild.");
            return false;
        }

        if (preparingScan != null) {
            JEIDrops.LOGGER.info("JEI Drops scan request ignored: target preparation already running. {}", progressText());
            return false;
        }

        // A forced rescan ignores the partial cache so it starts from zero. Otherwise the partial
        // is read here on the caller's thread and handed to prepare, which only uses it if the
        // signature and shape match.
        DropCacheIo.PartialCache partial = force ? null : DropCacheIo.loadPartial(server);
        // The old recipes stay in DropRecipeStore until the new scan finishes, so players keep
        // seeing the previous index, but ready=false lets non-forced requests start again if this
        // scan dies.
        ready = false;

        // supplyAsync without an executor runs prepare on the common ForkJoinPool. Only the target
        // list is built there; loot sampling happens later in tick() on the thread that calls it.
        CompletableFuture<RunningScan> future =
                CompletableFuture.supplyAsync(() -> RunningScan.prepare(server, force, partial));
        preparingScan = new PreparingScan(server, force, future, System.currentTimeMillis());
        JEIDrops.LOGGER.info("JEI Drops scan preparation started off-thread: force={}, cache={}. Loot sampling will begin on the server thread after target preparation completes.",
                force,
                DropCacheIo.cachePath(server));
        return true;
    }

    /**
     * Order matters: the countdown runs first, then promotion of a finished preparation, and then
     * sampling, so a scan promoted in this call samples its first batch in the same tick.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }

        maybeStartScheduledScan(server);
        maybePromotePreparedScan(server);

        RunningScan scan;
        // The scan is read under the lock and then run outside it, so long sampling work does not
        // hold the monitor that the synchronized status methods need.
        synchronized (DropScanManager.class) {
            scan = runningScan;
        }

        // A scan that belongs to a different server instance is left alone.
        if (scan == null || scan.server != server) {
            return;
        }

        final boolean complete;
        try {
            // Partial saving is inside the try as well, so a failure while saving goes to the
            // crash path below rather than stopping the tick handler.
            complete = scan.tick();

            long now = System.currentTimeMillis();
            if (scan.shouldLog(now)) {
                JEIDrops.LOGGER.info("JEI Drops scan progress: {}", scan.progressText());
                scan.markLogged(now);
            }

            if (scan.shouldSavePartial(now)) {
                // Saves the compacted snapshot together with the cursor triple and scan signature;
                // tryResume later needs all three to continue from this point.
                DropCacheIo.savePartial(
                        server,
                        scan.compactedResultsSnapshot(),
                        false,
                        scan.processedBlocks,
                        scan.totalBlocks,
                        scan.processedStates,
                        scan.totalStates,
                        scan.processedScenarios,
                        scan.totalPlannedScenarios,
                        scan.failures,
                        scan.suppressedSelfDrops,
                        "running",
                        scan.cursorTargetIndex(),
                        scan.cursorStateIndex(),
                        scan.cursorScenarioIndex(),
                        scan.scanSignature
                );
                scan.markSaved(now);
            }
        } catch (Throwable t) {
            // Errors thrown by a single loot sample are already caught inside RunningScan.tick, so
            // this path handles failures in the scan loop itself or in logging and saving.
            JEIDrops.LOGGER.error(
                    "JEI Drops scan crashed. Keeping atomic partial results for debugging/resume if possible. {}",
                    scan.progressText(),
                    t
            );

            DropCacheIo.savePartial(
                    server,
                    scan.compactedResultsSnapshot(),
                    false,
                    scan.processedBlocks,
                    scan.totalBlocks,
                    scan.processedStates,
                    scan.totalStates,
                    scan.processedScenarios,
                    scan.totalPlannedScenarios,
                    scan.failures,
                    scan.suppressedSelfDrops,
                    "crashed",
                    scan.cursorTargetIndex(),
                    scan.cursorStateIndex(),
                    scan.cursorScenarioIndex(),
                    scan.scanSignature
            );

            // The slot is cleared only if it still holds this scan. ready stays false, so a later
            // non-forced start can resume from the "crashed" partial written above.
            synchronized (DropScanManager.class) {
                if (runningScan == scan) {
                    runningScan = null;
                }
            }
            return;
        }

        // finishScan runs outside the try, so an exception there goes to the caller and is not
        // turned into a crashed partial.
        if (complete) {
            finishScan(scan);
        }
    }

    /**
     * Counts the schedule down one tick per call. With a delay of 3 the fields go 3→2→1→0 on three
     * calls, and the scan starts on the fourth. The record is immutable, so each step replaces it.
     */
    private static void maybeStartScheduledScan(MinecraftServer server) {
        boolean start = false;
        boolean force = false;

        synchronized (DropScanManager.class) {
            // A schedule stays pending while a scan is preparing or running and continues counting
            // once the slots are free. A schedule for another server is not changed.
            if (scheduledScan == null
                    || scheduledScan.server() != server
                    || runningScan != null
                    || preparingScan != null) {
                return;
            }

            if (!scheduledScan.force() && ready) {
                JEIDrops.LOGGER.info("JEI Drops scheduled scan skipped at execution time: complete cache/index is already ready.");
                scheduledScan = null;
                return;
            }

            if (scheduledScan.ticksLeft() > 0) {
                scheduledScan = new ScheduledScan(
                        scheduledScan.server(),
                        scheduledScan.force(),
                        scheduledScan.ticksLeft() - 1
                );
                return;
            }

            force = scheduledScan.force();
            scheduledScan = null;
            start = true;
        }

        // startScan is called after the lock is released. It is synchronized and checks the slots
        // again, so a change made in the gap is handled there.
        if (start) {
            startScan(server, force);
        }
    }


    /**
     * Checks the future without blocking and joins only once it is done, so the server thread
     * never waits for target preparation.
     */
    private static void maybePromotePreparedScan(MinecraftServer server) {
        PreparingScan preparing;
        synchronized (DropScanManager.class) {
            preparing = preparingScan;
        }

        if (preparing == null || preparing.server() != server || !preparing.future().isDone()) {
            return;
        }

        final RunningScan scan;
        try {
            // join wraps a failure inside prepare (for example, a missing enchantment registry
            // entry) in a CompletionException, which the catch below logs. ready stays false, so
            // the scan can be requested again.
            scan = preparing.future().join();
        } catch (Throwable t) {
            JEIDrops.LOGGER.error("JEI Drops scan preparation failed before loot sampling could start.", t);
            synchronized (DropScanManager.class) {
                if (preparingScan == preparing) {
                    preparingScan = null;
                }
            }
            return;
        }

        synchronized (DropScanManager.class) {
            // serverStopped or another promotion may have changed the slots since the snapshot. In
            // that case this result is discarded and nothing is installed.
            if (preparingScan != preparing || runningScan != null) {
                return;
            }
            preparingScan = null;
            runningScan = scan;
        }

        // A fresh scan writes a "starting" partial with zero counters and cursor 0/0/0 right away.
        // This replaces any older partial that prepare rejected, so the file on disk matches the
        // current signature.
        if (!scan.resumed) {
            DropCacheIo.savePartial(
                    server,
                    scan.compactedResultsSnapshot(),
                    false,
                    0,
                    scan.totalBlocks,
                    0,
                    scan.totalStates,
                    0,
                    scan.totalPlannedScenarios,
                    0,
                    0,
                    "starting",
                    scan.cursorTargetIndex(),
                    scan.cursorStateIndex(),
                    scan.cursorScenarioIndex(),
                    scan.scanSignature
            );
        }

        JEIDrops.LOGGER.info(
                "JEI Drops scan {}: {} candidate blocks, {} selected states, {} planned scenario evaluations, single dynamic scan mode, max {} representative block-states per block, max {} scenarios/tick, max {}ms/tick. Partial cache: {}",
                scan.resumed ? "resumed" : "started",
                scan.totalBlocks,
                scan.totalStates,
                scan.totalPlannedScenarios,
                DropIndexBuilder.MAX_STATES_PER_BLOCK,
                SCENARIOS_PER_TICK,
                String.format(Locale.ROOT, "%.1f", MAX_SCAN_NANOS_PER_TICK / 1_000_000.0),
                DropCacheIo.cachePath(server)
        );
    }

    /**
     * Only the scan still held in runningScan completes; a scan that was cleared in the meantime
     * publishes nothing.
     */
    private static void finishScan(RunningScan scan) {
        synchronized (DropScanManager.class) {
            if (runningScan != scan) {
                return;
            }
            runningScan = null;
        }

        List<BlockDropRecipe> compactedResults = scan.compactedResultsSnapshot();
        // The store is replaced before ready is set, so any reader that sees ready=true also finds
        // the new recipes.
        DropRecipeStore.replaceServer(compactedResults);
        ready = true;

        DropCacheIo.saveComplete(
                scan.server,
                compactedResults,
                scan.processedBlocks,
                scan.totalBlocks,
                scan.processedStates,
                scan.totalStates,
                scan.processedScenarios,
                scan.totalPlannedScenarios,
                scan.failures,
                scan.suppressedSelfDrops,
                scan.cursorTargetIndex(),
                scan.cursorStateIndex(),
                scan.cursorScenarioIndex(),
                scan.scanSignature
        );

        // This broadcast does not go through the RECENT_PLAYER_SYNCS check, so every online player
        // gets the new index even if they were synced moments ago.
        for (ServerPlayer player : scan.server.getPlayerList().getPlayers()) {
            JeidropsNetwork.sendDrops(player, compactedResults);
        }

        // Raw entries include recipes restored from a resumed partial. For example, 1,200 raw
        // entries compacted to 900 gives 300 compacted away.
        int compactedAway = scan.results.size() - compactedResults.size();

        JEIDrops.LOGGER.info(
                "JEI Drops scan finished: {} compacted recipes from {} sampled recipe entries, {} equivalent scenario entries compacted away, {} blocks, {} states, {} scenario evaluations, {} skipped states, {} exact self-drops suppressed, {} ms. Synced to {} players.",
                compactedResults.size(),
                scan.results.size(),
                compactedAway,
                scan.processedBlocks,
                scan.processedStates,
                scan.processedScenarios,
                scan.skippedStates,
                scan.suppressedSelfDrops,
                scan.elapsedMillis(),
                scan.server.getPlayerList().getPlayerCount()
        );
        // Per-group failure counts are logged only at trace level; the info line above gives just
        // the totals.
        if (!scan.failureGroups.isEmpty()) {
            JEIDrops.LOGGER.trace("JEI Drops simulated-context skip summary: {}", scan.failureSummaryText());
        }
    }

    /**
     * Forgets the stopped server's scan and index. A scan it left running or preparing would
     * otherwise refuse every later start, rescan and cache clear.
     */
    public static synchronized void serverStopped() {
        // A preparation future that is still running is not cancelled. With the slot cleared,
        // maybePromotePreparedScan never picks up its result.
        runningScan = null;
        preparingScan = null;
        scheduledScan = null;
        ready = false;
        DropRecipeStore.replaceServer(List.of());
    }

    /**
     * Not synchronized. An empty result from DropCacheIo.load is treated as no usable cache, which
     * leaves ready unchanged. A non-empty load sets ready, so later non-forced scheduled scans are
     * skipped.
     */
    public static void loadCacheIfPresent(MinecraftServer server) {
        Path path = DropCacheIo.cachePath(server);
        JEIDrops.LOGGER.info("JEI Drops cache path: {}", path);

        List<BlockDropRecipe> recipes = DropCacheIo.load(server);
        if (!recipes.isEmpty()) {
            DropRecipeStore.replaceServer(recipes);
            ready = true;
            JEIDrops.LOGGER.info(
                    "JEI Drops index primed from cache: {} recipes. Cache schema and scan algorithm matched this build. A forced /jeidrops rescan will rebuild it from current loot tables.",
                    recipes.size()
            );
        } else {
            JEIDrops.LOGGER.info("JEI Drops cache not loaded; no complete usable cache found at {}", path);
        }
    }

    /**
     * Does nothing for null. A non-empty index is sent unless the same player got a list of the
     * same size less than 3 s ago. With an empty index the player gets only a status message when
     * a scan is active or scheduled.
     */
    public static void sendCurrentIndexTo(ServerPlayer player) {
        if (player == null) {
            return;
        }

        List<BlockDropRecipe> recipes = DropRecipeStore.serverSnapshot();
        if (!recipes.isEmpty()) {
            long now = System.currentTimeMillis();
            UUID playerId = player.getUUID();
            PlayerSyncMarker marker = RECENT_PLAYER_SYNCS.get(playerId);
            // Example: a marker of 900 recipes at 1,000 ms. A call at 3,500 ms with 900 recipes is
            // suppressed, a call at 4,000 ms is not (3,000 is not below 3,000), and a list of any
            // other size is always sent.
            if (marker != null
                    && marker.recipeCount() == recipes.size()
                    && now - marker.millis() < DUPLICATE_PLAYER_SYNC_SUPPRESS_MILLIS) {
                JEIDrops.LOGGER.debug("Suppressed duplicate JEI Drops index sync to {}: {} recipes", player.getGameProfile().getName(), recipes.size());
                return;
            }

            RECENT_PLAYER_SYNCS.put(playerId, new PlayerSyncMarker(recipes.size(), now));
            JEIDrops.LOGGER.info("Sending JEI Drops index to {}: {} recipes{}", player.getGameProfile().getName(), recipes.size(), isScanning() ? " (scan still running; this may be the previous complete cache)" : "");
            JeidropsNetwork.sendDrops(player, recipes);

            // During a rebuild the list just sent is the last complete index, so the player is
            // also told that a refresh will follow.
            if (isScanning()) {
                player.sendSystemMessage(Component.literal("JEI Drops is rebuilding its drop index; JEI currently uses the last complete cache and will auto-refresh when the scan finishes. " + progressText()));
            }
            return;
        }

        // Nothing to send yet, so the player only gets the progress message; finishScan sends the
        // recipes once the scan finishes.
        if (isScanning()) {
            String text = "JEI Drops is still building its first drop index; JEI drop recipes will sync automatically when it finishes. " + progressText();
            JEIDrops.LOGGER.info("JEI Drops index not sent to {} yet; {}", player.getGameProfile().getName(), progressText());
            player.sendSystemMessage(Component.literal(text));
            return;
        }

        // If the store is empty and nothing is active or scheduled, the player gets no message at
        // all.
        if (scheduledScan != null) {
            player.sendSystemMessage(Component.literal("JEI Drops has scheduled its first drop scan; JEI drop recipes will sync automatically after it finishes. " + progressText()));
        }
    }

    /**
     * Refused while a scan is preparing or running, since that scan would publish its results
     * after the clear. Otherwise it cancels any schedule, empties the in-memory index, deletes the
     * cache file, and sends an empty list so clients drop their recipes.
     */
    public static synchronized boolean clearCache(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        if (runningScan != null || preparingScan != null) {
            JEIDrops.LOGGER.info("JEI Drops cache clear refused: scan is active. {}", progressText());
            return false;
        }

        scheduledScan = null;
        ready = false;
        DropRecipeStore.replaceServer(List.of());
        boolean deleted = DropCacheIo.clear(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            JeidropsNetwork.sendDrops(player, List.of());
        }

        JEIDrops.LOGGER.info(
                "JEI Drops cache clear completed: deletedFile={}, in-memory index reset, synced empty index to {} players. Path: {}",
                deleted,
                server.getPlayerList().getPlayerCount(),
                DropCacheIo.cachePath(server)
        );
        return true;
    }

    public static boolean isLootSimulationActiveForCurrentThread() {
        return QuietLootSimulationLogFilter.isActiveForCurrentThread();
    }

    /**
     * Installs the log filter first, then runs the supplier through it and returns its value.
     */
    public static <T> T runQuietlyDuringLootSimulation(Supplier<T> supplier) {
        QuietLootSimulationLogFilter.ensureInstalled();
        return QuietLootSimulationLogFilter.runQuietly(supplier);
    }

    /**
     * Preparation counts as scanning, so status messages and cache clears act the same way before
     * and after promotion.
     */
    public static synchronized boolean isScanning() {
        return runningScan != null || preparingScan != null;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Reports the most advanced stage: running first, then preparing, then scheduled, then idle.
     * The scheduled case turns ticks into seconds at 20 per tick-second.
     */
    public static synchronized String progressText() {
        if (runningScan == null) {
            if (preparingScan != null) {
                long elapsed = System.currentTimeMillis() - preparingScan.startMillis();
                return String.format(
                        Locale.ROOT,
                        "preparing target list; force=%s; ready=%s; indexedRecipes=%d; elapsed=%dms",
                        preparingScan.force(),
                        ready,
                        DropRecipeStore.serverSize(),
                        elapsed
                );
            }

            if (scheduledScan != null) {
                return String.format(
                        Locale.ROOT,
                        "scheduled; force=%s; startsInTicks=%d; startsInSeconds=%.1f; ready=%s; indexedRecipes=%d",
                        scheduledScan.force(),
                        scheduledScan.ticksLeft(),
                        scheduledScan.ticksLeft() / 20.0,
                        ready,
                        DropRecipeStore.serverSize()
                );
            }

            return String.format(Locale.ROOT, "idle; ready=%s; indexedRecipes=%d", ready, DropRecipeStore.serverSize());
        }
        return runningScan.progressText();
    }

    public static Component statusComponent() {
        return Component.literal("JEI Drops: " + progressText());
    }

    /**
     * Holds one scan's fixed plan and its mutable progress. The cursor
     * targetIndex/stateIndex/scenarioIndex walks every target, then each of its selected states,
     * then each scenario, and only tick() and tryResume move it. The counters and cursor are what
     * partial caches store.
     */
    private static final class RunningScan {
        private final MinecraftServer server;
        private final ServerLevel level;
        private final List<BlockTarget> targets;
        /**
         * Raw, uncompacted recipes, including any restored from a partial cache. Compaction
         * happens on each snapshot rather than in place.
         */
        private final List<BlockDropRecipe> results = new ArrayList<>();
        private final long startMillis = System.currentTimeMillis();
        private final String scanSignature;

        /**
         * True only after tryResume accepts a partial cache. It decides whether promotion writes a
         * fresh "starting" partial.
         */
        private boolean resumed;
        private final int totalBlocks;
        private final int totalStates;
        private final int totalPlannedScenarios;

        private int targetIndex;
        private int stateIndex;
        private int scenarioIndex;

        private int processedBlocks;
        private int processedStates;
        private int processedScenarios;
        /**
         * Counts possible states that were not chosen as representatives, starting from prepare's
         * total. These are not failures.
         */
        private int skippedStates;
        private int failures;
        private int suppressedSelfDrops;
        /**
         * Keeps groups in first-seen order, so the summary lists the earliest failure kinds first.
         */
        private final Map<String, Integer> failureGroups = new LinkedHashMap<>();

        /**
         * Both timers start at the scan's creation, so the first progress log and the first
         * time-based save come about 5 s and 10 s after it.
         */
        private long lastLogMillis = startMillis;
        private long lastSaveMillis = startMillis;
        private int lastSavedBlocks;
        private String currentBlock = "<not started>";

        /**
         * totalBlocks is taken from the target list, so tryResume's shape check compares a cached
         * total against targets that really exist.
         */
        private RunningScan(
                MinecraftServer server,
                ServerLevel level,
                List<BlockTarget> targets,
                int skippedStates,
                int totalStates,
                int totalPlannedScenarios,
                String scanSignature
        ) {
            this.server = server;
            this.level = level;
            this.targets = targets;
            this.totalBlocks = targets.size();
            this.totalStates = totalStates;
            this.totalPlannedScenarios = totalPlannedScenarios;
            this.skippedStates = skippedStates;
            this.scanSignature = scanSignature;
        }

        /**
         * Builds targets in registry order, skipping air, unregistered blocks, blocks with no or
         * empty loot table, blocks with an empty source stack, and blocks with no selected states
         * or scenarios. Each kept block's id, loot table and the two list sizes are hashed into
         * the signature, so adding, removing or reshaping any target changes it.
         */
        static RunningScan prepare(MinecraftServer server, boolean force, DropCacheIo.PartialCache partial) {
            long start = System.nanoTime();
            List<BlockTarget> targets = new ArrayList<>();
            int skippedStates = 0;
            int totalStates = 0;
            int totalPlannedScenarios = 0;
            int maxStatesSeen = 0;
            int maxScenariosSeen = 0;
            // The version string is hashed before any block, so the signature changes with the
            // algorithm version even when the block set is the same.
            long signature = mixSignature(-3750763034362895579L, SCAN_ALGORITHM_VERSION);

            // Both lookups throw if the enchantment is missing. That fails the future, and
            // promotion then logs a failed preparation.
            HolderLookup.RegistryLookup<Enchantment> enchantments =
                    server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Holder.Reference<Enchantment> silkTouch = enchantments.getOrThrow(Enchantments.SILK_TOUCH);
            Holder.Reference<Enchantment> fortune = enchantments.getOrThrow(Enchantments.FORTUNE);

            for (Block block : BuiltInRegistries.BLOCK) {
                if (block == Blocks.AIR) {
                    continue;
                }

                ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
                if (blockId == null) {
                    continue;
                }

                ResourceKey<LootTable> lootTableKey = block.getLootTable();
                if (lootTableKey == null || BuiltInLootTables.EMPTY.equals(lootTableKey)) {
                    continue;
                }

                ResourceLocation lootTableId = lootTableKey.location();
                ItemStack sourceStack = DropIndexBuilder.sourceStackFor(block);
                if (sourceStack.isEmpty()) {
                    continue;
                }

                List<BlockState> possibleStates = block.getStateDefinition().getPossibleStates();
                List<BlockState> selectedStates = DropIndexBuilder.representativeStates(block);
                List<DropScenario> selectedScenarios = DropScenario.fastScenariosFor(block, silkTouch, fortune);

                // Added before the empty check below, so a block dropped for having no scenarios
                // still counts its unselected states. Example: 16 possible states with 2 selected
                // adds 14.
                skippedStates += Math.max(0, possibleStates.size() - selectedStates.size());
                if (selectedStates.isEmpty() || selectedScenarios.isEmpty()) {
                    continue;
                }

                totalStates += selectedStates.size();
                // Example: 2 selected states × 3 scenarios adds 6 planned evaluations, which is
                // also the number of samples tick() takes for this block.
                totalPlannedScenarios += selectedStates.size() * selectedScenarios.size();
                maxStatesSeen = Math.max(maxStatesSeen, selectedStates.size());
                maxScenariosSeen = Math.max(maxScenariosSeen, selectedScenarios.size());
                // Immutable copies, so the plan cannot change after the signature and totals are
                // computed from it.
                targets.add(new BlockTarget(blockId, lootTableId, sourceStack, List.copyOf(selectedStates), List.copyOf(selectedScenarios)));

                signature = mixSignature(signature, blockId.toString());
                signature = mixSignature(signature, lootTableId.toString());
                signature = mixSignature(signature, Integer.toString(selectedStates.size()));
                signature = mixSignature(signature, Integer.toString(selectedScenarios.size()));
            }

            // Hex of the unsigned value. tryResume compares this exact string with the one stored
            // in the partial cache.
            String signatureText = Long.toUnsignedString(signature, 16);
            long millis = (System.nanoTime() - start) / 1_000_000L;
            JEIDrops.LOGGER.info(
                    "Prepared JEI Drops dynamic scan target list: {} blocks, {} selected states, {} planned scenario evaluations, maxStatesPerBlockSeen={}, maxScenariosPerBlockSeen={}, {} skipped unselected states, force={}, signature={}, {} ms",
                    targets.size(),
                    totalStates,
                    totalPlannedScenarios,
                    maxStatesSeen,
                    maxScenariosSeen,
                    skippedStates,
                    force,
                    signatureText,
                    millis
            );

            // Sampling always uses the overworld as its level, whatever dimension players are in.
            RunningScan scan = new RunningScan(server, server.overworld(), targets, skippedStates, totalStates, totalPlannedScenarios, signatureText);
            scan.tryResume(partial);
            return scan;
        }

        // 64-bit FNV-1a step over the string's chars.
        private static long mixSignature(long hash, String value) {
            for (int i = 0; i < value.length(); i++) {
                hash ^= value.charAt(i);
                // Long multiplication wraps on overflow, which keeps the hash within 64 bits.
                hash *= 1099511628211L;
            }
            return hash;
        }

        /**
         * Accepts the partial only if three checks pass: the same signature, the same totals, and
         * non-negative cursor fields. If it is rejected, the scan starts from zero with
         * resumed=false.
         */
        private void tryResume(DropCacheIo.PartialCache partial) {
            if (partial == null) {
                return;
            }

            if (!scanSignature.equals(partial.scanSignature())) {
                JEIDrops.LOGGER.info(
                        "Ignoring JEI Drops partial cache: scan signature changed. cached={}, current={}",
                        partial.scanSignature(),
                        scanSignature
                );
                return;
            }

            if (partial.totalBlocks() != totalBlocks
                    || partial.totalStates() != totalStates
                    || partial.totalPlannedScenarios() != totalPlannedScenarios) {
                JEIDrops.LOGGER.info(
                        "Ignoring JEI Drops partial cache: scan shape changed. cached blocks/states/scenarios={}/{}/{}, current={}/{}/{}",
                        partial.totalBlocks(),
                        partial.totalStates(),
                        partial.totalPlannedScenarios(),
                        totalBlocks,
                        totalStates,
                        totalPlannedScenarios
                );
                return;
            }

            if (partial.cursorTargetIndex() < 0 || partial.cursorStateIndex() < 0 || partial.cursorScenarioIndex() < 0) {
                JEIDrops.LOGGER.info("Ignoring JEI Drops partial cache: it has no resumable cursor fields.");
                return;
            }

            results.addAll(partial.recipes());
            // The cursor is clamped to the current plan. For example, a cached target index of
            // 5,000 with 4,000 targets becomes 4,000, and the first tick() then reports the scan
            // complete.
            this.targetIndex = Math.min(partial.cursorTargetIndex(), Math.max(0, targets.size()));
            if (this.targetIndex >= targets.size()) {
                this.stateIndex = 0;
                this.scenarioIndex = 0;
            } else {
                BlockTarget target = targets.get(this.targetIndex);
                // A state index equal to the list size is allowed: the next tick counts the block
                // as done and moves to the next one.
                this.stateIndex = Math.min(partial.cursorStateIndex(), Math.max(0, target.states().size()));
                this.scenarioIndex = Math.min(partial.cursorScenarioIndex(), Math.max(0, target.scenarios().size()));
            }
            // Counters are capped at their totals and failure counts are floored at zero, so
            // progress never shows more than 100%.
            this.processedBlocks = Math.min(partial.processedBlocks(), totalBlocks);
            this.processedStates = Math.min(partial.processedStates(), totalStates);
            this.processedScenarios = Math.min(partial.processedScenarios(), totalPlannedScenarios);
            this.failures = Math.max(0, partial.failures());
            this.suppressedSelfDrops = Math.max(0, partial.suppressedSelfDrops());
            // Starting from the restored count stops a resume that lands on a multiple of 250
            // blocks from saving again at once.
            this.lastSavedBlocks = processedBlocks;
            this.currentBlock = targetIndex < targets.size() ? targets.get(targetIndex).blockId().toString() : "<resumed at end>";
            this.resumed = true;

            JEIDrops.LOGGER.info(
                    "Resuming JEI Drops partial scan: {} recipes, blocks={}/{}, states={}/{}, scenarios={}/{}, cursor={}/{}/{}, failures={}, suppressedSelfDrops={}",
                    results.size(),
                    processedBlocks,
                    totalBlocks,
                    processedStates,
                    totalStates,
                    processedScenarios,
                    totalPlannedScenarios,
                    targetIndex,
                    stateIndex,
                    scenarioIndex,
                    failures,
                    suppressedSelfDrops
            );
        }

        /**
         * Each iteration does one thing: ends the scan, closes a block, closes a state, or samples
         * one scenario. Example: 2 states × 3 scenarios takes 6 samples plus 3 closing steps, 9
         * iterations in all. Returns true only once the cursor is past the last target.
         */
        boolean tick() {
            int budget = SCENARIOS_PER_TICK;
            long tickStart = System.nanoTime();

            while (budget-- > 0) {
                if (targetIndex >= targets.size()) {
                    return true;
                }

                BlockTarget target = targets.get(targetIndex);
                currentBlock = target.blockId().toString();

                // processedBlocks and processedStates are only incremented in these closing steps,
                // not when their last scenario is sampled.
                if (stateIndex >= target.states().size()) {
                    targetIndex++;
                    stateIndex = 0;
                    scenarioIndex = 0;
                    processedBlocks++;
                    continue;
                }

                BlockState state = target.states().get(stateIndex);

                if (scenarioIndex >= target.scenarios().size()) {
                    scenarioIndex = 0;
                    stateIndex++;
                    processedStates++;
                    continue;
                }

                // The index moves forward before sampling, so a scenario that throws is recorded
                // once and skipped, and a saved cursor always points at the next unsampled
                // scenario.
                DropScenario scenario = target.scenarios().get(scenarioIndex++);
                try {
                    // The loot table is fetched from the reloadable registries for every scenario,
                    // so sampling uses whatever tables are currently loaded.
                    LootTable lootTable = server.reloadableRegistries()
                            .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, target.lootTableId()));
                    DropIndexBuilder.SampledDrops sampled = DropIndexBuilder.sampleScenarioDetailed(
                            level,
                            lootTable,
                            target.blockId(),
                            target.lootTableId(),
                            target.sourceStack(),
                            state,
                            state.toString(),
                            scenario
                    );
                    results.addAll(sampled.recipes());
                    suppressedSelfDrops += sampled.suppressedSelfDrops();
                } catch (Throwable t) {
                    recordFailure(target, state, scenario, t);
                }

                processedScenarios++;

                // Time is only checked after a sample, so the closing steps never end a tick
                // early.
                if (System.nanoTime() - tickStart >= MAX_SCAN_NANOS_PER_TICK) {
                    break;
                }
            }

            return false;
        }


        /**
         * Groups failures by block namespace, kind and message. A NoSuchElementException whose
         * message mentions minecraft:block_entity gets a fixed kind, so it reads like
         * "minecraft:Missing BLOCK_ENTITY loot param:<message>".
         */
        private void recordFailure(BlockTarget target, BlockState state, DropScenario scenario, Throwable t) {
            failures++;

            String message = t.getMessage() == null ? "" : t.getMessage();
            boolean missingBlockEntity = t instanceof NoSuchElementException
                    && message.contains("minecraft:block_entity");

            String kind = missingBlockEntity
                    ? "Missing BLOCK_ENTITY loot param"
                    : t.getClass().getSimpleName();

            String group = target.blockId().getNamespace() + ":" + kind + ":"
                    + (message.isBlank() ? "<no message>" : message);
            failureGroups.merge(group, 1, Integer::sum);
        }

        /**
         * Shows at most 8 groups. Example: with 11 groups the eighth entry is followed by "; ... 3
         * more groups". With exactly 8 groups no suffix is added because the size check fails.
         */
        private String failureSummaryText() {
            StringBuilder builder = new StringBuilder();
            int shown = 0;
            for (Map.Entry<String, Integer> entry : failureGroups.entrySet()) {
                if (shown++ > 0) {
                    builder.append("; ");
                }
                builder.append(entry.getKey()).append("=").append(entry.getValue());
                if (shown >= 8 && failureGroups.size() > shown) {
                    builder.append("; ... ")
                            .append(failureGroups.size() - shown)
                            .append(" more groups");
                    break;
                }
            }
            return builder.toString();
        }

        /**
         * Compacts the whole raw list on every call. Partial saves and finishScan each pay this
         * cost, and the raw list is left unchanged.
         */
        List<BlockDropRecipe> compactedResultsSnapshot() {
            return DropRecipeCompactor.compactEquivalentScenarios(results);
        }

        boolean shouldLog(long now) {
            return now - lastLogMillis >= LOG_INTERVAL_MILLIS;
        }

        void markLogged(long now) {
            lastLogMillis = now;
        }

        /**
         * Never saves while no recipes exist. Example: with lastSavedBlocks 250 and
         * processedBlocks 500, a save is due at once; otherwise it waits 10 s from the last save.
         */
        boolean shouldSavePartial(long now) {
            if (results.isEmpty()) {
                return false;
            }
            if (processedBlocks > lastSavedBlocks && processedBlocks % PARTIAL_SAVE_BLOCK_INTERVAL == 0) {
                return true;
            }
            return now - lastSaveMillis >= PARTIAL_SAVE_INTERVAL_MILLIS;
        }

        /**
         * Both markers must move together so that the block-based and time-based checks each start
         * again from this save.
         */
        void markSaved(long now) {
            lastSaveMillis = now;
            lastSavedBlocks = processedBlocks;
        }

        long elapsedMillis() {
            return System.currentTimeMillis() - startMillis;
        }

        /**
         * These three getters expose the cursor that savePartial stores and tryResume reads back.
         */
        int cursorTargetIndex() {
            return targetIndex;
        }

        int cursorStateIndex() {
            return stateIndex;
        }

        int cursorScenarioIndex() {
            return scenarioIndex;
        }

        String progressText() {
            // With no planned scenarios the scan shows 100%. Example: 1,500 of 6,000 scenarios
            // shows 25.0%.
            double pct = totalPlannedScenarios <= 0 ? 100.0 : (processedScenarios * 100.0 / totalPlannedScenarios);
            return String.format(
                    Locale.ROOT,
                    "running%s; %.1f%%; blocks=%d/%d; states=%d/%d; scenarios=%d/%d; recipes=%d; suppressedSelfDrops=%d; skippedStates=%d; current=%s; cursor=%d/%d/%d; elapsed=%dms; cache=%s",
                    resumed ? "/resumed" : "",
                    pct,
                    processedBlocks,
                    totalBlocks,
                    processedStates,
                    totalStates,
                    processedScenarios,
                    totalPlannedScenarios,
                    results.size(),
                    suppressedSelfDrops,
                    skippedStates,
                    currentBlock,
                    targetIndex,
                    stateIndex,
                    scenarioIndex,
                    elapsedMillis(),
                    DropCacheIo.cachePath(server)
            );
        }
    }

    /**
     * One block's fixed plan: which loot table to sample, which source stack to pass to the
     * sampler, and the states and scenarios to combine.
     */
    private record BlockTarget(
            ResourceLocation blockId,
            ResourceLocation lootTableId,
            ItemStack sourceStack,
            List<BlockState> states,
            List<DropScenario> scenarios
    ) {
    }

    /**
     * Last sync sent to a player: its recipe count and the send time in epoch milliseconds, used
     * by the duplicate-sync check.
     */
    private record PlayerSyncMarker(int recipeCount, long millis) {
    }

    /**
     * startMillis is wall-clock time and is used only for the elapsed value in progressText while
     * preparation runs.
     */
    private record PreparingScan(
            MinecraftServer server,
            boolean force,
            CompletableFuture<RunningScan> future,
            long startMillis
    ) {
    }

    /**
     * ticksLeft reaches 0 before the scan starts; each tick replaces the record with one holding a
     * lower count.
     */
    private record ScheduledScan(
            MinecraftServer server,
            boolean force,
            int ticksLeft
    ) {
    }
}
