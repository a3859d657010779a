/*
 * Unit tests that call the mod's helpers directly, with no game run. The first test checks how
 * sprite names map to wave classes, which ore names count as glowing, and what alpha each wave
 * class gives. The second feeds a minimal Sodium-like source to SodiumShaderPatcher. It checks
 * that the full patch applies once, and that a missing anchor leaves every anchored edit undone
 * except the uniform block.
 */
package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The name rules under the bake and the wave flags, and the patcher's all-or-nothing anchors. */
class RulesTest {
    /**
     * Holds just enough for the patcher's anchors: the uniform block with u_UseRGSS, and the line
     * that samples u_LightTex.
     */
    private static final String VERTEX = "layout(std140) uniform G {\n    bool u_UseRGSS;\n};\nvoid main() {\n"
            + "    vec3 position = _vert_position + translation;\n"
            + "    v_Color = _vert_color * texture(u_LightTex, _vert_tex_light_coord);\n}\n";

    private static int wave(String name) {
        // Identifier.withDefaultNamespace puts every name under the minecraft namespace.
        return RallanoExtras.waveClass(Identifier.withDefaultNamespace(name));
    }

    @Test
    void waveAndOreClassesFollowSpriteNames() {
        Unit.setUp();
        // Expected classes: 1 for plants, 2 for leaves (leaf words win over plant words), and 3
        // for tall or top halves. Anything else is 0, including item paths.
        assertEquals(1, wave("block/short_grass"));
        assertEquals(2, wave("block/cave_vines_plant"), "leaf words win over plant words");
        assertEquals(3, wave("block/tall_grass_top"));
        assertEquals(3, wave("block/sunflower_front"));
        assertEquals(0, wave("block/grass_block_side"));
        assertEquals(0, wave("block/dirt_top"), "_top only counts for plants");
        assertEquals(0, wave("item/oak_leaves"));
        assertTrue(RallanoExtras.isGlowingOre("deepslate_iron_ore") && RallanoExtras.isGlowingOre("ancient_debris_top")
                && RallanoExtras.isGlowingOre("gilded_blackstone"));
        assertFalse(RallanoExtras.isGlowingOre("coal_ore") || RallanoExtras.isGlowingOre("iron_block"));
        // 60 is also the alpha RenderTest expects for short_grass, which has wave class 1, in the
        // normal atlas.
        assertEquals(60, RallanoExtras.waveAlpha(1, false));
        assertEquals(180, RallanoExtras.waveAlpha(3, true));
    }

    @Test
    void patcherAppliesAllAnchorsOrNone() {
        String patched = SodiumShaderPatcher.patchVertex(VERTEX);
        String block = "bool u_UseRGSS;\n    vec4 u_PbrSunDir;\n    vec4 u_PbrAnim;";
        assertTrue(patched.contains(block), patched);
        assertTrue(patched.contains("v_pbrLightCol = texture(u_LightTex, _vert_tex_light_coord).rgb;"), patched);
        // assertSame checks identity: a source that is already patched must be returned as the
        // very same object.
        assertSame(patched, SodiumShaderPatcher.patchVertex(patched), "a patched source is not patched twice");
        String noLight = VERTEX.replace("v_Color = ", "v_Colour = ");
        // With the light anchor renamed, only the uniform block is expected to grow, and the rest
        // of the source must match exactly.
        assertEquals(noLight.replace("bool u_UseRGSS;", block), SodiumShaderPatcher.patchVertex(noLight), "only the block grows");
        // The only "}\n" in VERTEX is main's closing brace, so this inserts a fragColor line and
        // nothing else. The fog anchor is then missing, and only the block grows.
        String noFog = VERTEX.replace("}\n", "    fragColor = color;\n}\n");
        assertEquals(noFog.replace("bool u_UseRGSS;", block), SodiumShaderPatcher.patchFragment(noFog));
    }
}
