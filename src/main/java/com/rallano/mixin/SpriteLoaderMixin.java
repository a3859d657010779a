package com.rallano.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.platform.NativeImage;
import com.rallano.MaterialBaker;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(SpriteLoader.class)
public abstract class SpriteLoaderMixin {

    /**
     * Bakes each sprite's image right after it is read from its resource, before the sprite contents are made from
     * it. This runs on the loading thread, before anything is uploaded.
     */
    @ModifyExpressionValue(method = "loadSprite",
        at = @At(value = "INVOKE",
                 target = "Lcom/mojang/blaze3d/platform/NativeImage;read(Ljava/io/InputStream;)"
                        + "Lcom/mojang/blaze3d/platform/NativeImage;"))
    private static NativeImage rallano$bakeMaterials(NativeImage image, @Local(argsOnly = true) Identifier spriteId) {
        MaterialBaker.bake(spriteId, image);
        return image;
    }
}
