// Stand-in for Minecraft's GPU texture: a software texture that holds its pixels (there is no GPU here).
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;

public final class GpuTexture implements AutoCloseable {
    private final String label;
    private final NativeImage pixels;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.pixels = new NativeImage(NativeImage.Format.RGBA, width, height, true);
    }

    public String getLabel() {
        return label;
    }

    /** The texture's pixels, as the last write left them. */
    public NativeImage pixels() {
        return pixels;
    }

    @Override
    public void close() {
    }
}
