package com.rallano.mixin;

import com.rallano.NormalAtlas;

import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TextureAtlas.class)
public abstract class TextureAtlasMixin {

    /** Once the block atlas is uploaded, the normal atlas is built to the same size on the render thread. */
    @Inject(method = "upload", at = @At("TAIL"))
    private void rallano$buildNormalAtlas(SpriteLoader.Preparations prep, CallbackInfo ci) {
        if (TextureAtlas.LOCATION_BLOCKS.equals(((TextureAtlas) (Object) this).location())) NormalAtlas.build(prep);
    }
}
