package com.rallano;

import com.mojang.blaze3d.platform.NativeImage;
import com.rallano.config.RallanoConfig;

import java.util.Arrays;

import net.minecraft.resources.Identifier;

/**
 * Bakes and markers for the two "extras" features:
 *
 * <ul>
 *   <li><b>Glowing ores</b> &mdash; each ore sprite's vein texels are written
 *       into the emission slot (alpha {@code 251 + level}). Sprites with any
 *       translucent texel are left alone.</li>
 *   <li><b>Waving foliage</b> &mdash; classifies foliage sprites by name so
 *       that a wave marker can be baked for the vertex shader to sway.</li>
 * </ul>
 */
public final class RallanoExtras {
    private RallanoExtras() {}

    /** Ore base-name keywords: gem/metal ores whose veins should glow. */
    private static final String[] ORE_KEYWORDS = {
            "diamond", "redstone", "lapis", "emerald", "gold", "iron",
            "copper", "quartz"
    };

    /**
     * Whether a block name's atlas sprite should emit. Covers gilded
     * blackstone, ancient debris, and {@code *_ore} sprites whose name
     * contains one of the gem/metal keywords.
     */
    static boolean isGlowingOre(String name) {
        // These two are tested before the _ore suffix check because their names lack it. The
        // startsWith test also catches ancient_debris_side and ancient_debris_top.
        if (name.equals("gilded_blackstone") || name.startsWith("ancient_debris")) {
            return true;
        }
        if (!name.endsWith("_ore")) {
            return false;
        }
        for (String k : ORE_KEYWORDS) {
            // This is a substring match, so deepslate and nether variants such as
            // deepslate_iron_ore or nether_gold_ore qualify. Ores without a keyword, such as
            // coal_ore, stay dark.
            if (name.contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes qualifying vein texels of an ore sprite into the emission slot.
     * A texel counts as "vein" when its color distance from the sprite's
     * per-channel median color exceeds a deadband; emission strength ramps up
     * from the deadband in three levels rather than thresholding directly.
     */
    public static void bakeOreEmission(Identifier spriteId, NativeImage image) {
        String path = spriteId.getPath(); // "block/xxx"
        // Only block sprites qualify, and the keyword test runs on the name after the prefix.
        if (!path.startsWith("block/")
                || !isGlowingOre(path.substring("block/".length()))) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int n = w * h;
        int[] r = new int[n];
        int[] g = new int[n];
        int[] b = new int[n];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = image.getPixel(x, y);
                // The sprite is skipped as soon as one texel is not fully opaque. Nothing has been
                // written yet at this point, so the image is left exactly as it was.
                if ((argb >>> 24) != 255) {
                    return; // translucent ore textures are left untouched
                }
                int i = y * w + x;
                r[i] = (argb >> 16) & 0xFF;
                g[i] = (argb >> 8) & 0xFF;
                b[i] = argb & 0xFF;
            }
        }

        // median sorts its argument in place. The clones keep r, g and b in texel order for the
        // second pass.
        int mr = median(r.clone());
        int mg = median(g.clone());
        int mb = median(b.clone());

        // Vein texels are the ones whose color is far from the sprite's median
        // color, regardless of how bright or dark they are.
        final double DEADBAND = 0.18;  // lower = more texels counted as vein
        final double FULL = 0.55;      // distance at which emission reaches full strength
        int baked = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                double dr = r[i] - mr;
                double dg = g[i] - mg;
                double db = b[i] - mb;
                double dist = Math.sqrt(dr * dr + dg * dg + db * db) / 255.0;
                // Distance is normalized so pure black vs pure white is about 1.73. Example: dist
                // 0.365 gives score (0.365 - 0.18) / 0.37 = 0.5, and any score at or below 0 is
                // not vein.
                double score = (dist - DEADBAND) / (FULL - DEADBAND);
                if (score <= 0) {
                    continue;
                }
                // Level 1 = soft glow .. 3 = bright core.
                int level = Math.min(3, 1 + (int) (Math.min(score, 1.0) * 2.999));
                int argb = image.getPixel(x, y);
                // RGB is kept and only alpha changes, to 252, 253 or 254.
                image.setPixel(x, y, ((251 + level) << 24) | (argb & 0xFFFFFF));
                baked++;
            }
        }
        if (baked > 0) {
            RallanoClient.LOGGER.info("EXTRAS: baked ore-vein emission into {} ({} texels)", spriteId, baked);
        }
    }

    private static int median(int[] values) {
        Arrays.sort(values);
        // For an even count this takes the upper middle value, e.g. index 128 of 256 texels.
        return values[values.length / 2];
    }

    /** Base-name keywords for plants that wave. */
    private static final String[] PLANT_KEYWORDS = {
            "short_grass", "tall_grass", "fern", "sapling", "wheat",
            "carrots_stage", "potatoes_stage", "beetroots_stage",
            "sweet_berry_bush", "dandelion", "poppy", "tulip", "orchid",
            "allium", "azure_bluet", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "wither_rose", "torchflower", "sunflower",
            "lilac", "rose_bush", "peony", "seagrass", "nether_sprouts",
            "warped_roots", "crimson_roots", "pink_petals"
    };

    /** Base-name keywords for leaves/vines/lily pads that sway as whole blocks. */
    private static final String[] LEAF_KEYWORDS = {"leaves", "vine", "lily_pad"};

    /**
     * Wave class for a sprite, derived from its name ({@code block/<name>}):
     * 0 = still (or waving disabled), 1 = plant, 2 = leaves/vine/lily pad,
     * 3 = upper part of a plant ({@code *_top} and the sunflower head).
     *
     * <p>{@code grass_block} sprites never wave.
     */
    public static int waveClass(Identifier spriteId) {
        if (!RallanoConfig.get().wavingFoliage) {
            return 0;
        }
        String path = spriteId.getPath(); // "block/<name>"
        if (!path.startsWith("block/")) {
            return 0;
        }
        String name = path.substring("block/".length());
        if (name.contains("grass_block")) {
            return 0;
        }
        // Leaf keywords are checked before plant keywords, so a name matching both gets class 2.
        // The substring "vine" also matches names like cave_vines.
        for (String k : LEAF_KEYWORDS) {
            if (name.contains(k)) {
                return 2;
            }
        }
        for (String k : PLANT_KEYWORDS) {
            if (name.contains(k)) {
                // The _top or sunflower head test only runs once a plant keyword has matched, so a
                // non-plant *_top sprite stays 0.
                if (name.endsWith("_top")
                        || name.equals("sunflower_front")
                        || name.equals("sunflower_back")) {
                    return 3;
                }
                return 1;
            }
        }
        return 0;
    }

    /** Whether waving foliage is enabled in the config. */
    public static boolean wavingEnabled() {
        return RallanoConfig.get().wavingFoliage;
    }

    /**
     * The waving flag the atlases were last built with; null means "not yet
     * built", so the first build always counts as needed.
     */
    private static volatile Boolean builtWaveState = null;

    /** Whether an atlas rebuild is needed for the wave markers to be correct. */
    public static boolean waveRebuildNeeded() {
        Boolean built = builtWaveState;
        // The != unboxes built and compares by value, not by reference. The null check comes first
        // so unboxing never sees null.
        return built == null || built != wavingEnabled();
    }

    /** Records that atlases were just built (or reloaded) with the current flag. */
    public static void recordWaveState() {
        builtWaveState = wavingEnabled();
    }

    /**
     * The wave bake's alpha-channel value for a wave class, given whether the
     * sprite's alpha is authored.
     */
    public static int waveAlpha(int waveClass, boolean authored) {
        // Each class has distinct authored and unauthored values. Class 0 maps to 255 or 0.
        if (waveClass == 1) {
            return authored ? 200 : 60;
        }
        if (waveClass == 2) {
            return authored ? 220 : 100;
        }
        if (waveClass == 3) {
            return authored ? 180 : 80;
        }
        return authored ? 255 : 0;
    }
}
