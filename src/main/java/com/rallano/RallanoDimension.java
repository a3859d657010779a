package com.rallano;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

/**
 * Which dimension the player is currently in, as a small integer id that the
 * shaders can use to tell the dimensions apart.
 *
 * <p>The dimension is determined client-side from the current
 * {@link ClientLevel}'s dimension key.
 */
public final class RallanoDimension {
    private RallanoDimension() {}

    /** Overworld, also used as the default when no level is loaded. */
    public static final int OVERWORLD = 0;
    /** The Nether. */
    public static final int NETHER = 1;
    /** The End. */
    public static final int END = 2;

    /** The dimension the player is currently in, or {@link #OVERWORLD} as a neutral default. */
    public static int current() {
        ClientLevel level = Minecraft.getInstance().level;
        // No level is loaded outside a world, for example on the title screen. Fall back to
        // OVERWORLD.
        if (level == null) {
            return OVERWORLD;
        }
        // The id ends up in the sun uniform's .w tag, multiplied by 10.
        if (level.dimension() == Level.NETHER) {
            return NETHER;
        }
        if (level.dimension() == Level.END) {
            return END;
        }
        // Any other dimension, including modded ones, also counts as OVERWORLD.
        return OVERWORLD;
    }
}
