// Stand-in for Minecraft's texture atlas: uploads the stitched sprites into one software texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;
    private GpuTextureView view;

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public void upload(SpriteLoader.Preparations prep) {
        if (view != null) view.texture().close();
        view = null;
        if (prep.width() == 0) return;
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, prep.width(), prep.height(), true);
        for (TextureAtlasSprite sprite : prep.regions().values()) {
            NativeImage src = sprite.contents().image();
            for (int y = 0; y < src.getHeight(); y++) {
                for (int x = 0; x < src.getWidth(); x++) image.setPixel(sprite.x() + x, sprite.y() + y, src.getPixel(x, y));
            }
        }
        GpuDevice device = RenderSystem.getDevice();
        // One mip level only, unlike Minecraft's atlas, which uploads a mipmapped texture.
        GpuTexture texture = device.createTexture(location::toString, 5, GpuFormat.RGBA8_UNORM, prep.width(), prep.height(), 1, 1);
        device.createCommandEncoder().writeToTexture(texture, image);
        view = device.createTextureView(texture);
    }

    /** Null before the first upload of sprites. */
    public GpuTextureView getTextureView() {
        return view;
    }
}
