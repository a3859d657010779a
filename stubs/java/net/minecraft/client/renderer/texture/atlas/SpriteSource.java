// Stand-in for Minecraft's SpriteSource: only the texture id converter the mod calls.
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.resources.FileToIdConverter;

public interface SpriteSource {
    FileToIdConverter TEXTURE_ID_CONVERTER = new FileToIdConverter("textures", ".png");
}
