/*
 * Wraps the second bindTexture call made in ChunkSectionsToRender.renderGroup so that, while the
 * config switch is on, the normal atlas's texture view and sampler are also bound under "Sampler1"
 * right after the vanilla bind.
 */
package com.rallano.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.rallano.NormalAtlas;
import com.rallano.config.RallanoConfig;

import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ChunkSectionsToRender.class)
public abstract class ChunkSectionsToRenderMixin {

    @WrapOperation(method = "renderGroup",
        at = @At(value = "INVOKE", ordinal = 1,
                 target = "Lcom/mojang/blaze3d/systems/RenderPass;"
                        + "bindTexture(Ljava/lang/String;Lcom/mojang/blaze3d/textures/GpuTextureView;"
                        + "Lcom/mojang/blaze3d/textures/GpuSampler;)V"))
    private void rallano$bindNormalAtlas(RenderPass pass, String name, GpuTextureView view, GpuSampler samp,
            Operation<Void> original) {
        // The wrapped bind runs first and unchanged, so the Sampler1 bind is added on top of it
        // rather than replacing it, and with the switch off the call behaves as before.
        original.call(pass, name, view, samp);
        if (RallanoConfig.on()) pass.bindTexture("Sampler1", NormalAtlas.view(), NormalAtlas.sampler());
    }
}
