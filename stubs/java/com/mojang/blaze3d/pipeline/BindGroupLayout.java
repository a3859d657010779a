// Stand-in for Minecraft's bind group layout: named by the samplers it holds.
package com.mojang.blaze3d.pipeline;

public record BindGroupLayout(String name) {
    @Override
    public String toString() {
        return name;
    }
}
