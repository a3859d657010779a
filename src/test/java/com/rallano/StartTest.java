/*
 * Covers the mod's start-up, its /rallano command, its two key mappings and the Mod Menu entry.
 * Each test launches a fresh Game with an optional mods list, such as yacl or modmenu. It then
 * counts or orders the messages it expects in the output and reads the saved config. Whether yacl
 * is present decides whether each entry point opens the screen, shows an error, or stays silent.
 */
package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 6: the mod's start, its command, its key mappings and Mod Menu's button. */
class StartTest {
    /**
     * Heading printed when the config screen opens.
     */
    private static final String SCREEN = "== RallaNo Settings ==";
    /**
     * Chat error expected when the screen is asked for without yacl.
     */
    private static final String NEEDS_YACL = "[chat error] RallaNo: the config screen needs YetAnotherConfigLib";

    @TempDir
    Path dir;

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a part at the very end is still counted.
        // For example "a,b," with "," gives three pieces, so 2. Pattern.quote makes brackets match
        // literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startCreatesConfigAndRegistersCommandAndKeys() throws Exception {
        Game game = new Game(dir);
        // Key names are the mappings' labels. A wrong label would print "No key mapping".
        String out = game.play("", "/rallano toggle", "key Toggle RallaNo", "key RallaNo Config");
        assertTrue(out.contains("RallaNo loaded"), out);
        assertTrue(out.contains("[chat] RallaNo disabled"), out);
        assertFalse(out.contains("No key mapping"), out);
        assertFalse(out.contains("Unknown"), out);
        assertTrue(game.config().contains("\"normalStrength\": 100.0"));
    }

    @Test
    void commandOpensScreenOnlyWithYacl() throws Exception {
        // With yacl, both /rallano and /rallano config open the screen, with close in between.
        String out = new Game(dir).play("yacl", "/rallano", "close", "/rallano config");
        assertEquals(2, count(out, SCREEN), out);
        out = new Game(dir).play("", "/rallano", "/rallano config");
        // Without yacl, each of the two commands prints the error once.
        assertEquals(2, count(out, NEEDS_YACL), out);
        assertFalse(out.contains(SCREEN));
    }

    @Test
    void toggleCommandFlipsSavesAndReloads() throws Exception {
        Game game = new Game(dir);
        String out = game.play("", "/rallano toggle");
        assertTrue(out.contains("[chat] RallaNo disabled — reloading shaders…"), out);
        // One reload at start and one for the toggle.
        assertEquals(2, count(out, "Reloaded "), out);
        assertTrue(game.config().contains("\"enabled\": false"));
    }

    @Test
    void toggleKeyShowsStateOnlyInAWorldAndCountsEveryPress() throws Exception {
        Game game = new Game(dir);
        // Four presses in all. Reloads: 1 at start plus 4 = 5. Starting enabled, the first press
        // disables outside a world and shows no overlay. The three presses in the world show
        // enabled, disabled, enabled, which leaves enabled true.
        String out = game.play("", "key Toggle RallaNo", "world overworld 1000", "key Toggle RallaNo 3");
        assertEquals(5, count(out, "Reloaded "), out);
        assertEquals(3, count(out, "[overlay] "), out);
        assertTrue(out.indexOf("[overlay] RallaNo enabled") < out.indexOf("[overlay] RallaNo disabled"), out);
        assertTrue(game.config().contains("\"enabled\": true"));
    }

    @Test
    void configKeyOpensScreenOnlyWithYacl() throws Exception {
        assertEquals(1, count(new Game(dir).play("yacl", "key RallaNo Config"), SCREEN));
        String out = new Game(dir).play("", "key RallaNo Config");
        // Without yacl the key does nothing visible, unlike the command, which prints the chat
        // error.
        assertFalse(out.contains(SCREEN) || out.contains(NEEDS_YACL), out);
    }

    @Test
    void modMenuOpensTheScreenOrNoneWithoutYacl() throws Exception {
        // The "modmenu" console line asks Mod Menu for the mod's screen.
        assertEquals(1, count(new Game(dir).play("yacl,modmenu", "modmenu"), SCREEN));
        String out = new Game(dir).play("modmenu", "modmenu");
        assertTrue(out.contains("RallanoModMenu has no config screen"), out);
    }
}
