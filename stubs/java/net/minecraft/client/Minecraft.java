// Stand-in for the Minecraft client: a plain console game with no window and no GPU. It holds the level, the
// player, the open screen, the key mappings and the client commands, reloads resource packs (lang files, core
// shaders, the block atlas from every textures/block/*.png of the packs) and draws a "frame" by listing what the
// terrain pass binds, saving each bound texture as a PNG in screenshots/.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.chunk.ChunkSectionsToRender;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /** The core shaders the game loads on each reload. */
    public static final List<Identifier> CORE_SHADERS = List.of(Identifier.withDefaultNamespace("core/terrain"),
            Identifier.withDefaultNamespace("core/sky"), Identifier.withDefaultNamespace("core/rendertype_clouds"));
    public static final Identifier SODIUM_CHUNK_SHADER = Identifier.fromNamespaceAndPath("sodium", "blocks/block_layer_opaque");

    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    public final Path gameDirectory;

    private final PrintStream out;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final TextureAtlas blocks = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final TextureAtlas particles = new TextureAtlas(Identifier.withDefaultNamespace("textures/atlas/particles.png"));
    private final GpuTextureView lightmap;
    private ResourceManager resources;

    public Minecraft(Path gameDirectory, PrintStream out) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.out = out;
        // The lightmap is a fixed gray ramp set once here, unlike Minecraft's, which is recomputed
        // from the level's light as the game runs.
        GpuTexture light = RenderSystem.getDevice().createTexture(() -> "lightmap", 5, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) light.pixels().setPixel(x, y, 0xFF000000 | 0x111111 * Math.max(x, y));
        }
        lightmap = RenderSystem.getDevice().createTextureView(light);
        resources = new ResourceManager(getClass().getClassLoader(), List.of());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** A line on the console: chat, overlay and the game's own messages. */
    public void print(String line) {
        out.println(line);
    }

    /** Runs the task on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) print(screen.render());
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    /** One client tick: the queued tasks, then END_CLIENT_TICK. */
    public void tick() {
        // Runs only the queued tasks and END_CLIENT_TICK. Minecraft's tick also advances the
        // level, screen and input, and Fabric API fires START_CLIENT_TICK before it, which never
        // fires here.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Reloads everything at once and returns nothing, unlike Minecraft, whose reload runs
     * asynchronously and returns a CompletableFuture.
     */
    public void reloadResourcePacks() {
        List<Path> packs;
        // Every directory under resourcepacks is applied, sorted by name, and zip packs are
        // skipped. Minecraft applies only the packs selected in its options and also reads zipped
        // packs.
        try (Stream<Path> dirs = Files.list(gameDirectory.resolve("resourcepacks"))) {
            packs = dirs.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            packs = List.of();
        }
        resources = new ResourceManager(getClass().getClassLoader(), packs);

        Set<String> namespaces = new TreeSet<>(FabricLoader.getInstance().getModIds());
        for (Path pack : packs) namespaces.addAll(resources.namespaces(pack));
        Map<String, String> strings = new HashMap<>();
        for (String ns : namespaces) {
            // Only en_us files are read, whereas Minecraft also loads the selected language over
            // en_us.
            for (Resource lang : resources.getResourceStack(Identifier.fromNamespaceAndPath(ns, "lang/en_us.json"))) {
                try (Reader r = new InputStreamReader(lang.open(), StandardCharsets.UTF_8)) {
                    strings.putAll(new Gson().fromJson(r, new TypeToken<Map<String, String>>() { }.getType()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        Language.getInstance().load(strings);

        int stages = 0;
        for (Identifier id : shaders()) {
            for (ShaderType type : ShaderType.values()) {
                if (shaderSource(id, type) != null) stages++;
            }
        }

        List<SpriteContents> sprites = new ArrayList<>(List.of(missingSprite()));
        for (Map.Entry<Identifier, Resource> e : resources.listResources("textures/block", ".png").entrySet()) {
            String path = e.getKey().getPath();
            Identifier sprite = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring("textures/".length(), path.length() - ".png".length()));
            SpriteContents contents = SpriteLoader.loadSprite(sprite, e.getValue());
            if (contents != null) sprites.add(contents);
        }
        blocks.upload(SpriteLoader.stitch(sprites));
        // The particle atlas is always stitched empty, while Minecraft fills it with the particle
        // sprites.
        particles.upload(SpriteLoader.stitch(List.of()));
        print("Reloaded " + packs.size() + " resource pack(s): " + stages + " shader stages, " + sprites.size() + " block sprites");
    }

    /** The magenta and black sprite that the atlas always holds. */
    private static SpriteContents missingSprite() {
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, 16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) image.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return new SpriteContents(Identifier.withDefaultNamespace("missingno"), image);
    }

    private List<Identifier> shaders() {
        List<Identifier> ids = new ArrayList<>(CORE_SHADERS);
        if (FabricLoader.getInstance().isModLoaded("sodium")) ids.add(SODIUM_CHUNK_SHADER);
        return ids;
    }

    /** The source the game would compile for a shader stage, or null when it has none. */
    public String shaderSource(Identifier id, ShaderType type) {
        return new ShaderManager.CompilationCache(resources).getShaderSource(id, type);
    }

    /** One frame: the pipelines' layouts, what the chunk pass binds (each saved in screenshots/), Sodium's globals. */
    public void render() throws IOException {
        for (String name : List.of("solid_terrain", "cutout_terrain", "translucent_terrain", "wireframe", "entity_cutout")) {
            RenderPipeline pipeline = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/" + name),
                    List.of(BindGroupLayouts.GLOBALS, BindGroupLayouts.SAMPLER0_SAMPLER2));
            print("pipeline " + pipeline.getLocation() + ": " + pipeline.getBindGroupLayouts());
        }
        GpuTextureView atlas = blocks.getTextureView();
        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        RenderPass pass = new RenderPass();
        new ChunkSectionsToRender(atlas, lightmap, sampler).renderGroup(pass);
        Path shots = Files.createDirectories(gameDirectory.resolve("screenshots"));
        for (Map.Entry<String, RenderPass.Binding> e : pass.bindings().entrySet()) {
            GpuTexture texture = e.getValue().view().texture();
            NativeImage pixels = texture.pixels();
            String file = texture.getLabel().replaceAll("[^A-Za-z0-9_.-]+", "_");
            Path png = shots.resolve(file.endsWith(".png") ? file : file + ".png");
            pixels.writeToFile(png);
            print("bound " + e.getKey() + ": " + texture.getLabel() + " " + pixels.getWidth() + "x" + pixels.getHeight()
                    + " " + e.getValue().sampler() + " -> " + gameDirectory.relativize(png));
        }
        if (FabricLoader.getInstance().isModLoaded("sodium")) renderSodiumGlobals(atlas.texture().pixels());
    }

    private void renderSodiumGlobals(NativeImage atlas) {
        ByteBuffer buffer = ByteBuffer.allocate(80).order(ByteOrder.nativeOrder());
        new UniformBufferManager.GlobalUniforms(new float[] {0.62f, 0.76f, 1.0f, 1.0f}, 16.0f, 192.0f,
                1.0f / atlas.getWidth(), 1.0f / atlas.getHeight()).write(buffer);
        String[] rows = {"u_FogColor", "u_RenderFog, u_TexelSize", "u_UseRGSS", "u_PbrSunDir", "u_PbrAnim"};
        for (int row = 0; row * 16 < buffer.limit(); row++) {
            StringBuilder line = new StringBuilder("sodium globals " + rows[row] + ":");
            for (int i = row * 16; i < Math.min(row * 16 + 16, buffer.limit()); i += 4) {
                line.append(' ').append(buffer.getFloat(i));
            }
            print(line.toString());
        }
    }
}
