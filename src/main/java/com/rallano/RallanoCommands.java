package com.rallano;

import com.rallano.config.RallanoConfig;
import com.rallano.config.RallanoConfigUi;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The /rallano command tree:
 *
 * <ul>
 *   <li>{@code /rallano} or {@code /rallano config} &mdash; open the config screen
 *       (needs YACL; reports an error when it isn't installed)</li>
 *   <li>{@code /rallano toggle} &mdash; flip master on/off and reload shaders</li>
 * </ul>
 */
public final class RallanoCommands {
    private RallanoCommands() {}

    /**
     * Registers the client-side commands.
     */
    public static void register() {
        // Both the bare literal and the config child run openConfig, so the two spellings always
        // behave the same.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommands.literal("rallano")
                        // bare /rallano opens the config, same as /rallano config
                        .executes(ctx -> openConfig(ctx.getSource()))
                        .then(ClientCommands.literal("config")
                                .executes(ctx -> openConfig(ctx.getSource())))
                        .then(ClientCommands.literal("toggle")
                                .executes(ctx -> toggle(ctx.getSource())))));
    }

    private static int toggle(FabricClientCommandSource source) {
        boolean enabled = RallanoConfig.toggle();
        // Flip the flag first, then reload, so the reloaded shaders see the new state rather than
        // the old one.
        Minecraft.getInstance().reloadResourcePacks();
        source.sendFeedback(Component.literal(
                "RallaNo " + (enabled ? "enabled" : "disabled") + " \u2014 reloading shaders\u2026"));
        // Brigadier counts a positive result as success.
        return 1;
    }

    private static int openConfig(FabricClientCommandSource source) {
        if (!RallanoConfigUi.available()) {
            source.sendError(Component.literal(
                    "RallaNo: the config screen needs YetAnotherConfigLib (YACL). "
                            + "Use /rallano toggle to enable or disable the mod."));
            // Zero means the command did not succeed. The error message above is the only
            // feedback.
            return 0;
        }
        // Schedule onto the client thread so the screen is opened outside of
        // command dispatch.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreenAndShow(RallanoConfigUi.screen(null)));
        return 1;
    }
}
