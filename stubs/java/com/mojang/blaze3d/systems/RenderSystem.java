// Stand-in for Minecraft's RenderSystem: the device and its sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) {
            // A new sampler each call; Minecraft's cache reuses one.
            return new GpuSampler("clamp_to_edge", filter);
        }
    }
}
