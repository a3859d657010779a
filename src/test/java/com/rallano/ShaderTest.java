/*
 * Checks which shader source the game hands out for each stage, and that every source passes
 * glslangValidator. sources adds one console line per stage after any extra lines, strips log
 * lines, and splits the rest at each #version. Item i of the result is therefore the source for
 * STAGES[i]. The tests cover the core redirect and its toggles, the Sodium chunk patch, and Sodium
 * overrides that break the patch anchors. They also require each injected PBR_ define to be read
 * somewhere.
 */
package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9, 10 and 15: the core shader redirect, the Sodium patch, and the sources compiling on the GPU side. */
class ShaderTest {
    /**
     * Order matters: even indexes are vertex stages and odd ones fragment stages. Index 1 is the
     * terrain fragment and indexes 6 and 7 are the Sodium halves.
     */
    private static final String[] STAGES = {"minecraft:core/terrain vertex", "minecraft:core/terrain fragment",
        "minecraft:core/sky vertex", "minecraft:core/sky fragment", "minecraft:core/rendertype_clouds vertex",
        "minecraft:core/rendertype_clouds fragment", "sodium:blocks/block_layer_opaque vertex",
        "sodium:blocks/block_layer_opaque fragment"};

    @TempDir
    Path dir;

    /** The sources that the shader lines print, in order (log lines left out). */
    private List<String> sources(String mods, String... extra) throws Exception {
        // The extra lines go first, so a toggle takes effect before any source is printed.
        List<String> lines = new ArrayList<>(List.of(extra));
        for (String stage : STAGES) lines.add("shader " + stage);
        // (?m) makes ^ match at every line start, so each "[main] " log line is removed wherever
        // it appears.
        String out = new Game(dir).play(mods, lines.toArray(String[]::new)).replaceAll("(?m)^\\[main\\] .*\\n", "");
        // Text before the first #version is dropped. The lookahead split keeps "#version" at the
        // start of each piece, which assumes each source holds exactly one #version.
        return List.of(out.substring(out.indexOf("#version")).split("(?=#version)"));
    }

    @Test
    void coreShadersAreRedirectedWhileOnAndFollowTheirToggles() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Turns the sky toggle off, so index 3 must stay vanilla.
        Files.writeString(dir.resolve("config/rallano.json"), "{\"skyGradient\": false}");
        List<String> on = sources("");
        assertTrue(on.get(1).contains("pbr_terrain(") && on.get(1).contains("#define PBR_NORMAL_MULT"), on.get(1));
        assertFalse(on.get(3).contains("PBR_"), "sky stays vanilla with its toggle off");
        assertTrue(on.get(5).contains("#define PBR_") && on.get(4).contains("#define PBR_"), "clouds redirected");
        List<String> off = sources("", "/rallano toggle");
        assertTrue(off.stream().noneMatch(s -> s.contains("PBR_")), "vanilla sources while off");
    }

    @Test
    void sodiumChunkShaderIsPatchedWithDefines() throws Exception {
        List<String> s = sources("sodium");
        // One piece per stage, which shows no patched source gained a second #version.
        assertEquals(8, s.size());
        assertTrue(s.get(6).contains("// RALLANO_PATCHED") && s.get(6).contains("v_pbrLocal = _vert_position;")
                && s.get(6).contains("#if PBR_EX_WAVE") && s.get(6).contains("#define PBR_EX_WAVE 1"), s.get(6));
        assertTrue(s.get(7).contains("color = pbr_terrain(color, u_BlockTex") && s.get(7).contains("pbrEx_time = u_PbrAnim.x;")
                && s.get(7).contains("vec4 u_PbrSunDir;"), s.get(7));
    }

    @Test
    void unexpectedSodiumSourceIsLeftUntouchedWithAWarning() throws Exception {
        Game game = new Game(dir);
        // A valid fragment shader that lacks the structure the patcher anchors on.
        game.write("sodium/shaders/blocks/block_layer_opaque.fsh", "#version 330\nout vec4 c;\nvoid main() {\n    c = vec4(1.0);\n}\n");
        String out = game.play("sodium", "shader sodium:blocks/block_layer_opaque fragment");
        assertTrue(out.contains("fragment shader has unexpected structure"), out);
        // The body must be printed unchanged, and the patch marker must not be followed by
        // inserted declarations.
        assertTrue(out.contains("    c = vec4(1.0);\n}") && !out.contains("RALLANO_PATCHED\nin"), out);
    }

    /** glslangValidator on the given arguments (files, or -l and the stages to link) must pass. */
    private static void validate(String what, String... args) throws Exception {
        // glslangValidator must be on the PATH, and exit code 0 means it accepted the input.
        List<String> command = new ArrayList<>(List.of("glslangValidator"));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Standard error is merged into standard output, and all of it is read before waitFor, so
        // the process cannot block on a full pipe.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), what + ":\n" + log);
    }

    @Test
    void sodiumHalvesStillLinkWhenOneOrBothCannotBePatched() throws Exception {
        Game game = new Game(dir);
        // The override files stay in the game folder. The first pass breaks only the fragment
        // half; the second breaks both halves.
        for (String stage : new String[] {"fsh", "vsh"}) {
            String file = "sodium/shaders/blocks/block_layer_opaque." + stage;
            // A space before the call's bracket keeps the shader valid but breaks the fog and light anchors.
            game.write(file, Files.readString(Path.of("stubs/resources/assets/" + file))
                    .replace("_linearFog(color", "_linearFog (color").replace("texture(u_LightTex", "texture (u_LightTex"));
            List<String> s = sources("sodium");
            assertFalse(s.get(7).contains("RALLANO_PATCHED"), s.get(7));
            Path vertex = Files.writeString(dir.resolve("sodium.vert"), s.get(6));
            Path fragment = Files.writeString(dir.resolve("sodium.frag"), s.get(7));
            // -l links the two halves, so a varying that one half declares and the other lacks
            // fails the test.
            validate("after a ." + stage + " override", "-l", vertex.toString(), fragment.toString());
        }
    }

    @Test
    void everySourceCompilesAndReadsEveryConstant() throws Exception {
        // Two configs: the defaults, and one that turns the display off while enabling waves,
        // outlines, cel levels and haze. This lets #if branches on both sides be compiled.
        for (String config : new String[] {"{}", "{\"displayMode\": \"OFF\", \"waterWaves\": true, \"outlineEnabled\": true,"
                + " \"celLevels\": 4, \"wavingFoliage\": false, \"hazeStrength\": 1}"}) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/rallano.json"), config);
            List<String> sources = sources("sodium");
            for (int i = 0; i < STAGES.length; i++) {
                // The .vert and .frag extensions tell glslangValidator which stage to compile.
                Path file = dir.resolve("stage" + i + (STAGES[i].endsWith("vertex") ? ".vert" : ".frag"));
                Files.writeString(file, sources.get(i));
                validate(STAGES[i] + " with " + config + ":\n" + sources.get(i), file.toString());
            }
            // Removing the define lines themselves means a name only counts as read where some
            // other line uses it.
            String all = String.join("\n", sources).replaceAll("#define PBR_\\w+", "");
            // The terrain fragment's defines are taken as the full injected set.
            Matcher define = Pattern.compile("#define (PBR_\\w+)").matcher(sources.get(1));
            while (define.find()) assertTrue(all.contains(define.group(1)), define.group(1) + " is read by no shader");
        }
    }
}
