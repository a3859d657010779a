// Stand-in for Minecraft's render pass: records what is bound, for the console's render listing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.LinkedHashMap;
import java.util.Map;

public class RenderPass {
    public record Binding(GpuTextureView view, GpuSampler sampler) {
    }

    private final Map<String, Binding> bindings = new LinkedHashMap<>();

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        bindings.put(name, new Binding(view, sampler));
    }

    public Map<String, Binding> bindings() {
        return bindings;
    }
}
