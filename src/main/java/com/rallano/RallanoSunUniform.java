package com.rallano;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Fills the celestial uniform block that the RallaNo shaders declare:
 * {@code u_PbrSunDir} (direction to the sun or moon plus a tag in .w) and
 * {@code u_PbrAnim} (an animation clock in .x).
 */
public final class RallanoSunUniform {
    private RallanoSunUniform() {
    }

    /** Offset added to the .w tag per dimension id. */
    private static final float DIMENSION_SCALE = 10.0f;

    /**
     * Writes the 32-byte block (two std140 {@code vec4}s) at {@code base}.
     * {@code u_PbrSunDir.xy} is the direction to the sun while it is above the
     * horizon, otherwise to the moon. {@code .w} is {@code 1 + horizon fade}
     * for the sun and {@code 3 + 0.25 * horizon fade} for the moon, plus
     * {@link #DIMENSION_SCALE} times the dimension id; it stays 0 when no
     * level is loaded. {@code u_PbrAnim.x} is the time of day scaled to 1200
     * per game day.
     */
    public static void write(ByteBuffer buffer, int base) {
        float x = 0.0f;
        float y = 0.0f;
        float w = 0.0f;
        float animSeconds = 0.0f;
        // Every field starts at zero, so with no level the whole block is zeros and the .w of 0
        // makes the shader use its static sun.
        ClientLevel level = Minecraft.getInstance().level;

        if (level != null) {
            // Fraction of the game day.
            float t = level.getDefaultClockTime() % 24000 / 24000.0f;
            // t is in [0, 1). For example, clock time 6000 gives t = 0.25 and an animation value
            // of 300.
            animSeconds = t * 1200.0f;
            // Celestial angle, eased with a cosine term.
            float f = t - 0.25f;
            // Wrap f into [0, 1). At t = 0.25 (noon), f = 0, smooth = 0 and the angle is 0, so the
            // sun points straight up (sy = 1).
            f -= (float) Math.floor(f);
            float smooth = 0.5f - (float) Math.cos(f * Math.PI) * 0.5f;
            // At t = 0.75, f = 0.5 and smooth = 0.5, so the angle is (1 + 0.5) / 3 * 2pi = pi, sy
            // = -1, and the moon is overhead.
            float sunAngle = (f * 2.0f + smooth) / 3.0f * (float) (Math.PI * 2.0);
            float sx = -(float) Math.sin(sunAngle);
            float sy = (float) Math.cos(sunAngle);
            if (sy >= 0.0f) {  // sun above the horizon
                x = sx;
                y = sy;
                w = 1.0f + horizonSmooth(sy);
            } else {  // moon: opposite the sun
                x = -sx;
                y = -sy;
                // The sun's tag spans 1 to 2 and the moon's 3 to 3.25, so the two never overlap.
                w = 3.0f + 0.25f * horizonSmooth(-sy);
            }
            // Each dimension adds 10, for example a Nether sun at 11 to 12, which keeps every
            // range above the shader's 0.5 test.
            w += DIMENSION_SCALE * RallanoDimension.current();
        }
        // u_PbrSunDir
        buffer.putFloat(base, x);
        buffer.putFloat(base + 4, y);
        buffer.putFloat(base + 8, 0.0f);
        buffer.putFloat(base + 12, w);

        // u_PbrAnim
        buffer.putFloat(base + 16, animSeconds);
        // Absolute puts leave the buffer's position unchanged. The unused lanes are still written
        // so all 32 bytes are set.
        buffer.putFloat(base + 20, 0.0f);
        buffer.putFloat(base + 24, 0.0f);
        buffer.putFloat(base + 28, 0.0f);
    }

    /** {@code smoothstep(0, 0.12, elevation)} across the horizon. */
    private static float horizonSmooth(float elevation) {
        // For example, elevation 0.06 gives s = 0.5 and a fade of 0.5. The fade is 1 at 0.12 and
        // above.
        float s = Math.clamp(elevation / 0.12f, 0.0f, 1.0f);
        return s * s * (3.0f - 2.0f * s);
    }

}
