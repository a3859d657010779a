// Stand-in for YACL's OptionFlag: an action run once after a save that changed an option carrying it.
package dev.isxander.yacl3.api;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public interface OptionFlag extends Consumer<Minecraft> {
    OptionFlag ASSET_RELOAD = Minecraft::reloadResourcePacks;
}
