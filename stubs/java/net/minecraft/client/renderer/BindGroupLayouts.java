// Stand-in for Minecraft's shared bind group layouts.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = new BindGroupLayout("GLOBALS");
    public static final BindGroupLayout SAMPLER0_SAMPLER2 = new BindGroupLayout("SAMPLER0_SAMPLER2");
    public static final BindGroupLayout SAMPLER0_SAMPLER1_SAMPLER2 = new BindGroupLayout("SAMPLER0_SAMPLER1_SAMPLER2");
}
