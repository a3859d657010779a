package com.rallano;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/** For tests that call the mod's classes directly: a loader whose config folder is under target/. */
final class Unit {
    static synchronized void setUp() {
        if (FabricLoader.getInstance() == null) new FabricLoader(Path.of("target/unit"), Set.of(), Map.<String, List<String>>of());
    }
}
