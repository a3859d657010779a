/*
 * Rewrites the bind group layouts reported by the minecraft solid, cutout and translucent terrain
 * pipelines and the wireframe pipeline, swapping SAMPLER0_SAMPLER2 for SAMPLER0_SAMPLER1_SAMPLER2
 * so those pipelines accept the extra Sampler1 texture. Any other pipeline, or any call made while
 * the switch is off, gets the original list.
 */
package com.rallano.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.rallano.config.RallanoConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RenderPipeline.class)
public abstract class RenderPipelineMixin {

    @ModifyReturnValue(method = "getBindGroupLayouts", at = @At("RETURN"))
    private List<BindGroupLayout> rallano$addNormalSampler(List<BindGroupLayout> layouts) {
        if (!RallanoConfig.on()) return layouts;
        // The double cast lets the mixin class call getLocation on the pipeline it is merged into.
        Identifier loc = ((RenderPipeline) (Object) this).getLocation();
        // A missing location or a namespace other than minecraft is left untouched.
        if (loc == null || !"minecraft".equals(loc.getNamespace())) return layouts;
        String path = loc.getPath();
        if (!path.equals("pipeline/solid_terrain") && !path.equals("pipeline/cutout_terrain")
                && !path.equals("pipeline/translucent_terrain") && !path.equals("pipeline/wireframe")) {
            return layouts;
        }

        List<BindGroupLayout> out = new ArrayList<>(layouts.size());
        boolean changed = false;
        for (BindGroupLayout layout : layouts) {
            // Matching is by identity against the shared constant; for example [X,
            // SAMPLER0_SAMPLER2] becomes [X, SAMPLER0_SAMPLER1_SAMPLER2].
            if (layout == BindGroupLayouts.SAMPLER0_SAMPLER2) {
                out.add(BindGroupLayouts.SAMPLER0_SAMPLER1_SAMPLER2);
                changed = true;
            } else {
                out.add(layout);
            }
        }
        // When no entry matched, the original list instance is returned instead of the copy.
        return changed ? out : layouts;
    }
}
