/*
 * Checks that with automatic reload scanning turned off by the first config value, a resource
 * reload only logs that it is disabled: no scan is scheduled, and progress stays idle and not
 * ready.
 */
package dev.garrerix.jeidrops.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garrerix.jeidrops.common.scan.DropScanManager;

import org.junit.jupiter.api.Test;

class ReloadDisabledJobTest {
    @Test
    void reloadWithAutoScanOffOnlyLogs() throws Exception {
        TestWorld world = new TestWorld(TestWorld.config(false, 1, 1, 100));
        ExampleHost host = world.start(false);
        try {
            host.handleLine("reload");
            assertTrue(world.logged("JEI Drops automatic datapack-reload scan is disabled by config"));
            assertFalse(world.logged("scan scheduled"));
            assertTrue(DropScanManager.progressText().startsWith("idle; ready=false"), DropScanManager.progressText());
        } finally {
            host.stop();
        }
    }
}
