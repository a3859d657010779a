// Stand-in for Minecraft's NativeImage: an ARGB image held in memory, read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(Format format, int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        if (png == null) throw new IOException("Not a PNG image");
        NativeImage image = new NativeImage(Format.RGBA, png.getWidth(), png.getHeight(), false);
        png.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        png.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(png, "png", file.toFile());
    }

    /**
     * close does nothing here, unlike Minecraft's NativeImage, which frees its native pixel memory
     * when closed.
     */
    @Override
    public void close() {
    }
}
