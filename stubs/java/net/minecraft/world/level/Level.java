// Stand-in for Minecraft's Level: the dimension keys.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;

public abstract class Level {
    /**
     * Plain ids here, unlike Minecraft's ResourceKey<Level> dimension keys.
     */
    public static final Identifier OVERWORLD = Identifier.withDefaultNamespace("overworld");
    public static final Identifier NETHER = Identifier.withDefaultNamespace("the_nether");
    public static final Identifier END = Identifier.withDefaultNamespace("the_end");
}
