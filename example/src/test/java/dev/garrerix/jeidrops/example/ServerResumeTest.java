/*
 * Checks that a normal startup finds an incomplete cache whose signature matches, resumes from it,
 * and rewrites the file as complete.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ServerResumeTest {
    @Test
    void nonForcedStartResumesMatchingPartial() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(true, 1, 1, 100));
        // An earlier run's cache marked as cut short: cursor, signature and totals are a real scan's.
        String cache = ServerSupport.earlierRunCache(world);
        // Only the flag changes; the replace depends on the file's exact "\"complete\": true"
        // spacing.
        Files.writeString(world.cacheFile(), cache.replace("\"complete\": true", "\"complete\": false"));
        // The count comes from the unedited text, and the resume log line below must report that
        // same count.
        int count = JsonParser.parseString(cache).getAsJsonObject().get("count").getAsInt();
        ExampleHost host = world.start(false);
        try {
            TestWorld.await("scan finished", () -> world.logged("JEI Drops scan finished"));
            assertTrue(world.logged("Resuming JEI Drops partial scan: " + count + " recipes"));
            assertTrue(world.logged("JEI Drops scan resumed:"));
            assertTrue(TestWorld.read(world.cacheFile()).contains("\"complete\": true"));
        } finally {
            host.stop();
        }
    }
}
