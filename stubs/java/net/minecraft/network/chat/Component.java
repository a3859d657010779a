// Stand-in for Minecraft's chat component: a literal text, or a translation key resolved through the loaded lang files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final String key;

    private Component(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key) {
        return new Component(null, key);
    }

    /** The translation key, or null for a literal. */
    public String key() {
        return key;
    }

    public String getString() {
        return key == null ? text : Language.getInstance().getOrDefault(key);
    }

    @Override
    public String toString() {
        return getString();
    }
}
