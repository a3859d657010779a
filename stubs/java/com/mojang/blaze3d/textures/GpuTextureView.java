// Stand-in for Minecraft's GPU texture view: a view of a whole software texture.
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) implements AutoCloseable {
    @Override
    public void close() {
    }
}
