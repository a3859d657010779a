/*
 * Checks how block sprites are baked and how the normal atlas is built, bound and fed with the sun
 * uniform. Before each test a resource pack of small textures is written. The test then plays
 * "render" and reads the saved atlas screenshots pixel by pixel. The map x gives each sprite's
 * column in the single-row atlas, so alpha can address a pixel by sprite-local coordinates. Other
 * checks read the console: which texture each render binds to Sampler1, the layouts of the terrain
 * pipelines, and the u_PbrSunDir values printed under Sodium.
 */
package com.rallano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 to 14: the sprite bake, the normal atlas, its binding, and the sun uniform. */
class RenderTest {
    /**
     * An opaque mid grey, used as the plain background of several textures.
     */
    private static final int GRAY = 0xFF808080;

    @TempDir
    Path dir;
    private Game game;
    /** Each sprite's x in the atlas: the stand-in stitches them in one row, in name order after the missing one. */
    private final Map<String, Integer> x = new LinkedHashMap<>();

    /**
     * Runs before every test, so each test gets the same pack in its own temp folder.
     */
    @BeforeEach
    void pack() throws Exception {
        game = new Game(dir);
        // Coal and diamond get identical pixels, so any difference in their baked alpha can only
        // come from the name.
        game.texture("coal_ore", 16, 16, (px, py) -> (px + py) % 5 == 0 ? 0xFF00FFFF : GRAY);
        game.texture("cobblestone", 16, 16, (px, py) -> (px / 4 + py / 4) % 2 == 0 ? 0xFF404040 : 0xFFC0C0C0);
        // An 8x8 companion normal map, smaller than its 16x16 base. The test at 275 expects it to
        // be ignored.
        game.texture("cobblestone_n", 8, 8, (px, py) -> 0xFF8080FF);
        game.texture("diamond_ore", 16, 16, (px, py) -> (px + py) % 5 == 0 ? 0xFF00FFFF : GRAY);
        // Only column 0 is opaque. Every other pixel has alpha 0x20.
        game.texture("glass", 16, 16, (px, py) -> px == 0 ? 0xFFFFFFFF : 0x20FFFFFF);
        game.texture("oak_leaves", 16, 16, (px, py) -> 0xFF30A030);
        // The top rows, y ≤ 8, are value 0, which is fully transparent.
        game.texture("short_grass", 16, 16, (px, py) -> py > 8 ? 0xFF40C040 : 0);
        game.texture("smooth_stone", 16, 16, (px, py) -> GRAY);
        game.texture("stone", 16, 16, (px, py) -> GRAY + py * 0x020202);
        // An animated strip: frame 0 carries height in alpha, frame 1 is flat.
        game.texture("stone_n", 16, 32, (px, py) -> (py < 16 ? 60 + 12 * px : 255) << 24 | 0x8080FF);
        // Specular map: columns 0 to 3 have alpha 0xFE (254), the rest 255.
        game.texture("stone_s", 16, 16, (px, py) -> px < 4 ? 0xFE000000 : 0xFF000000);
        game.texture("water_still", 16, 16, (px, py) -> 0xFF3355FF);
        // Starts at 16 because the missing sprite fills columns 0 to 15. For example coal_ore sits
        // at 16, cobblestone at 32, cobblestone_n at 48, and diamond_ore at 56, since the 8-wide
        // cobblestone_n only advances by 8.
        int next = 16;
        for (String name : new String[] {"coal_ore", "cobblestone", "cobblestone_n", "diamond_ore", "glass", "oak_leaves",
                "short_grass", "smooth_stone", "stone", "stone_n", "stone_s", "water_still"}) {
            x.put(name, next);
            next += name.equals("cobblestone_n") ? 8 : 16;
        }
    }

    private int alpha(BufferedImage image, String sprite, int px, int py) {
        // >>> keeps alpha in 0..255, where >> would turn alpha 128 or more negative. y needs no
        // offset because every sprite sits on row 0.
        return image.getRGB(x.get(sprite) + px, py) >>> 24;
    }

    @Test
    void spritesAreBakedBeforeUpload() throws Exception {
        game.play("", "render");
        BufferedImage atlas = game.screenshot("minecraft_textures_atlas_blocks");
        // The x=0 column falls where stone_s has alpha 254, which the bake is expected to turn
        // into 250. At x=8, alpha 255 is expected to stay 255.
        assertEquals(250, alpha(atlas, "stone", 0, 5), "LabPBR emission 254 maps to 250");
        assertEquals(255, alpha(atlas, "stone", 8, 5), "specular alpha 255 means no emission");
        // At (0,0), (0+0) % 5 == 0, so this is a cyan vein pixel. (1,0) is grey, the most common
        // colour.
        assertEquals(254, alpha(atlas, "diamond_ore", 0, 0), "vein far from the median colour");
        assertEquals(255, alpha(atlas, "diamond_ore", 1, 0), "the median colour itself");
        assertEquals(255, alpha(atlas, "coal_ore", 0, 0), "coal is no glowing ore");
        // Water is written fully opaque and is expected to come out at 180.
        assertEquals(180, alpha(atlas, "water_still", 3, 3));
        assertEquals(0x20, alpha(atlas, "glass", 5, 5));
    }

    @Test
    void normalAtlasHoldsEachSpriteAtItsRect() throws Exception {
        String out = game.play("", "render");
        // The normal atlas is expected to be bound as Sampler1 with the block atlas's size, 256x32
        // here.
        assertTrue(out.contains("bound Sampler1: rallano_normal_atlas 256x32"), out);
        BufferedImage normals = game.screenshot("rallano_normal_atlas");
        BufferedImage atlas = game.screenshot("minecraft_textures_atlas_blocks");
        assertEquals(atlas.getWidth() + "x" + atlas.getHeight(), normals.getWidth() + "x" + normals.getHeight());
        assertEquals(255, alpha(normals, "stone", 4, 4), "authored, height from frame 0 of the strip");
        assertEquals(150, alpha(normals, "cobblestone", 4, 4), "procedural: the 8x8 companion is ignored");
        // Shifting right by 8 and masking with 0xFFFF keeps red and green. 0x8080 means both are
        // 128, the flat normal.
        assertEquals(0x8080, normals.getRGB(x.get("cobblestone") + 4, 4) >> 8 & 0xFFFF, "neutral normal");
        assertEquals(0, alpha(normals, "smooth_stone", 4, 4), "too flat for procedural height");
        assertEquals(0, alpha(normals, "glass", 4, 4), "translucent: no procedural height");
        assertEquals(60, alpha(normals, "short_grass", 4, 4), "plant wave class");
        assertEquals(100, alpha(normals, "oak_leaves", 4, 4), "leaves wave class");
        // With no x offset, (4,4) lies inside the missing sprite.
        assertEquals(0, normals.getRGB(4, 4) >>> 24, "the missing sprite holds nothing");
    }

    @Test
    void normalAtlasIsDroppedWhenItHoldsNothing() throws Exception {
        // Reverse order visits children before their folders, so each folder is already empty when
        // it is deleted.
        Files.walk(dir.resolve("resourcepacks")).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        // With no pack, only waving foliage keeps the normal atlas. The second render happens
        // after waving has been switched off and saved.
        String out = game.play("yacl", "render", "/rallano", "set wavingFoliage off", "save", "close", "render");
        // lastIndexOf picks the binding printed by the second render.
        int second = out.lastIndexOf("bound Sampler1");
        assertTrue(out.indexOf("bound Sampler1: rallano_normal_atlas 256x16") < second, "waving alone keeps it");
        // startsWith with an offset checks the text that begins exactly at that binding line.
        assertTrue(out.startsWith("bound Sampler1: rallano_normal_dummy 1x1", second), out);
    }

    @Test
    void normalAtlasIsBoundForTerrainOnlyWhileOn() throws Exception {
        // The toggle's chat message is the first "[chat]" in the output, so it splits the output
        // into the render while on and the render while off.
        String out = game.play("", "render", "/rallano toggle", "render");
        String on = out.substring(0, out.indexOf("[chat]"));
        String off = out.substring(out.indexOf("[chat]"));
        // Terrain pipelines are expected to gain the Sampler1 layout, while entity ones keep only
        // samplers 0 and 2.
        assertTrue(on.contains("solid_terrain: [GLOBALS, SAMPLER0_SAMPLER1_SAMPLER2]")
                && on.contains("wireframe: [GLOBALS, SAMPLER0_SAMPLER1_SAMPLER2]")
                && on.contains("entity_cutout: [GLOBALS, SAMPLER0_SAMPLER2]"), on);
        // Sampler2 is expected to be bound before Sampler1.
        assertTrue(on.indexOf("bound Sampler2") < on.indexOf("bound Sampler1"), on);
        assertFalse(off.contains("Sampler1") || off.contains("SAMPLER1"), off);
    }

    private static String sun(String out) {
        // 13 is the length of "u_PbrSunDir: ". The last occurrence is taken, so the result is
        // always the latest render's value.
        String line = out.substring(out.lastIndexOf("u_PbrSunDir: ") + 13);
        return line.substring(0, line.indexOf('\n'));
    }

    @Test
    void sunUniformFollowsClockAndDimension() throws Exception {
        String out = game.play("sodium", "render", "world overworld 6000", "render");
        // The first render comes before any world, so the uniforms print as zeros.
        assertTrue(out.contains("u_PbrSunDir: 0.0 0.0 0.0 0.0\nsodium globals u_PbrAnim: 0.0"), "no world");
        // At time 6000 the expected vector is (0, 1, 0) with 2.0 as its fourth value.
        assertEquals("-0.0 1.0 0.0 2.0", sun(out), "noon: sun straight up, fully above the horizon");
        assertTrue(out.endsWith("u_PbrAnim: 300.0 0.0 0.0 0.0\n"), out);
        // The same time in the_nether is expected to give 12.0 as the fourth value.
        assertEquals("12.0", sun(game.play("sodium", "world the_nether 6000", "render")).split(" ")[3]);
        String[] moon = sun(game.play("sodium", "world the_end 18000", "render")).split(" ");
        // At time 18000 in the_end the expected values are y 1.0 and w 23.25.
        assertEquals("1.0 23.25", moon[1] + " " + moon[3], "midnight: the moon overhead, end tag");
        float dusk = Float.parseFloat(sun(game.play("sodium", "world overworld 23000", "render")).split(" ")[3]);
        // At time 23000 the fourth value is expected to fall strictly between 3.0 and 3.25.
        assertTrue(dusk > 3.0f && dusk < 3.25f, "moon low over the horizon fades: " + dusk);
    }
}
