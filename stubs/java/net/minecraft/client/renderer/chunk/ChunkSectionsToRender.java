// Stand-in for Minecraft's chunk section drawing: a group binds the block atlas, then the lightmap.
package net.minecraft.client.renderer.chunk;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class ChunkSectionsToRender {
    private final GpuTextureView blockAtlas;
    private final GpuTextureView lightmap;
    private final GpuSampler sampler;

    public ChunkSectionsToRender(GpuTextureView blockAtlas, GpuTextureView lightmap, GpuSampler sampler) {
        this.blockAtlas = blockAtlas;
        this.lightmap = lightmap;
        this.sampler = sampler;
    }

    public void renderGroup(RenderPass pass) {
        pass.bindTexture("Sampler0", blockAtlas, sampler);
        pass.bindTexture("Sampler2", lightmap, sampler);
    }
}
