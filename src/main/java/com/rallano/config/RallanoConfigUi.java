package com.rallano.config;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

/**
 * Whether the YACL settings screen can be used at all.
 *
 * <p>YetAnotherConfigLib is optional, so {@code RallanoConfigScreen} is only
 * touched once {@link #available()} reports the library as loaded.
 */
public final class RallanoConfigUi {

    /**
     * The Fabric mod id that YACL registers under.
     */
    private static final String YACL_ID = "yet_another_config_lib_v3";

    private RallanoConfigUi() {}

    /**
     * Checks Fabric's mod list for YACL.
     */
    public static boolean available() {
        return FabricLoader.getInstance().isModLoaded(YACL_ID);
    }

    /**
     * The screen to open from the mod-list button. Returns {@code null} when
     * YACL is absent, before {@code RallanoConfigScreen} is referenced.
     */
    public static Screen screen(Screen parent) {
        // Returning before RallanoConfigScreen is referenced keeps its YACL imports from loading
        // when the library is absent.
        if (!available()) return null;
        return RallanoConfigScreen.create(parent);
    }
}
