// Stand-in for Minecraft's sprite contents: a sprite's name and image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name, NativeImage image) {
    public int width() {
        return image.getWidth();
    }

    public int height() {
        return image.getHeight();
    }
}
