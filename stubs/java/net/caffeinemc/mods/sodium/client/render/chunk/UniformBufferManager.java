// Stand-in for Sodium's uniform buffer manager: the global chunk uniforms, laid out std140 like the
// ChunkGlobals block of the stand-in chunk shader (fog color, render fog, texel size, RGSS flag).
package net.caffeinemc.mods.sodium.client.render.chunk;

import java.nio.ByteBuffer;

public class UniformBufferManager {
    public static class GlobalUniforms {
        private final float[] fogColor;
        private final float fogStart;
        private final float fogEnd;
        private final float texelWidth;
        private final float texelHeight;

        public GlobalUniforms(float[] fogColor, float fogStart, float fogEnd, float texelWidth, float texelHeight) {
            this.fogColor = fogColor;
            this.fogStart = fogStart;
            this.fogEnd = fogEnd;
            this.texelWidth = texelWidth;
            this.texelHeight = texelHeight;
        }

        /** Writes the block from 0 and leaves the end of its data at the buffer's limit. */
        public void write(ByteBuffer buffer) {
            for (int i = 0; i < 4; i++) buffer.putFloat(i * 4, fogColor[i]);
            buffer.putFloat(16, fogStart);
            buffer.putFloat(20, fogEnd);
            buffer.putFloat(24, texelWidth);
            buffer.putFloat(28, texelHeight);
            buffer.putInt(32, 0);
            buffer.limit(36);
        }
    }
}
