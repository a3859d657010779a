package com.rallano;

import com.mojang.blaze3d.platform.InputConstants;
import com.rallano.config.RallanoConfig;
import com.rallano.config.RallanoConfigUi;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The mod's keybinds, registered through Fabric's key mapping helper and
 * polled at the end of each client tick. Unbound by default.
 *
 * <ul>
 *   <li><b>Toggle RallaNo</b> &mdash; flips the master switch and reloads
 *       resources; the resulting state is shown as an overlay message.</li>
 *   <li><b>RallaNo Config</b> &mdash; opens the config screen when YACL is
 *       available.</li>
 * </ul>
 */
public final class RallanoKeybinds {

    private static KeyMapping toggleKey;
    private static KeyMapping configKey;

    private RallanoKeybinds() {
    }

    public static void register() {
        // InputConstants.UNKNOWN leaves the key unbound until the player assigns one.
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.rallano.toggle",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeyMapping.Category.MISC));
        configKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.rallano.config",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeyMapping.Category.MISC));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drain every queued press, so several presses within one tick each toggle once.
            while (toggleKey.consumeClick()) {
                doToggle(client);
            }
            while (configKey.consumeClick()) {
                doConfig(client);
            }
        });
    }

    private static void doToggle(Minecraft client) {
        boolean enabled = RallanoConfig.toggle();
        // Reload after flipping so the new state takes effect.
        client.reloadResourcePacks();
        // The player is null outside a world. The toggle and reload still happen and only the
        // message is skipped.
        if (client.player != null) {
            client.player.sendOverlayMessage(
                    Component.literal("RallaNo " + (enabled ? "enabled" : "disabled")));
        }
    }

    private static void doConfig(Minecraft client) {
        if (RallanoConfigUi.available()) {
            // This runs inside the client tick callback, so the screen opens directly. Without
            // YACL the key silently does nothing, unlike the command, which reports an error.
            client.setScreenAndShow(RallanoConfigUi.screen(null));
        }
    }
}
