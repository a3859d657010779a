/*
 * Hands Mod Menu a factory that opens the settings screen, or null without YACL.
 */
package com.rallano.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class RallanoModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return RallanoConfigUi::screen;
    }
}
