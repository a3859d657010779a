/*
 * Tests that settings typed on the config screen, or written into config/rallano.json by hand, end
 * up clamped in the game and in the terrain shader. Each test drives the game through Game.play
 * with console lines, then checks three things: the printed text, the config file read back
 * afterwards, and the shader source printed for TERRAIN. withConfig writes the file before the
 * game starts, so the launch reads it. The last test calls RallanoConfig.applyDefines directly and
 * needs Unit.setUp first to have a loader.
 */
package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallano.config.RallanoConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7 and 8: the config screen, the config file and the shader constants. */
class ConfigTest {
    /**
     * Console line that prints the terrain fragment source, where the config's #define block is
     * expected.
     */
    private static final String TERRAIN = "shader minecraft:core/terrain fragment";

    @TempDir
    Path dir;

    private Game withConfig(String json) throws Exception {
        // The temp folder starts empty, and Files.writeString does not create parent folders.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/rallano.json"), json);
        return new Game(dir);
    }

    @Test
    void screenEditsAreClampedSavedAndReachTheShaders() throws Exception {
        Game game = new Game(dir);
        // The screen exists only with the yacl mod. The test makes four edits, then save, then
        // close, and prints the shader last so it sees the saved values.
        String out = game.play("yacl", "/rallano", "set normalStrength 999", "set normalResolution 5",
                "set displayMode force_pom", "set Sun Glare 2", "save", "close", TERRAIN);
        assertTrue(out.contains("Normal Strength: 100.00") && out.contains("Cel Shading Levels: Off"), out);
        assertFalse(out.contains("rallano.config."), "a label without a lang entry");
        // Four set lines, so four saved options. The force_pom value is expected to show under its
        // label, Force Parallax.
        assertTrue(out.contains("Saved 4 options.") && out.contains("Display Mode: Force Parallax"), out);
        // Counts occurrences by splitting. This works because more text follows the last "Reloaded
        // ", so no trailing empty piece is dropped.
        assertEquals(2, out.split("Reloaded ").length - 1, "the start and the save's reload");
        String config = game.config();
        // Worked clamps: 999 is stored as 300.0, and resolution 5 as 32.
        assertTrue(config.contains("\"normalStrength\": 300.0") && config.contains("\"normalResolution\": 32")
                && config.contains("\"displayMode\": \"FORCE_POM\"") && config.contains("\"sunGlare\": 2.0"), config);
        // The same values are expected as five-decimal floats, in this order, in the shader.
        assertTrue(out.contains("#define PBR_NORMAL_MULT 300.00000\n#define PBR_NORMAL_RES 32.00000"), out);
    }

    @Test
    void handEditedValuesAreClampedOnLoad() throws Exception {
        // Every value is out of range or odd: NaN is not standard JSON, and celLevels is negative.
        Game game = withConfig("{\"normalStrength\": 1000, \"normalResolution\": 100, \"softness\": NaN,"
                + " \"displayMode\": \"OFF\", \"celLevels\": -3, \"hazeDistance\": 0, \"parallaxQuality\": 4,"
                + " \"atmosphere\": false, \"outlineEnabled\": true, \"outlineLight\": true}");
        String out = game.play("", TERRAIN);
        int version = out.indexOf("#version 330\n");
        // "#version 330\n" is 13 characters long, so the marker's leading newline must start
        // exactly where the version line ends.
        assertEquals(version + 13, out.indexOf("\n// ---- injected by rallano config ----\n"), "defines right after #version");
        // Expected results: 1000→300, 100→128, NaN→0, hazeDistance 0→10, parallaxQuality 4→8 and
        // celLevels -3→0. OFF gives mode 0, no POM and no generated normals, and both outline
        // flags give 2.
        for (String define : new String[] {"PBR_NORMAL_MULT 300.00000", "PBR_NORMAL_RES 128.00000",
                "PBR_SOFTNESS 0.00000", "PBR_DISPLAY_MODE 0", "PBR_POM 0", "PBR_NO_GENERATED_NORMALS",
                "PBR_EX_CEL_LEVELS 0", "PBR_HAZE_DISTANCE 10.00000", "PBR_POM_QUALITY 8.00000",
                "PBR_RELIGHT 0.00000", "PBR_SUN_GLARE 0.00000", "PBR_EX_OUTLINE 2", "PBR_MAX_SHADE 1.35000"}) {
            // The trailing newline stops a longer value or name from matching as a prefix.
            assertTrue(out.contains("#define " + define + "\n"), define);
        }
        // Clamping is applied only in memory, so the hand-written 1000 stays in the file.
        assertTrue(game.config().contains("\"normalStrength\": 1000"), "the file is only rewritten on save");
    }

    @Test
    void malformedFileFallsBackToDefaultsUntilTheNextSave() throws Exception {
        // Truncated JSON. The toggle saves, which overwrites the broken file with defaults plus
        // enabled false.
        Game game = withConfig("{\"normalStrength\": 250, oops");
        String out = game.play("", TERRAIN, "/rallano toggle");
        assertTrue(out.contains("Could not read") && out.contains("#define PBR_NORMAL_MULT 100.00000\n"), out);
        assertTrue(game.config().contains("\"enabled\": false") && game.config().contains("\"normalStrength\": 100.0"));
    }

    @Test
    void definesNeedAVersionLineEndedByANewline() {
        Unit.setUp();
        // A source with no #version line, or one without a newline after it, comes back unchanged,
        // and null comes back as null.
        assertEquals("void main() {}\n", RallanoConfig.applyDefines("void main() {}\n"));
        assertEquals("#version 330", RallanoConfig.applyDefines("#version 330"));
        assertEquals(null, RallanoConfig.applyDefines(null));
    }
}
