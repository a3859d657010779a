// Stand-in for Fabric Loader's launcher: finds the fabric.mod.json files on the class path, applies their mixin
// configs with the real Mixin and MixinExtras, and starts the stand-in game in a class loader that transforms
// what it loads. A launch option says which of the stand-in YACL, Mod Menu and Sodium are installed; the classes
// of YACL and Mod Menu can't be loaded when they aren't. Sodium's stay loadable (the game only calls them when it is
// installed), since Mixin settles a config's targets once a JVM and the tests start several games in one.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    /** The stand-in mods a launch can install: option name, mod id, package hidden when absent. */
    private static final Map<String, String[]> OPTIONAL_MODS = Map.of(
            "yacl", new String[] {"yet_another_config_lib_v3", "dev.isxander.yacl3."},
            "modmenu", new String[] {"modmenu", "com.terraformersmc.modmenu."},
            "sodium", new String[] {"sodium", null});
    private static final Set<String> CONFIGS = new HashSet<>();
    private static boolean bootstrapped;

    private Knot() {
    }

    /** {@code --gameDir DIR} (default run) and {@code --mods yacl,modmenu,sodium} (default none). */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String mods = "";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            else if (args[i].equals("--mods")) mods = args[i + 1];
            else throw new IllegalArgumentException("Unknown option " + args[i]);
        }
        launch(gameDir, mods, System.in, System.out);
    }

    public static void launch(Path gameDir, String installed, InputStream in, PrintStream out) throws Exception {
        Set<String> modIds = new TreeSet<>(List.of("minecraft", "fabricloader", "fabric-api"));
        List<String> hidden = new ArrayList<>();
        Set<String> options = new HashSet<>(List.of(installed.split(",")));
        options.remove("");
        for (Map.Entry<String, String[]> mod : OPTIONAL_MODS.entrySet()) {
            if (options.remove(mod.getKey())) modIds.add(mod.getValue()[0]);
            else if (mod.getValue()[1] != null) hidden.add(mod.getValue()[1]);
        }
        if (!options.isEmpty()) throw new IllegalArgumentException("No stand-in mod " + options);

        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(Path.of(entry).toUri().toURL());
        }
        KnotClassLoader loader = new KnotClassLoader(classPath.toArray(URL[]::new), Knot.class.getClassLoader(), hidden);
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream s = url.openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(s, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            modIds.add(mod.get("id").getAsString());
            if (mod.has("entrypoints")) {
                for (Map.Entry<String, JsonElement> e : mod.getAsJsonObject("entrypoints").entrySet()) {
                    for (JsonElement name : e.getValue().getAsJsonArray()) {
                        entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                    }
                }
            }
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(c -> configs.add(c.getAsString()));
        }
        MixinServiceKnot.loader = loader;
        bootstrap(configs);
        loader.loadClass("net.minecraft.client.main.Main")
                .getMethod("run", Path.class, Set.class, Map.class, InputStream.class, PrintStream.class)
                .invoke(null, gameDir, modIds, entrypoints, in, out);
    }

    /** Mixin is set up once a JVM; a config is added the first time a launch finds it. */
    private static synchronized void bootstrap(List<String> configs) throws ReflectiveOperationException {
        if (!bootstrapped) MixinBootstrap.init();
        for (String config : configs) {
            if (CONFIGS.add(config)) Mixins.addConfiguration(config);
        }
        if (!bootstrapped) {
            MixinExtrasBootstrap.init();
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            bootstrapped = true;
        }
    }
}
