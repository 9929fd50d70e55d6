/*
 * Declares the common config spec: an auto-scan switch, two scan delays in ticks and a cache size
 * cap in MiB, grouped into scan and cache sections. The static block builds every value and then
 * the spec, and the static getters read the values currently held by the spec.
 */
package dev.garrerix.jeidrops.common.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class JEIDropsConfig {
    public static final ModConfigSpec COMMON_SPEC;

    public static final ModConfigSpec.BooleanValue AUTO_SCAN;
    public static final ModConfigSpec.IntValue INITIAL_AUTO_SCAN_DELAY_TICKS;
    public static final ModConfigSpec.IntValue RELOAD_AUTO_SCAN_DELAY_TICKS;
    public static final ModConfigSpec.IntValue MAX_CACHE_FILE_SIZE_MIB;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push and pop bracket the section, so these three keys sit under scan in the config file.
        builder.push("scan");
        AUTO_SCAN = builder
                .comment(
                        "Automatically scan block drops after a world/server loads and after datapack reloads.",
                        "Manual /jeidrops rescan still works when this is false."
                )
                .define("autoScan", true);
        // The range of 0 to 12000 ticks allows up to ten minutes at 20 ticks a second.
        INITIAL_AUTO_SCAN_DELAY_TICKS = builder
                .comment(
                        "Delay before the first automatic scan after server/world start.",
                        "20 ticks = 1 second. Default: 400 ticks = 20 seconds."
                )
                .defineInRange("initialAutoScanDelayTicks", 400, 0, 12000);
        RELOAD_AUTO_SCAN_DELAY_TICKS = builder
                .comment(
                        "Delay before the automatic forced rescan after /reload or datapack sync.",
                        "20 ticks = 1 second. Default: 40 ticks = 2 seconds."
                )
                .defineInRange("reloadAutoScanDelayTicks", 40, 0, 12000);
        builder.pop();

        builder.push("cache");
        // Lower bound 1 means the cap can never be configured to zero.
        MAX_CACHE_FILE_SIZE_MIB = builder
                .comment(
                        "Maximum JEI Drops cache JSON size to write/load, in MiB.",
                        "This is a safety cap against broken packs or runaway cache generation.",
                        "Default: 100 MiB. Set higher if your pack legitimately needs it."
                )
                .defineInRange("maxCacheFileSizeMiB", 100, 1, 2048);
        builder.pop();

        // Built last, after both sections are closed.
        COMMON_SPEC = builder.build();
    }

    private JEIDropsConfig() {
    }

    public static boolean autoScan() {
        return AUTO_SCAN.get();
    }

    public static int initialAutoScanDelayTicks() {
        return INITIAL_AUTO_SCAN_DELAY_TICKS.get();
    }

    public static int reloadAutoScanDelayTicks() {
        return RELOAD_AUTO_SCAN_DELAY_TICKS.get();
    }

    public static int maxCacheFileSizeMiB() {
        return MAX_CACHE_FILE_SIZE_MIB.get();
    }

    /**
     * Converts MiB to bytes as a long. The default 100 gives 104,857,600, and the maximum 2048
     * gives 2,147,483,648, which would overflow an int. Math.max keeps the result at no less than
     * 1 MiB.
     */
    public static long maxCacheFileSizeBytes() {
        return Math.max(1L, maxCacheFileSizeMiB()) * 1024L * 1024L;
    }
}
