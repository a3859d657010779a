// Stand-in for Minecraft's render pipeline: its location and bind group layouts.
package com.mojang.blaze3d.pipeline;

import java.util.List;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final List<BindGroupLayout> layouts;

    public RenderPipeline(Identifier location, List<BindGroupLayout> layouts) {
        this.location = location;
        this.layouts = layouts;
    }

    public Identifier getLocation() {
        return location;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return layouts;
    }
}
