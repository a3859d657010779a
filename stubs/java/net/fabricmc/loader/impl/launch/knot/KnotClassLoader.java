// Stand-in for Fabric Loader's game class loader: loads the game, the libraries that stand in for mods, and the
// mods themselves on its own, running each class through the mixin transformer; everything else (the JDK, Mixin,
// Gson, SLF4J, the test runner) comes from the parent.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.List;

final class KnotClassLoader extends URLClassLoader {
    private static final List<String> OWN = List.of("net.minecraft.", "com.mojang.", "net.fabricmc.", "com.rallano.",
            "dev.isxander.", "com.terraformersmc.", "net.caffeinemc.");

    static {
        registerAsParallelCapable();
    }

    private final List<String> hidden;

    KnotClassLoader(URL[] urls, ClassLoader parent, List<String> hidden) {
        super(urls, parent);
        this.hidden = hidden;
    }

    boolean isHidden(String name) {
        return hidden.stream().anyMatch(name::startsWith);
    }

    private static boolean isOwn(String name) {
        return OWN.stream().anyMatch(name::startsWith) && !name.startsWith("net.fabricmc.loader.impl.launch.");
    }

    /** The class file's bytes, untransformed; null for a class that isn't there. */
    byte[] classBytes(String name) throws IOException {
        if (isHidden(name)) return null;
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Only this loader's own copies: the parent reads the same class path. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return findResources(name);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = classBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                bytes = MixinServiceKnot.transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
