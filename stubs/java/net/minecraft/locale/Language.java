// Stand-in for Minecraft's Language: the en_us strings of every loaded lang file, filled on each resource reload.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Replaces the loaded strings (the game's reload). */
    public void load(Map<String, String> loaded) {
        strings.clear();
        strings.putAll(loaded);
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }
}
