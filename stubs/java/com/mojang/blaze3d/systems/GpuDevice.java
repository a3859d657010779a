// Stand-in for Minecraft's GPU device: creates software textures and writes images into them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

public final class GpuDevice {
    /**
     * Usage, format, layers and mip levels are ignored here, whereas Minecraft's device creates
     * its GPU texture with them.
     */
    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
            int depthOrLayers, int mipLevels) {
        return new GpuTexture(label.get(), width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public static final class CommandEncoder {
        public void writeToTexture(GpuTexture texture, NativeImage image) {
            NativeImage target = texture.pixels();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) target.setPixel(x, y, image.getPixel(x, y));
            }
        }
    }
}
