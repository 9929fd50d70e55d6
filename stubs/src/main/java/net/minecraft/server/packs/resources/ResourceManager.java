// Stand-in (stubs/) for Minecraft 1.21.1, which no registry here serves: only what the mod and the example host call.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * The server data of a world's datapacks: every folder in <world>/datapacks, in name order, a later
 * pack overriding an earlier one. ns:path is the file data/<ns>/<path>.
 */
public final class ResourceManager {
    private final List<Path> packs = new ArrayList<>();

    public ResourceManager(Path datapacksDir) {
        if (Files.isDirectory(datapacksDir)) {
            try (Stream<Path> list = Files.list(datapacksDir)) {
                list.filter(Files::isDirectory).sorted().forEach(packs::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve("data").resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(packs.get(i).getFileName().toString(), file));
            }
        }
        return Optional.empty();
    }

    /** Files under data/<ns>/<folder>/ whose location passes the filter, the top pack's copy each. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path root = namespace.resolve(folder);
                    if (!Files.isDirectory(root)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation location = ResourceLocation.tryParse(namespace.getFileName() + ":" + path);
                            if (location != null && filter.test(location)) {
                                out.put(location, new Resource(pack.getFileName().toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
