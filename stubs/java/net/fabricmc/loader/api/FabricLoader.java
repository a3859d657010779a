// Stand-in for Fabric Loader's API: the mods found on the class path, their entrypoints, and the game's folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Set<String> mods;
    private final Map<String, List<String>> entrypoints;

    public FabricLoader(Path gameDir, Set<String> mods, Map<String, List<String>> entrypoints) {
        this.gameDir = gameDir;
        this.mods = mods;
        this.entrypoints = entrypoints;
        instance = this;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Set<String> getModIds() {
        return mods;
    }

    /** A new instance of each class declared under the key, in the mods' order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                out.add(type.cast(Class.forName(name, true, getClass().getClassLoader()).getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + name, e);
            }
        }
        return out;
    }
}
