/*
 * Suppresses WARN-and-above events raised around synthetic loot evaluations by attaching one
 * shared filter instance to the root logger, each configured logger, each appender and, where
 * reachable, each logger's appender controls. Callers wrap the evaluation in runQuietly, which
 * sets a thread-local flag and widens a shared time window. The filter denies a qualifying event
 * if the flag is set on the logging thread, or if the event's timestamp falls inside the window
 * and its thread name marks it as a server thread. install or ensureInstalled must run before any
 * of this takes effect.
 */
package dev.garrerix.jeidrops.common.logging;

import dev.garrerix.jeidrops.JEIDrops;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.AppenderControl;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Hides WARN/ERROR log output produced while JEIDrops performs synthetic
 * loot-table evaluations.
 *
 * Events logged on a thread that is inside {@link #runQuietly} are denied.
 * Events from server threads are also denied during a short quiet window
 * around each simulation, so messages logged just after it returns are
 * filtered too.
 */
public final class QuietLootSimulationLogFilter extends AbstractFilter {
    /**
     * The single filter object that install attaches everywhere, so every attachment reads the
     * same static state.
     */
    private static final QuietLootSimulationLogFilter INSTANCE = new QuietLootSimulationLogFilter();
    /**
     * Per-thread flag that starts false on every thread, so threads that never call runQuietly are
     * judged only by the time window.
     */
    private static final ThreadLocal<Boolean> LOOT_SIMULATION_ACTIVE = ThreadLocal.withInitial(() -> false);
    /**
     * Set only after a full install succeeds, so a failed attempt is retried by the next
     * ensureInstalled call.
     */
    private static volatile boolean installed;
    /**
     * Window bounds in epoch milliseconds, compared against LogEvent timestamps; volatile so a
     * logging thread sees the values written by the simulating thread.
     */
    private static volatile long quietWindowStartMillis;
    private static volatile long quietWindowEndMillis;

    private QuietLootSimulationLogFilter() {
        // Passes DENY and NEUTRAL as the base class's match and mismatch results; filter(LogEvent)
        // below returns its own results directly.
        super(Result.DENY, Result.NEUTRAL);
    }

    public static boolean isActiveForCurrentThread() {
        return Boolean.TRUE.equals(LOOT_SIMULATION_ACTIVE.get());
    }

    public static <T> T runQuietly(Supplier<T> supplier) {
        // The earlier flag is kept so that nested runQuietly calls restore the outer state rather
        // than clearing it.
        boolean previous = Boolean.TRUE.equals(LOOT_SIMULATION_ACTIVE.get());
        long now = System.currentTimeMillis();
        // The start opens 50 ms before now and is overwritten by each call, while the end only
        // ever moves later. Example: a call at 10,000 ms whose supplier returns at 10,200 ms gives
        // the window 9,950 to 11,700 ms.
        quietWindowStartMillis = Math.max(0L, now - 50L);
        quietWindowEndMillis = Math.max(quietWindowEndMillis, now + 1500L);
        LOOT_SIMULATION_ACTIVE.set(true);
        try {
            return supplier.get();
        } finally {
            // Messages may still be logged right after this finishes. Extend the
            // quiet window instead of relying only on the same-thread check.
            quietWindowEndMillis = Math.max(quietWindowEndMillis, System.currentTimeMillis() + 1500L);
            LOOT_SIMULATION_ACTIVE.set(previous);
        }
    }

    /**
     * Synchronized so that concurrent calls do not walk and modify the configuration at the same
     * time. Any throwable is logged at debug level and swallowed, leaving installed false.
     */
    public static synchronized void install() {
        try {
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            Configuration config = context.getConfiguration();
            // Identity-keyed, so each logger, appender or control object gets the filter at most
            // once within this call, even when it is reachable from several places.
            Map<Object, Boolean> seen = new IdentityHashMap<>();

            addFilterOnce(config.getRootLogger(), seen);
            for (LoggerConfig loggerConfig : config.getLoggers().values()) {
                addFilterOnce(loggerConfig, seen);
            }
            for (Appender appender : config.getAppenders().values()) {
                addFilterOnce(appender, seen);
            }
            addAppenderControlFilters(config, seen);

            // Makes existing loggers pick up the changed configuration.
            context.updateLoggers();
            installed = true;
            JEIDrops.LOGGER.debug("Installed/refreshed JEI Drops quiet loot-simulation log filter.");
        } catch (Throwable t) {
            JEIDrops.LOGGER.debug("Failed to install JEI Drops quiet loot-simulation log filter", t);
        }
    }

    /**
     * Unsynchronized check; two threads that both read false each call install, which then runs
     * them one at a time.
     */
    public static void ensureInstalled() {
        if (!installed) {
            install();
        }
    }

    /**
     * A null logger config is skipped, and seen.put returns null only the first time an object is
     * recorded.
     */
    private static void addFilterOnce(LoggerConfig loggerConfig, Map<Object, Boolean> seen) {
        if (loggerConfig != null && seen.put(loggerConfig, Boolean.TRUE) == null) {
            loggerConfig.addFilter(INSTANCE);
        }
    }

    /**
     * Appenders are reached through the Appender type, which does not expose addFilter here, so
     * the filter is added by reflection.
     */
    private static void addFilterOnce(Appender appender, Map<Object, Boolean> seen) {
        if (appender != null && seen.put(appender, Boolean.TRUE) == null) {
            addFilterReflectively(appender);
        }
    }

    /**
     * Only AbstractConfiguration subclasses are handled; other Configuration types get no
     * appender-control filters.
     */
    private static void addAppenderControlFilters(Configuration config, Map<Object, Boolean> seen) {
        if (!(config instanceof AbstractConfiguration abstractConfiguration)) {
            return;
        }
        for (LoggerConfig loggerConfig : abstractConfiguration.getLoggers().values()) {
            addAppenderControlFilters(loggerConfig, seen);
        }
        addAppenderControlFilters(abstractConfiguration.getRootLogger(), seen);
    }

    /**
     * Reads LoggerConfig's private appenders field. If that field is missing, inaccessible or not
     * a Map, nothing changes, and coverage rests on the logger and appender filters.
     */
    private static void addAppenderControlFilters(LoggerConfig loggerConfig, Map<Object, Boolean> seen) {
        if (loggerConfig == null) {
            return;
        }
        try {
            Field field = LoggerConfig.class.getDeclaredField("appenders");
            field.setAccessible(true);
            Object value = field.get(loggerConfig);
            if (!(value instanceof Map<?, ?> appenders)) {
                return;
            }
            for (Object control : appenders.values()) {
                if (control instanceof AppenderControl appenderControl && seen.put(appenderControl, Boolean.TRUE) == null) {
                    addFilterReflectively(appenderControl);
                }
            }
        } catch (Throwable ignored) {
            // Logger/filter coverage still helps if the internal appender-control field changes.
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, because getDeclaredMethod sees
     * only methods declared on that exact class. The first addFilter(Filter) found is invoked; if
     * none exists, the loop ends when type becomes null.
     */
    private static void addFilterReflectively(Object target) {
        if (target == null) {
            return;
        }
        try {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Method method = type.getDeclaredMethod("addFilter", Filter.class);
                    method.setAccessible(true);
                    method.invoke(target, INSTANCE);
                    return;
                } catch (NoSuchMethodException ignored) {
                    type = type.getSuperclass();
                }
            }
        } catch (Throwable ignored) {
            // Best effort only.
        }
    }

    @Override
    public Result filter(LogEvent event) {
        if (event == null) {
            return Result.NEUTRAL;
        }
        if (!isSuppressedLootSimulationEvent(event)) {
            return Result.NEUTRAL;
        }

        return event.getLevel().isMoreSpecificThan(Level.WARN) ? Result.DENY : Result.NEUTRAL;
    }

    private static boolean isSuppressedLootSimulationEvent(LogEvent event) {
        // The same-thread flag wins regardless of timestamp or thread name.
        if (isActiveForCurrentThread()) {
            return true;
        }

        long now = event.getTimeMillis();
        // Both window bounds are inclusive.
        if (now < quietWindowStartMillis || now > quietWindowEndMillis) {
            return false;
        }

        // A null thread name counts as a server thread, and so does any name containing "Server",
        // including "Server thread". Example: an event at 11,000 ms on "Server thread" with a
        // window of 9,950 to 11,700 ms is suppressed, while the same event on "Render thread" is
        // not.
        String threadName = event.getThreadName();
        return threadName == null || threadName.equals("Server thread") || threadName.contains("Server");
    }
}
