/*
 * Builds each test's world: a temporary game dir holding a copy of the example datapacks and a
 * written config. It also attaches a Log4j appender that keeps every log event as "LEVEL message"
 * in log, while the host's printed lines go to out. Tests start the host through start(), then
 * poll those lists and the cache file with await(), logged() and read(). The appender is added in
 * the constructor and never removed, so it keeps recording for the rest of the JVM.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * A copy of the example world in a temporary game dir with a config of the test's own, and a
 * record of everything the host prints and logs. Each test class runs in a JVM of its own.
 */
final class TestWorld {
    /**
     * A fresh temporary directory for each instance, so worlds never share a cache.
     */
    final Path gameDir;
    final List<String> out = new CopyOnWriteArrayList<>();
    final List<String> log = new CopyOnWriteArrayList<>();

    TestWorld(String configToml) throws IOException {
        gameDir = Files.createTempDirectory("jeidrops-test");
        // Relative path, resolved against the working directory the tests run in.
        Path datapacks = Path.of("run", "world", "datapacks");
        try (Stream<Path> files = Files.walk(datapacks)) {
            for (Path file : files.toList()) {
                Path target = gameDir.resolve("world").resolve("datapacks").resolve(datapacks.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Files.walk yields a directory before its contents, so each target directory
                    // exists before any file is copied into it.
                    Files.copy(file, target);
                }
            }
        }
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config").resolve("jeidrops-common.toml"), configToml);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractAppender appender = new AbstractAppender("test-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // For example "INFO JEI Drops scan started."; ServerStartTest's prefix checks
                // depend on this level-first form.
                log.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        context.getConfiguration().addAppender(appender);
        context.getConfiguration().getRootLogger().addAppender(appender, Level.ALL, null);
        context.updateLoggers();
    }

    /** A config with the given scan delay in ticks and the other keys at their defaults. */
    static String config(boolean autoScan, int initialDelayTicks, int reloadDelayTicks, int maxCacheMiB) {
        // For example, config(false, 1, 1, 100) gives a [scan] section with autoScan = false and
        // both delays at 1, then a [cache] section with maxCacheFileSizeMiB = 100.
        return "[scan]\nautoScan = " + autoScan + "\ninitialAutoScanDelayTicks = " + initialDelayTicks
                + "\nreloadAutoScanDelayTicks = " + reloadDelayTicks + "\n[cache]\nmaxCacheFileSizeMiB = " + maxCacheMiB + "\n";
    }

    ExampleHost start(boolean operator) throws Exception {
        // out::add collects every line the host prints, which printedCount and the "[Dev sees]"
        // checks read.
        return ExampleHost.start(gameDir, operator, out::add);
    }

    Path cacheFile() {
        // The "." segment stays in the path because ServerStartTest compares the logged cache path
        // with this path's text.
        return gameDir.resolve("world").resolve(".").resolve("serverconfig").resolve("jeidrops").resolve("blockdrops-cache.json");
    }

    boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }

    long printedCount(String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    static void await(String what, BooleanSupplier condition) {
        // Thirty-second deadline, with the condition polled every 20 ms; fail() throws, which ends
        // the loop.
        long deadline = System.currentTimeMillis() + 30_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, ending the wait.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Wraps IOException so the method can be called inside lambdas such as await conditions.
     */
    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
