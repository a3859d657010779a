package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 6: the mod's start, its command, its key mappings and Mod Menu's button. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startLoadsConfigRegistersCommandAndKeys() throws Exception {
        Game game = new Game(dir);
        String out = game.play("", "key Toggle RallaNo", "key RallaNo Config", "/rallano toggle");
        assertTrue(out.contains("RallaNo loaded"), out);
        assertFalse(out.contains("No key mapping"), out);
        // The key toggled off, the command back on; both saved.
        assertTrue(out.contains("[chat] RallaNo enabled — reloading shaders…"), out);
        assertTrue(game.config().contains("\"enabled\": true"));
    }
}
