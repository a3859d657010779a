// Stand-in for Minecraft's sprite loader: reads each sprite's image and stitches the sprites into an atlas.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public class SpriteLoader {
    public record Preparations(int width, int height, Map<Identifier, TextureAtlasSprite> regions) {
    }

    /** Null when the image can't be read. */
    public static SpriteContents loadSprite(Identifier id, Resource resource) {
        NativeImage image;
        try (InputStream in = resource.open()) {
            image = NativeImage.read(in);
        } catch (IOException e) {
            System.out.println("Using missing texture, unable to load " + id + ": " + e.getMessage());
            return null;
        }
        return new SpriteContents(id, image);
    }

    /** Places the sprites in rows, left to right, in an atlas whose sides are powers of two. */
    public static Preparations stitch(List<SpriteContents> sprites) {
        int width = 1;
        for (SpriteContents s : sprites) width = Math.max(width, s.width());
        width = Math.max(Integer.highestOneBit(width - 1) << 1, 256);
        int x = 0, y = 0, rowHeight = 0;
        int[][] places = new int[sprites.size()][];
        // Sprites are placed in list order here, unlike Minecraft's Stitcher, which sorts them
        // largest first before placing them.
        for (int i = 0; i < sprites.size(); i++) {
            SpriteContents s = sprites.get(i);
            if (x + s.width() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            places[i] = new int[] {x, y};
            x += s.width();
            rowHeight = Math.max(rowHeight, s.height());
        }
        int height = sprites.isEmpty() ? 0 : Math.max(16, Integer.highestOneBit(y + rowHeight - 1) << 1);
        if (sprites.isEmpty()) width = 0;
        Map<Identifier, TextureAtlasSprite> regions = new LinkedHashMap<>();
        for (int i = 0; i < sprites.size(); i++) {
            regions.put(sprites.get(i).name(), new TextureAtlasSprite(sprites.get(i), places[i][0], places[i][1], width, height));
        }
        return new Preparations(width, height, regions);
    }
}
