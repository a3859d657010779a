/*
 * Redirects and patches shader sources loaded through ShaderManager's compilation cache. At method
 * entry a request for vanilla terrain, sky or clouds is swapped for a rallano id. At return,
 * Sodium's opaque block layer source is patched for its stage. That patched source, and any source
 * under the rallano namespace, then gets the config defines applied. The swap changes the id the
 * return hook later sees, which is how redirected shaders reach the define step.
 */
package com.rallano.mixin;

import com.mojang.blaze3d.shaders.ShaderType;
import com.rallano.SodiumShaderPatcher;
import com.rallano.config.RallanoConfig;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.renderer.ShaderManager$CompilationCache")
public abstract class ShaderManagerMixin {

    @Unique private static final Identifier RALLANO_VANILLA_TERRAIN = Identifier.withDefaultNamespace("core/terrain");
    @Unique private static final Identifier RALLANO_PBR_TERRAIN     = Identifier.fromNamespaceAndPath("rallano", "core/terrain_pbr");
    @Unique private static final Identifier RALLANO_VANILLA_SKY     = Identifier.withDefaultNamespace("core/sky");
    @Unique private static final Identifier RALLANO_PBR_SKY         = Identifier.fromNamespaceAndPath("rallano", "core/sky_pbr");
    @Unique private static final Identifier RALLANO_VANILLA_CLOUDS  = Identifier.withDefaultNamespace("core/rendertype_clouds");
    @Unique private static final Identifier RALLANO_PBR_CLOUDS      = Identifier.fromNamespaceAndPath("rallano", "core/clouds_pbr");
    /**
     * The Sodium id is never redirected; it keeps its own source and is only patched when the
     * method returns.
     */
    @Unique private static final Identifier RALLANO_SODIUM_TERRAIN  = Identifier.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque");

    /**
     * Swaps the requested id at HEAD, so the rest of the method loads rallano's source instead.
     * Terrain is always redirected while on; sky and clouds also need their own toggles.
     */
    @ModifyVariable(method = "getShaderSource(Lnet/minecraft/resources/Identifier;Lcom/mojang/blaze3d/shaders/ShaderType;)Ljava/lang/String;",
                    at = @At("HEAD"), argsOnly = true)
    private Identifier rallano$redirectCoreShaders(Identifier requested, Identifier id, ShaderType type) {
        // With the switch off every id passes through, so vanilla shaders load as normal.
        if (!RallanoConfig.on()) return requested;
        if (RALLANO_VANILLA_TERRAIN.equals(requested)) return RALLANO_PBR_TERRAIN;
        // For example, core/sky with skyEnabled false keeps the vanilla id and is not given
        // defines at return.
        if (RALLANO_VANILLA_SKY.equals(requested) && RallanoConfig.get().skyEnabled()) return RALLANO_PBR_SKY;
        if (RALLANO_VANILLA_CLOUDS.equals(requested) && RallanoConfig.get().cloudsEnabled()) return RALLANO_PBR_CLOUDS;
        return requested;
    }

    /**
     * id here is the value after the redirect above, so redirected shaders reach the rallano
     * branch.
     */
    @Inject(method = "getShaderSource(Lnet/minecraft/resources/Identifier;Lcom/mojang/blaze3d/shaders/ShaderType;)Ljava/lang/String;",
            at = @At("RETURN"), cancellable = true)
    private void rallano$patchSources(Identifier id, ShaderType type, CallbackInfoReturnable<String> cir) {
        String source = cir.getReturnValue();
        // A null source means nothing was loaded, so there is nothing to patch.
        if (source == null || !RallanoConfig.on()) return;

        if (RALLANO_SODIUM_TERRAIN.equals(id)) {
            // Every stage other than FRAGMENT, such as VERTEX, goes through patchVertex.
            String patched = (type == ShaderType.FRAGMENT)
                    ? SodiumShaderPatcher.patchFragment(source)
                    : SodiumShaderPatcher.patchVertex(source);
            // Defines are applied after patching, so they also reach any code the patcher
            // inserted.
            cir.setReturnValue(RallanoConfig.applyDefines(patched));
        } else if ("rallano".equals(id.getNamespace())) {
            // This covers the redirected terrain, sky and clouds ids as well as any other shader
            // under the rallano namespace.
            cir.setReturnValue(RallanoConfig.applyDefines(source));
        }
    }
}
