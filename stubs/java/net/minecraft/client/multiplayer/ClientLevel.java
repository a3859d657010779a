// Stand-in for Minecraft's client level: its dimension and its clock.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/**
 * Keeps the clock at its constructor value, unlike Minecraft, whose client level time advances as
 * ticks pass.
 */
public class ClientLevel extends Level {
    private final Identifier dimension;
    private final long clockTime;

    public ClientLevel(Identifier dimension, long clockTime) {
        this.dimension = dimension;
        this.clockTime = clockTime;
    }

    public Identifier dimension() {
        return dimension;
    }

    public long getDefaultClockTime() {
        return clockTime;
    }
}
