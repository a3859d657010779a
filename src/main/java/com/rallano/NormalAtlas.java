package com.rallano;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Holds per-sprite normal/height data stashed by {@link MaterialBaker} and uploads it as a texture the size of the block
 * atlas, with each sprite's data at the sprite's own atlas rect.
 *
 * <p>Stashing runs on the resource-loader executor, where GL is off-limits, so the baker only stores pixels in
 * {@code PENDING}. {@link #build} adopts them when a sprite pass was marked by {@link #markSpritePass()} and uploads them.
 *
 * <p>The swap on re-bake is double-buffered: the new texture and view are fully built before the old ones are freed.
 */
public final class NormalAtlas {
    // Alpha written for procedural-height pixels.
    private static final int PROC_PRESENCE = 150;

    /// Packed ARGB per sprite pixel: presence in alpha, normal X/Y in red/green, height in blue.
    private record Stashed(int width, int height, int[] pixels, boolean authoredNormal) {}

    /**
     * This is written from loader-executor threads while build reads it, so it is kept concurrent.
     */
    private static final Map<Identifier, Stashed> PENDING = new ConcurrentHashMap<>();
    // Snapshot of PENDING adopted by the latest sprite pass.
    private static volatile Map<Identifier, Stashed> current = Map.of();
    private static final AtomicBoolean SPRITE_PASS = new AtomicBoolean(false);
    private static volatile GpuTexture texture;
    private static volatile GpuTextureView view;
    private static GpuTexture dummyTexture;
    private static GpuTextureView dummyView;
    private static GpuSampler sampler;

    // Authored-normal gain: scales the RMS in-plane tilt toward the target, bounded by MIN and MAX.
    private static final float NRM_TARGET_TILT = 0.20f;
    private static final float NRM_GAIN_MAX = 8.0f;
    private static final float NRM_GAIN_MIN = 0.15f;
    // Soft knee: in-plane length above NRM_KNEE is compressed toward NRM_MAX_INPLANE.
    private static final float NRM_KNEE = 0.40f;
    private static final float NRM_MAX_INPLANE = 0.95f;
    // RMS range over which the gain is faded in.
    private static final float NRM_NOISE_LO = 0.015f;
    private static final float NRM_NOISE_HI = 0.035f;

    // Procedural height: deadzone and clamp applied to brightness differences.
    private static final float PROC_DEADZONE = 0.05f;
    private static final float PROC_GRADIENT_CLAMP = 0.20f;

    private NormalAtlas() {}

    /// Derives a height map from the authored normal map, rescales the in-plane normal, and stashes both at the sprite's
    /// size. Runs on the loader executor (no GL).
    ///
    /// The in-plane direction is preserved and only its length adjusted: the gain pulls the RMS tilt toward
    /// {@link #NRM_TARGET_TILT}, faded in over the noise range, and a soft knee limits the result.
    /// Presence is 255 when the authored alpha varies noticeably, else 175.
    public static void stash(Identifier spriteId, NativeImage normalMap) {
        // The map arrives at the sprite's size from MaterialBaker.read, and build skips any stash
        // whose size differs from the sprite.
        int w = normalMap.getWidth(), h = normalMap.getHeight();
        int n = w * h;
        int[] px = new int[n];

        byte[] height = bakeHeight(normalMap, w, h);
        float[] nx = new float[n];
        float[] ny = new float[n];

        double sumSq = 0.0;
        double aSum = 0.0, aSumSq = 0.0;
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int i = y * w + x;
                int argb = normalMap.getPixel(x, y);
                float ax = ((argb >> 16) & 0xFF) / 255.0f * 2.0f - 1.0f;
                float ay = ((argb >> 8) & 0xFF) / 255.0f * 2.0f - 1.0f;
                nx[i] = ax;
                ny[i] = ay;
                sumSq += (double) ax * ax + (double) ay * ay;
                int aVal = argb >>> 24;
                aSum += aVal;
                aSumSq += (double) aVal * aVal;
            }
        }
        float rms = (float) Math.sqrt(sumSq / Math.max(n, 1));
        double aMean = aSum / Math.max(n, 1);
        // The alpha standard deviation is normalised to 0–1 before it is compared with 0.0225.
        float aStd = (float) Math.sqrt(Math.max(aSumSq / Math.max(n, 1) - aMean * aMean, 0.0)) / 255.0f;
        int presence = aStd > 0.0225f ? 0xFF : 175;
        float gain = Math.max(NRM_GAIN_MIN, Math.min(NRM_GAIN_MAX, NRM_TARGET_TILT / Math.max(rms, 1e-4f)));
        float signal = smoothstep(NRM_NOISE_LO, NRM_NOISE_HI, rms);
        gain = 1.0f + signal * (gain - 1.0f);

        for (int i = 0; i < n; ++i) {
            float ax = nx[i] * gain, ay = ny[i] * gain;
            float m = (float) Math.sqrt(ax * ax + ay * ay);
            // In-plane lengths up to 0.40 pass unchanged, and larger ones approach 0.95 without
            // reaching it. Example: a length of 0.8 becomes 0.40 + 0.55·0.4/0.95 ≈ 0.63.
            if (m > NRM_KNEE) {
                float span = NRM_MAX_INPLANE - NRM_KNEE;
                float x = m - NRM_KNEE;
                float s = (NRM_KNEE + span * x / (span + x)) / m;
                ax *= s; ay *= s;
            }
            // Re-encode only the adjusted in-plane components.
            int r = Math.max(0, Math.min(255, Math.round((ax * 0.5f + 0.5f) * 255.0f)));
            int g = Math.max(0, Math.min(255, Math.round((ay * 0.5f + 0.5f) * 255.0f)));
            px[i] = (presence << 24) | (r << 16) | (g << 8) | (height[i] & 0xFF);
        }

        // A later stash for the same sprite replaces the earlier one.
        PENDING.put(spriteId, new Stashed(w, h, px, true));
    }

    /// Stashes a procedural height map derived from the albedo, with a neutral normal and presence
    /// {@link #PROC_PRESENCE}. Nothing is stashed when the albedo is too flat to give relief.
    public static void stashProcedural(Identifier spriteId, NativeImage albedo) {
        int w = albedo.getWidth();
        int h = albedo.getHeight();
        int n = w * h;
        byte[] height = bakeProceduralHeight(albedo, w, h);
        // A null result means nothing is stashed, so build leaves this sprite's texels empty.
        if (height == null) return;
        int[] px = new int[n];
        for (int i = 0; i < n; ++i) {
            // procedural presence; neutral normal; blue = height.
            px[i] = (PROC_PRESENCE << 24) | (128 << 16) | (128 << 8) | (height[i] & 0xFF);
        }

        PENDING.put(spriteId, new Stashed(w, h, px, false));
    }

    public static boolean hasStash(Identifier spriteId) {
        return PENDING.containsKey(spriteId);
    }

    /// Height from an authored normal map: turn the normals into a gradient field, solve a damped Poisson equation for
    /// height with Jacobi iterations, then blend the shaped result toward the map's own alpha channel where that channel
    /// carries enough variation.
    private static byte[] bakeHeight(NativeImage normalMap, int w, int h) {
        int n = w * h;
        float[] p = new float[n], q = new float[n];
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int argb = normalMap.getPixel(x, y);
                float nx = ((argb >> 16) & 0xFF) / 255.0f * 2.0f - 1.0f;
                float ny = ((argb >> 8) & 0xFF) / 255.0f * 2.0f - 1.0f;
                // The 1e-4 floor keeps nz at 0.01 or more, so each slope is bounded by 100.
                // Example: nx 0.6, ny 0 gives nz 0.8 and p = −0.75.
                float nz = (float) Math.sqrt(Math.max(1.0f - nx * nx - ny * ny, 1e-4f));
                int i = y * w + x;
                p[i] = -nx / nz; q[i] = -ny / nz;
            }
        }

        // Divergence, central differences, wrapping.
        float[] div = new float[n];
        for (int y = 0; y < h; ++y) {
            // Neighbour indices wrap at the edges, so the texture is treated as tiling.
            int yp = (y + 1) % h, ym = (y + h - 1) % h;
            for (int x = 0; x < w; ++x) {
                int xp = (x + 1) % w, xm = (x + w - 1) % w;
                div[y * w + x] = (p[y * w + xp] - p[y * w + xm]) * 0.5f
                               + (q[yp * w + x] - q[ym * w + x]) * 0.5f;
            }
        }

        // Jacobi; λ>0 damps large-scale content so the DC mode is bounded.
        float lambda = 0.15f;
        int iters = 64;
        float denom = 4.0f + lambda;
        float[] cur = new float[n], next = new float[n];
        for (int it = 0; it < iters; ++it) {
            for (int y = 0; y < h; ++y) {
                int yp = (y + 1) % h, ym = (y + h - 1) % h;
                for (int x = 0; x < w; ++x) {
                    int xp = (x + 1) % w, xm = (x + w - 1) % w;
                    next[y * w + x] = (cur[y * w + xp] + cur[y * w + xm] + cur[yp * w + x] + cur[ym * w + x]
                        - div[y * w + x]) / denom;
                }
            }
            // After the swap, cur always holds the latest iterate, including after the final pass.
            float[] swap = cur; cur = next; next = swap;
        }

        // The map's own alpha channel, used as real height.
        float[] real = new float[n];
        double rMean = 0.0;
        for (int i = 0; i < n; ++i) {
            real[i] = (normalMap.getPixel(i % w, i / w) >>> 24) / 255.0f;
            rMean += real[i];
        }
        rMean /= n;

        double rVar = 0.0;
        for (int i = 0; i < n; ++i) {
            double d = real[i] - rMean; rVar += d * d;
        }
        float rStd = (float) Math.sqrt(rVar / n);
        // The gate is 0 when the alpha spread is at or below 0.010 and 1 at 0.018 or above. hGain
        // stretches a spread of 0.02 by 5, bounded to 1–8.
        float realGate = smoothstep(0.010f, 0.018f, rStd);
        float hGain = Math.max(1.0f, Math.min(NRM_GAIN_MAX, 0.10f / Math.max(rStd, 1e-4f)));

        double iVar = 0.0, iMean = 0.0;
        for (float v : cur) iMean += v;
        iMean /= n;
        for (float v : cur) {
            double d = v - iMean; iVar += d * d;
        }
        float integGate = smoothstep(0.010f, 0.020f, (float) Math.sqrt(iVar / n));
        float[] integ = meanCentreUnitStd(cur, n);

        byte[] out = new byte[n];
        for (int i = 0; i < n; ++i) {
            // Shaped integral, faded toward 1.0 (flat) as the integral's spread vanishes.
            float integH = integGate <= 0.0f ? 1.0f : Math.max(0.30f, Math.min(0.98f, 0.97f - (2.0f - integ[i]) * 0.08f));
            integH = 1.0f - integGate * (1.0f - integH);
            // Real height with its contrast amplified around the mean.
            float realAmp = Math.max(0.30f, Math.min(0.99f, (float) rMean + (real[i] - (float) rMean) * hGain));
            // With realGate at 1, the output is entirely the amplified alpha, and the integral is
            // ignored.
            float hv = integH + realGate * (realAmp - integH);
            out[i] = (byte) Math.max(0, Math.min(255, Math.round(hv * 255.0f)));
        }
        return out;
    }

    /// ±PROC_DEADZONE deadzone, then ±PROC_GRADIENT_CLAMP clamp.
    private static float difDeadClamp(float d) {
        // Example: 0.12 becomes 0.07, 0.03 becomes 0, 0.4 is clamped to 0.20, and −0.12 becomes
        // −0.07.
        d = d > 0.0f ? Math.max(d - PROC_DEADZONE, 0.0f) : Math.min(d + PROC_DEADZONE, 0.0f);
        return Math.max(-PROC_GRADIENT_CLAMP, Math.min(PROC_GRADIENT_CLAMP, d));
    }

    private static byte[] bakeProceduralHeight(NativeImage albedo, int w, int h) {
        int n = w * h;
        float[] bright = new float[n];
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int argb = albedo.getPixel(x, y);
                float r = ((argb >> 16) & 0xFF) / 255.0f;
                float g = ((argb >> 8) & 0xFF) / 255.0f;
                float b = (argb & 0xFF) / 255.0f;
                // Brightness is the length of the RGB vector, in the range 0 to √3.
                bright[y * w + x] = (float) Math.sqrt(r * r + g * g + b * b);
            }
        }
        float[] p = new float[n], q = new float[n];
        for (int y = 0; y < h; ++y) {
            int yp = (y + 1) % h, ym = (y + h - 1) % h;
            for (int x = 0; x < w; ++x) {
                int xp = (x + 1) % w, xm = (x + w - 1) % w;
                int i = y * w + x;
                float bc = bright[i];
                // Without the deadzone this reduces to bright[xm] − bright[xp], so p rises toward
                // brighter neighbours, and small differences up to 0.05 are ignored.
                float gradx = difDeadClamp(bc - bright[y * w + xp]) - difDeadClamp(bc - bright[y * w + xm]);
                float grady = difDeadClamp(bc - bright[yp * w + x]) - difDeadClamp(bc - bright[ym * w + x]);
                p[i] = -gradx; q[i] = -grady;
            }
        }
        float[] div = new float[n];
        for (int y = 0; y < h; ++y) {
            int yp = (y + 1) % h, ym = (y + h - 1) % h;
            for (int x = 0; x < w; ++x) {
                int xp = (x + 1) % w, xm = (x + w - 1) % w;
                div[y * w + x] = (p[y * w + xp] - p[y * w + xm]) * 0.5f
                    + (q[yp * w + x] - q[ym * w + x]) * 0.5f;
            }
        }
        float lambda = 0.15f, denom = 4.0f + lambda;
        int iters = 64;
        float[] cur = new float[n], next = new float[n];
        for (int it = 0; it < iters; ++it) {
            for (int y = 0; y < h; ++y) {
                int yp = (y + 1) % h, ym = (y + h - 1) % h;
                for (int x = 0; x < w; ++x) {
                    int xp = (x + 1) % w, xm = (x + w - 1) % w;
                    next[y * w + x] = (cur[y * w + xp] + cur[y * w + xm] + cur[yp * w + x] + cur[ym * w + x]
                        - div[y * w + x]) / denom;
                }
            }
            float[] swap = cur; cur = next; next = swap;
        }
        double mean = 0.0;
        for (float v : cur) mean += v; mean /= n;
        double var = 0.0;
        for (float v : cur) { double d = v - mean; var += d * d; }
        float integGate = smoothstep(0.010f, 0.020f, (float) Math.sqrt(var / n));
        // The gate is zero when the integral's spread is 0.010 or less.
        if (integGate <= 0.0f) return null; // too flat to give any relief
        float[] integ = meanCentreUnitStd(cur, n);
        byte[] out = new byte[n];
        for (int i = 0; i < n; ++i) {
            float integH = Math.max(0.30f, Math.min(0.98f, 0.97f - (2.0f - integ[i]) * 0.08f));
            integH = 1.0f - integGate * (1.0f - integH);
            out[i] = (byte) Math.max(0, Math.min(255, Math.round(integH * 255.0f)));
        }
        return out;
    }

    /// Mean-centre a field and scale it to unit std (all zero when the field is flat).
    private static float[] meanCentreUnitStd(float[] src, int n) {
        double mean = 0.0;
        for (float v : src) mean += v;
        mean /= n;
        double var = 0.0;
        for (float v : src) { double d = v - mean; var += d * d; }
        float std = (float) Math.sqrt(var / n);
        // A spread at or below 1e-4 gives all zeros rather than dividing by a near-zero std.
        float inv = std > 1e-4f ? 1.0f / std : 0.0f;
        float[] out = new float[n];
        for (int i = 0; i < n; ++i) out[i] = (src[i] - (float) mean) * inv;
        return out;
    }

    /**
     * Hermite fade, 0 at or below e0 and 1 at or above e1. e0 and e1 must differ.
     */
    private static float smoothstep(float e0, float e1, float x) {
        float t = Math.max(0.0f, Math.min(1.0f, (x - e0) / (e1 - e0)));
        return t * t * (3.0f - 2.0f * t);
    }

    /// Marks that a block sprite pass has run, so the next {@link #build} adopts the pending stashes.
    public static void markSpritePass() {
        SPRITE_PASS.set(true);
    }

    /// Builds the atlas texture for the given block atlas preparations.
    public static void build(SpriteLoader.Preparations prep) {
        // Clearing the flag here means each sprite pass is adopted exactly once.
        boolean fresh = SPRITE_PASS.getAndSet(false);
        if (fresh) {
            // The copy keeps current intact while PENDING is cleared, so the next reload starts
            // from an empty stash.
            current = new HashMap<>(PENDING); // adopt the pass's stashes before clearing them
            PENDING.clear();
        } else if (view != null && !RallanoExtras.waveRebuildNeeded()) {
            return; // nothing changed, so the existing texture is still right
        }

        Map<Identifier, Stashed> normals = current;
        int width = prep.width(), height = prep.height();
        // After the drop, view() hands out the dummy.
        if (width <= 0 || height <= 0 || (normals.isEmpty() && !RallanoExtras.wavingEnabled())) {
            dropAtlas();
            // Still records the wave state even when nothing is uploaded.
            RallanoExtras.recordWaveState();
            return;
        }

        int authoredCount = 0, proceduralCount = 0;
        // The image is allocated cleared, so texels that no sprite writes stay zero, which means
        // presence 0.
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, true);
        try {
            for (Map.Entry<Identifier, TextureAtlasSprite> e : prep.regions().entrySet()) {
                Stashed s = normals.get(e.getKey());
                if (s == null) continue;
                TextureAtlasSprite sprite = e.getValue();
                // Sprite origin in texels. Example: u0 0.25 in a 1024-wide atlas gives 256.
                int ox = Math.round(sprite.getU0() * width);
                int oy = Math.round(sprite.getV0() * height);
                int sw = sprite.contents().width(), sh = sprite.contents().height();
                if (s.width != sw || s.height != sh) continue;
                for (int y = 0; y < sh; ++y) {
                    for (int x = 0; x < sw; ++x) {
                        image.setPixel(ox + x, oy + y, s.pixels[y * sw + x]);
                    }
                }
                if (s.authoredNormal) {
                    ++authoredCount;
                } else {
                    ++proceduralCount;
                }
            }

            // Second pass: wave-flagged sprites get their alpha set to the wave value.
            int waved = 0;
            // This runs after the first pass, so wave alpha overrides the presence values written
            // there.
            if (RallanoExtras.wavingEnabled()) {
                for (Map.Entry<Identifier, TextureAtlasSprite> e : prep.regions().entrySet()) {
                    int wc = RallanoExtras.waveClass(e.getKey());
                    if (wc == 0) continue;
                    TextureAtlasSprite sprite = e.getValue();
                    int ox = Math.round(sprite.getU0() * width);
                    int oy = Math.round(sprite.getV0() * height);
                    int sw = sprite.contents().width(), sh = sprite.contents().height();
                    Stashed s = normals.get(e.getKey());
                    // The size check must match the first pass, otherwise "authored" would read
                    // texels that were never written for this sprite.
                    boolean authored = s != null && s.authoredNormal && s.width == sw && s.height == sh;
                    int alpha = RallanoExtras.waveAlpha(wc, authored);
                    // Authored sprites keep their normal and height; others get a neutral normal at full height.
                    for (int y = 0; y < sh; ++y) {
                        for (int x = 0; x < sw; ++x) {
                            // 0x008080FF is a neutral normal with full height, which replaces any
                            // procedural height.
                            int base = authored ? image.getPixel(ox + x, oy + y) & 0x00FFFFFF : 0x008080FF;
                            image.setPixel(ox + x, oy + y, (alpha << 24) | base);
                        }
                    }
                    ++waved;
                }
            }
            RallanoExtras.recordWaveState();

            GpuDevice device = RenderSystem.getDevice();
            GpuTexture newTex = null;
            GpuTextureView newView = null;
            boolean swapped = false;
            try {
                // The new texture and view are fully written before any field changes, so readers
                // always see a complete pair.
                newTex = device.createTexture(() -> "rallano_normal_atlas", 5,
                    GpuFormat.RGBA8_UNORM, width, height, 1, 1);
                device.createCommandEncoder().writeToTexture(newTex, image);
                newView = device.createTextureView(newTex);
                GpuTexture oldTex = texture;
                GpuTextureView oldView = view;
                texture = newTex;
                view = newView;
                swapped = true;
                // Close the old pair only after the new one is live, view before texture.
                closeQuietly(oldView);
                closeQuietly(oldTex);
                RallanoClient.LOGGER.info("Built normal atlas {}x{} from {} authored + {} procedural-height sprites ({} wave-flagged)", width, height, authoredCount, proceduralCount, waved);
            } finally {
                // If creation or upload throws, the partial new pair is closed, and the old
                // texture stays live.
                if (!swapped) { closeQuietly(newView); closeQuietly(newTex); }
            }
        } catch (Throwable t) {
            RallanoClient.LOGGER.error("Failed to build normal atlas; falling back to procedural", t);
        } finally {
            image.close();
        }
    }

    /**
     * The fields are nulled before closing, so view() falls back to the dummy instead of returning
     * a view that is being closed.
     */
    private static void dropAtlas() {
        GpuTexture oldTex = texture;
        GpuTextureView oldView = view;
        texture = null;
        view = null;
        closeQuietly(oldView);
        closeQuietly(oldTex);
    }

    public static GpuTextureView view() {
        // The volatile field is read once, so the null check and the return see the same value.
        GpuTextureView v = view;
        return v != null ? v : dummyView();
    }

    public static GpuSampler sampler() {
        if (sampler == null) {
            // Nearest filtering, clamped to edge.
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        }
        return sampler;
    }

    /// 1x1 placeholder bound before the first atlas is built, so the binding is never empty.
    private static GpuTextureView dummyView() {
        // Created once, on first use, and never freed.
        if (dummyView == null) {
            GpuDevice device = RenderSystem.getDevice();
            dummyTexture = device.createTexture(() -> "rallano_normal_dummy", 5,
                GpuFormat.RGBA8_UNORM, 1, 1, 1, 1);
            NativeImage one = new NativeImage(NativeImage.Format.RGBA, 1, 1, true);
            one.setPixel(0, 0, 0x00000000); // all zero, presence 0
            device.createCommandEncoder().writeToTexture(dummyTexture, one);
            one.close();
            dummyView = device.createTextureView(dummyTexture);
        }
        return dummyView;
    }

    private static void closeQuietly(AutoCloseable c) {
        if (c == null) return;
        // Failures on close are swallowed so the remaining resources still get closed.
        try { c.close(); } catch (Exception ignored) {}
    }
}
