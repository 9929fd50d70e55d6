/*
 * Checks QuietLootSimulationLogFilter by capturing every formatted log message in SEEN. Warnings
 * and errors logged inside runQuietly are denied, info passes, and a warning on a thread named
 * "Server thread" right after a simulation is denied too. The capture appender is attached to the
 * root logger before install(), so the filter has to act on appenders already present. SEEN is
 * shared across tests and never cleared, so each test logs messages no other test uses.
 */
package dev.garrerix.jeidrops.common.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuietLootSimulationLogFilterTest {
    /**
     * Copy-on-write because the server-thread test appends from another thread.
     */
    static final List<String> SEEN = new CopyOnWriteArrayList<>();
    static final Logger LOG = LogManager.getLogger("jeidrops.test");

    // An appender taking every level, present before install() as the game's appenders are.
    @BeforeAll
    static void captureAndInstall() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        // This appender has no filter or layout and ignores exceptions; it records only each
        // event's formatted text.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                SEEN.add(event.getMessage().getFormattedMessage());
            }
        };
        capture.start();
        config.addAppender(capture);
        config.getRootLogger().addAppender(capture, Level.ALL, null);
        // The root logger is set to ALL so info messages reach the appender, and the test can see
        // what passes.
        config.getRootLogger().setLevel(Level.ALL);
        // updateLoggers applies the changed configuration to loggers that already exist, such as
        // LOG.
        context.updateLoggers();
        QuietLootSimulationLogFilter.install();
    }

    @Test
    void warnAndErrorInsideASimulationAreDeniedInfoAndOutsideWarnPass() {
        QuietLootSimulationLogFilter.runQuietly(() -> {
            LOG.warn("inner warn");
            LOG.error("inner error");
            LOG.info("inner info");
            return null;
        });
        // Logged from the test's main thread, which the post-simulation window does not cover.
        LOG.warn("outer warn");
        assertTrue(SEEN.containsAll(List.of("inner info", "outer warn")), SEEN::toString);
        assertFalse(SEEN.contains("inner warn") || SEEN.contains("inner error"), SEEN::toString);
    }

    @Test
    void serverThreadWarnRightAfterASimulationIsDenied() throws Exception {
        QuietLootSimulationLogFilter.runQuietly(() -> null);
        // The thread name matters: the denial after a simulation covers the thread called "Server
        // thread", while the main-thread warning in the other test passes.
        Thread server = new Thread(() -> LOG.warn("server warn"), "Server thread");
        server.start();
        server.join();
        assertFalse(SEEN.contains("server warn"), SEEN::toString);
    }

    @Test
    void nestedOrFailingRunsRestoreTheThreadFlag() {
        assertEquals("x", QuietLootSimulationLogFilter.runQuietly(() -> {
            // The inner run ends here, yet the outer run must still be active, so ending the inner
            // run must not clear the flag.
            QuietLootSimulationLogFilter.runQuietly(() -> null);
            assertTrue(QuietLootSimulationLogFilter.isActiveForCurrentThread());
            return "x";
        }));
        assertThrows(IllegalStateException.class, () -> QuietLootSimulationLogFilter.runQuietly(() -> {
            throw new IllegalStateException();
        }));
        // A run that ends by throwing must still leave the flag off.
        assertFalse(QuietLootSimulationLogFilter.isActiveForCurrentThread());
    }
}
