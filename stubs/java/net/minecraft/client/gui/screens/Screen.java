// Stand-in for Minecraft's Screen: the console game prints a screen when it is shown and hands it the player's
// lines while it is open.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    /** What the console prints when the screen is shown. */
    public String render() {
        return "== " + title.getString() + " ==";
    }

    /** A player's line while the screen is open; returns what to print. */
    public String input(String line) {
        return "Nothing to do with: " + line;
    }
}
