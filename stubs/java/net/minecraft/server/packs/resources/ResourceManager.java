// Stand-in for Minecraft's resource manager: the folder packs of resourcepacks/ over the class path (the game's
// and the mods' own assets); a higher pack wins.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private final ClassLoader classes;
    private final List<Path> packs;

    public ResourceManager(ClassLoader classes, List<Path> packs) {
        this.classes = classes;
        this.packs = packs;
    }

    public Optional<Resource> getResource(Identifier id) {
        return getResourceStack(id).stream().reduce((lower, higher) -> higher);
    }

    /** Every copy of a file, lowest pack first. */
    public List<Resource> getResourceStack(Identifier id) {
        String file = "assets/" + id.getNamespace() + "/" + id.getPath();
        List<Resource> stack = new ArrayList<>();
        try {
            for (var url : Collections.list(classes.getResources(file))) stack.add(new Resource(url));
            for (Path pack : packs) {
                Path p = pack.resolve(file);
                if (Files.isRegularFile(p)) stack.add(new Resource(url(p)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return stack;
    }

    /** The files directly in assets/NS/FOLDER of the folder packs that end with the suffix, a higher pack winning. */
    public Map<Identifier, Resource> listResources(String folder, String suffix) {
        Map<Identifier, Resource> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path pack : packs) {
            for (String ns : namespaces(pack)) {
                Path dir = pack.resolve("assets").resolve(ns).resolve(folder);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.filter(f -> f.getFileName().toString().endsWith(suffix)).toList()) {
                        found.put(Identifier.fromNamespaceAndPath(ns, folder + "/" + f.getFileName()), new Resource(url(f)));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    /** The namespaces that the folder packs hold. */
    public List<String> namespaces(Path pack) {
        try (Stream<Path> dirs = Files.list(pack.resolve("assets"))) {
            return dirs.filter(Files::isDirectory).map(d -> d.getFileName().toString()).toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static java.net.URL url(Path p) {
        try {
            return p.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }
}
