// Stand-in for the game's main class: starts the client with the loader's mods, then reads the player's lines from
// the console, one client tick after each (see README.md for the lines it takes).
package net.minecraft.client.main;

import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class Main {
    private Main() {
    }

    public static void run(Path gameDir, Set<String> mods, Map<String, List<String>> entrypoints, InputStream in,
            PrintStream out) throws IOException {
        for (String dir : List.of("config", "resourcepacks", "screenshots")) Files.createDirectories(gameDir.resolve(dir));
        FabricLoader loader = new FabricLoader(gameDir, mods, entrypoints);
        Minecraft mc = new Minecraft(gameDir, out);
        for (ClientModInitializer init : loader.getEntrypoints("client", ClientModInitializer.class)) init.onInitializeClient();
        // Fires command registration once at start with a null build context. Fabric API fires it
        // each time the client gets the server's command tree, with a real context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(mc.commands, null);
        mc.reloadResourcePacks();
        mc.print("Game started with mods " + mods);
        BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = lines.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            try {
                handle(mc, line.trim());
            } catch (RuntimeException e) {
                mc.print("Error: " + e);
            }
            mc.tick();
        }
    }

    private static void handle(Minecraft mc, String line) throws IOException {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            try {
                mc.commands.execute(line.substring(1), new FabricClientCommandSource());
            } catch (CommandSyntaxException e) {
                mc.print("[chat error] " + e.getMessage());
            }
        } else if (words[0].equals("key") && words.length > 1) {
            pressKey(mc, line.substring(4).trim());
        } else if (words[0].equals("world") && words.length > 1) {
            if (words[1].equals("none")) {
                mc.level = null;
                mc.player = null;
                mc.print("Left the world");
            } else {
                Identifier dim = Map.of("overworld", Level.OVERWORLD, "the_nether", Level.NETHER, "the_end", Level.END).get(words[1]);
                if (dim == null) throw new IllegalArgumentException("No dimension " + words[1]);
                mc.level = new ClientLevel(dim, words.length > 2 ? Long.parseLong(words[2]) : 0L);
                mc.player = new LocalPlayer();
                mc.print("Joined " + dim + " at time " + mc.level.getDefaultClockTime());
            }
        } else if (line.equals("modmenu")) {
            openModMenu(mc);
        } else if (line.equals("reload")) {
            mc.reloadResourcePacks();
        } else if (line.equals("render")) {
            mc.render();
        } else if (words[0].equals("shader") && words.length == 3) {
            String source = mc.shaderSource(Identifier.parse(words[1]), ShaderType.valueOf(words[2].toUpperCase(Locale.ROOT)));
            mc.print(source == null ? "No shader " + words[1] + " " + words[2] : source);
        } else if (line.equals("close") && mc.screen != null) {
            mc.screen = null;
            mc.print("Screen closed");
        } else if (mc.screen != null) {
            mc.print(mc.screen.input(line));
        } else {
            mc.print("Unknown input: " + line);
        }
    }

    /** "NAME [TIMES]": NAME is the mapping's key or its label; the presses all land before the next tick. */
    private static void pressKey(Minecraft mc, String args) {
        int times = 1;
        String name = args;
        int space = args.lastIndexOf(' ');
        if (space > 0 && args.substring(space + 1).matches("\\d+")) {
            times = Integer.parseInt(args.substring(space + 1));
            name = args.substring(0, space);
        }
        for (KeyMapping key : mc.keyMappings) {
            if (key.getName().equals(name) || Component.translatable(key.getName()).getString().equalsIgnoreCase(name)) {
                for (int i = 0; i < times; i++) key.click();
                return;
            }
        }
        mc.print("No key mapping " + name);
    }

    /** Mod Menu's list: the config button of each mod that declares a modmenu entrypoint. */
    private static void openModMenu(Minecraft mc) {
        if (!FabricLoader.getInstance().isModLoaded("modmenu")) {
            mc.print("Mod Menu is not installed");
            return;
        }
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            // Opens every mod's config screen in turn, each replacing the last, so the last
            // non-null one stays open. Mod Menu instead lists the mods and opens a screen only
            // when its config button is pressed.
            Screen screen = api.getModConfigScreenFactory().create(mc.screen);
            if (screen == null) {
                mc.print("[modmenu] " + api.getClass().getName() + " has no config screen");
            } else {
                mc.setScreenAndShow(screen);
            }
        }
    }
}
