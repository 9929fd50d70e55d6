package dev.garrerix.jeidrops.example;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

/** For the Server* tests: an earlier run in a JVM of its own, and waiting ticks. */
final class ServerSupport {
    private ServerSupport() {
    }

    /** Runs the example host on the world until its scan saved a complete cache; returns that file. */
    static String earlierRunCache(TestWorld world) throws Exception {
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // The JUnit console launcher loads the classes through a loader of its own.
        if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader loader) {
            for (URL url : loader.getURLs()) {
                cp.append(File.pathSeparator).append(Path.of(url.toURI()));
            }
        }
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp.toString(),
                ExampleHost.class.getName(), world.gameDir.toString()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            TestWorld.await("earlier run's complete cache", () -> Files.exists(world.cacheFile())
                    && TestWorld.read(world.cacheFile()).contains("\"complete\": true"));
        } finally {
            game.destroyForcibly().waitFor();
        }
        return TestWorld.read(world.cacheFile());
    }

    /** Each task runs at the start of a server loop pass, which then posts a tick. */
    static void ticks(ExampleHost host, int n) {
        for (int i = 0; i < n; i++) {
            host.server().submit(() -> null).join();
        }
    }
}
