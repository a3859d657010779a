package com.rallano.mixin;

import com.rallano.RallanoSunUniform;
import com.rallano.config.RallanoConfig;

import java.nio.ByteBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Appends the sun uniform block after Sodium's global uniforms, aligned to 16 bytes.
    require = 0 keeps this quiet when Sodium isn't present. */
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager$GlobalUniforms")
public abstract class SodiumGlobalUniformsMixin {

    @Inject(method = "write(Ljava/nio/ByteBuffer;)V", at = @At("TAIL"), require = 0, remap = false)
    private void rallano$appendSunUniform(ByteBuffer buffer, CallbackInfo ci) {
        if (!RallanoConfig.on()) return;
        // Rounds the end of Sodium's data up to a multiple of 16, e.g. limit 100 gives base 112.
        int base = (buffer.limit() + 15) & ~15;
        // Skips the write if 32 bytes from base won't fit.
        if (base + 32 > buffer.capacity()) return;
        // Raises the limit so writes past the old limit are allowed; it stays at capacity
        // afterwards.
        buffer.limit(buffer.capacity());
        RallanoSunUniform.write(buffer, base);
    }
}
