// Stand-in for Minecraft's atlas sprite: its contents and its place in the atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents, int x, int y, int atlasWidth, int atlasHeight) {
    public float getU0() {
        return (float) x / atlasWidth;
    }

    public float getV0() {
        return (float) y / atlasHeight;
    }
}
