// Stand-in for Minecraft's GPU sampler: its addressing and filter, for the console's render listing.
package com.mojang.blaze3d.textures;

public record GpuSampler(String addressing, FilterMode filter) {
    @Override
    public String toString() {
        return addressing + "/" + filter;
    }
}
