package com.rallano;

import com.mojang.blaze3d.platform.NativeImage;
import com.rallano.config.RallanoConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * Bakes material data for block sprites into the sprite image itself, before it is uploaded.
 *
 * <p>The resource pack is never modified. For each block sprite:
 * <ul>
 *   <li><b>alpha</b> – emission. Taken from a LabPBR {@code _s.png} when one is present and carries emission; otherwise
 *       {@link RallanoExtras#bakeOreEmission} gets its turn.</li>
 *   <li><b>height</b> – derived from an authored {@code _n.png}, or procedurally from the albedo of an opaque sprite that
 *       has none, and stashed in {@link NormalAtlas}.</li>
 * </ul>
 * <p>Water sprites only get their alpha capped.
 *
 * <p>This runs on the resource-reload executor, so it must not touch GL. Height data is stashed in {@link NormalAtlas}
 * and uploaded later on the render thread.
 */
public final class MaterialBaker {

    /// LabPBR specular alpha value that does not mean emission.
    private static final int LABPBR_EMISSION_IGNORED = 255;

    private MaterialBaker() {}

    /**
     * Only sprites whose path starts with "block/" are touched, and nothing at all when the config
     * is off; in that case no sprite pass is marked either.
     */
    public static void bake(Identifier spriteId, NativeImage image) {
        if (!RallanoConfig.on()) return;
        if (!spriteId.getPath().startsWith("block/")) return;

        // This runs before the water early return, so a pass containing only water sprites still
        // makes the next build adopt the pending stashes.
        NormalAtlas.markSpritePass();

        if (isWaterSprite(spriteId)) {
            clampAlphaMax(image, 180);
            return;
        }

        // Opacity is measured before any emission is baked. Baking lowers alpha to 230–250, after
        // which the sprite would no longer read as opaque and the procedural check below would
        // fail.
        boolean opaque = isFullyOpaque(image);
        // Authored LabPBR emission wins; the ore emission fallback only runs when none was baked.
        boolean useData = RallanoConfig.get().displayMode != RallanoConfig.DisplayMode.OFF;
        boolean authoredEmission = useData && bakeAuthored(spriteId, image);
        if (!authoredEmission) RallanoExtras.bakeOreEmission(spriteId, image);

        // An authored normal map stashed by bakeAuthored takes precedence, so procedural height is
        // only derived for sprites without one.
        if (useData && RallanoConfig.get().proceduralGen && opaque && !NormalAtlas.hasStash(spriteId)) {
            NormalAtlas.stashProcedural(spriteId, image);
        }
    }

    /**
     * Returns true only when emission was actually written. Both companion images are closed on
     * every path, including when the sprite is not opaque.
     */
    private static boolean bakeAuthored(Identifier spriteId, NativeImage image) {
        NativeImage normalMap = read(companion(spriteId, "_n.png"), spriteId, image);
        NativeImage specularMap = read(companion(spriteId, "_s.png"), spriteId, image);
        if (normalMap == null && specularMap == null) return false;
        try {
            // The normal map is stashed before the opacity check, so non-opaque sprites keep their authored normals;
            // only emission needs an opaque sprite.
            if (normalMap != null) NormalAtlas.stash(spriteId, normalMap);
            if (!isFullyOpaque(image)) return false;

            boolean anyEmission = false;
            if (specularMap != null) {
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        int emission = specularMap.getPixel(x, y) >>> 24;
                        if (emission == LABPBR_EMISSION_IGNORED || emission <= 0) continue;
                        // Map emission 1–254 into the 230–250 alpha range.
                        int encoded = Math.min(250, 230 + Math.round(20.0F * emission / 254.0f));
                        image.setPixel(x, y, (encoded << 24) | (image.getPixel(x, y) & 0x00FFFFFF));
                        anyEmission = true;
                    }
                }
            }
            if (anyEmission) RallanoClient.LOGGER.info("Baked LabPBR emission into sprite {}", spriteId);
            return anyEmission;
        } finally {
            if (normalMap != null) normalMap.close();
            if (specularMap != null) specularMap.close();
        }
    }

    /**
     * Returns an image at the sprite's size that the caller must close, or null when the resource
     * is absent, unreadable or of a mismatched size.
     */
    private static NativeImage read(Optional<Resource> resource, Identifier spriteId, NativeImage sprite) {
        if (resource.isEmpty()) return null;
        try (InputStream in = resource.get().open()) {
            NativeImage companion = NativeImage.read(in);
            int sw = sprite.getWidth(), sh = sprite.getHeight();
            if (companion.getWidth() == sw && companion.getHeight() == sh) return companion;
            // A vertical strip with the same width and a height that is a whole multiple of the
            // sprite height is treated as animation frames.
            if (companion.getWidth() == sw && companion.getHeight() > sh && companion.getHeight() % sh == 0) {
                // Animated companion: keep the first frame only.
                NativeImage frame0 = new NativeImage(NativeImage.Format.RGBA, sw, sh, false);
                for (int y = 0; y < sh; y++) {
                    for (int x = 0; x < sw; x++) frame0.setPixel(x, y, companion.getPixel(x, y));
                }
                companion.close();
                return frame0;
            }
            RallanoClient.LOGGER.warn("LabPBR companion for {} is {}x{} but the sprite is {}x{}; ignoring it",
                spriteId, companion.getWidth(), companion.getHeight(), sw, sh);
            companion.close();
            return null;
        } catch (IOException e) {
            RallanoClient.LOGGER.warn("Failed to read LabPBR companion for {}", spriteId, e);
            return null;
        }
    }

    private static Optional<Resource> companion(Identifier spriteId, String suffix) {
        // The converter gives a file path ending in ".png", so dropping the last four characters
        // and adding the suffix turns textures/block/stone.png into textures/block/stone_n.png.
        Identifier file = SpriteSource.TEXTURE_ID_CONVERTER.idToFile(spriteId);
        String path = file.getPath();
        Identifier companion = Identifier.fromNamespaceAndPath(file.getNamespace(),
            path.substring(0, path.length() - 4) + suffix);
        return Minecraft.getInstance().getResourceManager().getResource(companion);
    }

    private static boolean isWaterSprite(Identifier spriteId) {
        String p = spriteId.getPath();
        return p.equals("block/water_still") || p.equals("block/water_flow");
    }

    /**
     * Only lowers alpha and never raises it. RGB is kept.
     */
    private static void clampAlphaMax(NativeImage image, int max) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getPixel(x, y);
                int a = argb >>> 24;
                if (a > max) image.setPixel(x, y, (max << 24) | (argb & 0x00FFFFFF));
            }
        }
    }

    /**
     * Any pixel below 255 alpha fails the check, and an empty image passes.
     */
    private static boolean isFullyOpaque(NativeImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getPixel(x, y) >>> 24) != 0xFF) return false;
            }
        }
        return true;
    }

}
