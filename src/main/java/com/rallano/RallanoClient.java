/*
 * Fabric client entry point: loads the config, then registers commands and keybinds, then logs a
 * startup line naming the terrain shader path under the mod id.
 */
package com.rallano;

import com.rallano.config.RallanoConfig;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RallanoClient implements ClientModInitializer {
    public static final String MOD_ID = "rallano";
    /**
     * Shared logger; the baker and normal atlas log through it too.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        RallanoConfig.load();
        RallanoCommands.register();
        RallanoKeybinds.register();
        LOGGER.info("RallaNo loaded — vanilla terrain core shaders will be remapped to {}:shaders/core/terrain_pbr", MOD_ID);
    }
}
