package com.rallano.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallano.RallanoClient;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client configuration, persisted as JSON in the config directory.
 *
 * {@link #glslDefines()} becomes the {@code PBR_*} preprocessor constants the
 * shaders read.
 */
public final class RallanoConfig {

    /**
     * The ordinal is emitted as PBR_DISPLAY_MODE (OFF 0, AUTO 1, FORCE_POM 2, FORCE_NORMAL 3), so
     * reordering the constants changes what the shaders receive.
     */
    public enum DisplayMode { OFF, AUTO, FORCE_POM, FORCE_NORMAL }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH =
            FabricLoader.getInstance().getConfigDir().resolve("rallano.json");

    /**
     * Holds defaults until load() runs. load() can replace this object, so a reference kept from
     * get() may go stale.
     */
    private static RallanoConfig instance = new RallanoConfig();

    public static RallanoConfig get() { return instance; }

    /** Master switch. */
    public boolean enabled = true;

    /** Current state of the master switch. */
    public static boolean on() { return instance.enabled; }

    /** Flip the master switch, persist it, and hand the new state back. */
    public static boolean toggle() {
        // Saving here also clamps every other field before writing.
        instance.enabled = !instance.enabled;
        save();
        return instance.enabled;
    }

    // ---- material tab ----
    public float normalStrength = 100f;
    /**
     * Kept to a power of two from 16 to 256. clamp() resets anything else to 128, and the screen
     * edits it as an exponent.
     */
    public int normalResolution = 128;
    public float contrastDeadzone = 0.05f;
    public float gradientClamp = 0.2f;
    public float softness = 0.75f;
    public float minShade = 0.60f;
    public float maxShade = 1.35f;
    public float heightmapStrength = 1.0f;
    public float authoredNormalStrength = 1.0f;

    public DisplayMode displayMode = DisplayMode.AUTO;
    public boolean proceduralGen = true;
    public float parallaxDepth = 0.8f;
    public int parallaxQuality = 128;
    public float parallaxDistance = 32f;
    public float emission = 1.0f;

    // ---- atmosphere ----

    /** Master switch for the atmospheric relight (re-lighting, height haze, sun glare). */
    public boolean atmosphere = true;
    /** How strongly fragments are re-lit by the atmosphere. */
    public float relightStrength = 1.0f;
    /** Height-based ambient haze amount. */
    public float hazeStrength = 0.0f;
    /** Height haze distance. */
    public float hazeDistance = 100.0f;
    /** Strength of the halo around the sun disc. */
    public float sunGlare = 1.0f;
    /** Procedural gradient sky. */
    public boolean skyGradient = true;
    /** Cloud tinting. */
    public boolean cloudTint = true;

    // ---- rendering extras ----

    /** Glowing ores. */
    public boolean glowingOres = true;
    /** Luminance of that ore glow. */
    public float oreGlowStrength = 0.6f;
    /** Block light that takes direction into account. */
    public boolean directionalBlocklight = true;
    /** Surface ripples on water. */
    public boolean waterWaves = false;
    /** Wave amplitude. */
    public float waterWaveStrength = 1.0f;
    /** Leaves, flowers and grass sway. */
    public boolean wavingFoliage = true;
    /** Sway amplitude. */
    public float wavingStrength = 1.0f;
    /** Outline inking. */
    public boolean outlineEnabled = false;
    /** Light sketch lines instead of dark ink. */
    public boolean outlineLight = false;
    /** Posterise the lighting into N hard steps. 0 disables it. */
    public int celLevels = 0;

    /**
     * Renders the {@code PBR_*} constant block that {@link #applyDefines} splices
     * into shader sources.
     */
    public String glslDefines() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("\n// ---- injected by rallano config ----\n");
        def(sb, "PBR_NORMAL_MULT", normalStrength);
        // Ints passed to def() widen to float, so 128 is written as 128.00000.
        def(sb, "PBR_NORMAL_RES", normalResolution);
        def(sb, "PBR_CONTRAST_DEADZONE", contrastDeadzone);
        def(sb, "PBR_GRADIENT_CLAMP", gradientClamp);
        def(sb, "PBR_SOFTNESS", softness);
        def(sb, "PBR_MIN_SHADE", minShade);
        def(sb, "PBR_MAX_SHADE", maxShade);
        def(sb, "PBR_HEIGHT_GAIN", heightmapStrength);
        def(sb, "PBR_AUTHORED_NORMAL_MULT", authoredNormalStrength);
        defInt(sb, "PBR_DISPLAY_MODE", displayMode.ordinal());
        defInt(sb, "PBR_PROCEDURAL", proceduralGen ? 1 : 0);
        // Parallax runs in AUTO and FORCE_POM. OFF and FORCE_NORMAL emit 0.
        boolean pomActive = displayMode == DisplayMode.AUTO || displayMode == DisplayMode.FORCE_POM;
        defInt(sb, "PBR_POM", pomActive ? 1 : 0);
        // OFF turns off generated normals.
        if (displayMode == DisplayMode.OFF) sb.append("#define PBR_NO_GENERATED_NORMALS\n");
        def(sb, "PBR_POM_DEPTH", parallaxDepth);
        def(sb, "PBR_POM_QUALITY", parallaxQuality);
        def(sb, "PBR_POM_DISTANCE", parallaxDistance);
        def(sb, "PBR_EMISSION", emission);
        // Atmosphere off zeroes the relight, haze and sun glare.
        def(sb, "PBR_RELIGHT", atmosphere ? relightStrength : 0.0f);
        def(sb, "PBR_HAZE", atmosphere ? hazeStrength : 0.0f);
        // Not gated by atmosphere. The floor of 1 holds even for a value set without clamp(),
        // which keeps it at 10 or more.
        def(sb, "PBR_HAZE_DISTANCE", Math.max(hazeDistance, 1.0f));
        def(sb, "PBR_SUN_GLARE", atmosphere ? sunGlare : 0.0f);
        // Rendering extras.
        defInt(sb, "PBR_EX_GLOW_ORES", glowingOres ? 1 : 0);
        def(sb, "PBR_EX_ORE_GLOW", oreGlowStrength);
        defInt(sb, "PBR_EX_DIRLIGHT", directionalBlocklight ? 1 : 0);
        defInt(sb, "PBR_EX_WATER_WAVES", waterWaves ? 1 : 0);
        def(sb, "PBR_EX_WATER_AMP", waterWaveStrength);
        defInt(sb, "PBR_EX_WAVE", wavingFoliage ? 1 : 0);
        def(sb, "PBR_EX_WAVE_AMP", wavingStrength);
        defInt(sb, "PBR_EX_OUTLINE", outlineMode());
        defInt(sb, "PBR_EX_CEL_LEVELS", celLevels);
        sb.append("// --------------------------------------\n");
        return sb.toString();
    }

    /**
     * Locale.ROOT forces a dot separator, because a comma from the default locale would not parse
     * as GLSL. Five places: 0.05f becomes 0.05000, and anything below 0.000005 prints as 0.00000.
     */
    private static void def(StringBuilder sb, String name, float v) {
        sb.append("#define ").append(name).append(' ')
                .append(String.format(Locale.ROOT, "%.5f", v)).append('\n');
    }

    private static void defInt(StringBuilder sb, String name, int v) {
        sb.append("#define ").append(name).append(' ').append(v).append('\n');
    }

    /**
     * Inject {@link #glslDefines()} into a shader source right after its
     * {@code #version} line. Sources without one are returned unchanged.
     */
    public static String applyDefines(String source) {
        if (source == null) return null;
        // Splices after the first "#version" text, at the end of that line, so the directive stays
        // first. A #version line with no trailing newline leaves the source unchanged.
        int nl = source.indexOf("#version");
        if (nl < 0) return source;
        nl = source.indexOf('\n', nl);
        if (nl < 0) return source;
        // Reads instance at this moment, so a later config change reaches a shader only when its
        // source is injected again.
        return source.substring(0, nl + 1) + instance.glslDefines() + source.substring(nl + 1);
    }

    /** Gates for the sky and cloud modules. */
    public boolean skyEnabled() { return atmosphere && skyGradient; }
    public boolean cloudsEnabled() { return atmosphere && cloudTint; }

    // ---- persistence ----

    public static void load() {
        // A missing file is created from the current values instead of being read.
        if (!Files.exists(PATH)) {
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(PATH)) {
            // Gson builds through the no-arg constructor, so keys absent from the file keep their
            // field defaults. An empty file yields null and leaves the current instance in place.
            RallanoConfig loaded = GSON.fromJson(r, RallanoConfig.class);
            if (loaded != null) {
                instance = loaded;
                // Hand-edited values are pulled into range here, and a null displayMode goes back
                // to AUTO.
                instance.clamp();
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers malformed JSON. The unreadable file stays on disk until the
            // next save().
            RallanoClient.LOGGER.warn("Could not read {}, using defaults", PATH, e);
            instance = new RallanoConfig();
        }
    }

    public static void save() {
        // Clamping before writing means the file only ever holds in-range values.
        instance.clamp();
        try {
            Files.createDirectories(PATH.getParent());
            try (Writer w = Files.newBufferedWriter(PATH)) {
                GSON.toJson(instance, w);
            }
        } catch (IOException e) {
            // Write failures are only logged. The in-memory config stays as it is.
            RallanoClient.LOGGER.warn("Could not write {}", PATH, e);
        }
    }

    private void clamp() {
        if (displayMode == null) displayMode = DisplayMode.AUTO;
        normalStrength = clampF(normalStrength, 0f, 300f);
        normalResolution = switch (normalResolution) {
            case 16, 32, 64, 128, 256 -> normalResolution;
            default -> 128;
        };
        contrastDeadzone = clampF(contrastDeadzone, 0f, 0.5f);
        gradientClamp = clampF(gradientClamp, 0.01f, 1f);
        softness = clampF(softness, 0f, 1f);
        minShade = clampF(minShade, 0f, 1f);
        maxShade = clampF(maxShade, 1f, 3f);
        heightmapStrength = clampF(heightmapStrength, 0f, 3f);
        authoredNormalStrength = clampF(authoredNormalStrength, 0f, 4f);
        parallaxDepth = clampF(parallaxDepth, 0f, 2f);
        // Allows 8 to 512, while the screen slider starts at 16.
        parallaxQuality = Math.max(8, Math.min(512, parallaxQuality));
        parallaxDistance = clampF(parallaxDistance, 4f, 128f);
        emission = clampF(emission, 0f, 2f);
        relightStrength = clampF(relightStrength, 0f, 2f);
        hazeStrength = clampF(hazeStrength, 0f, 3f);
        hazeDistance = clampF(hazeDistance, 10f, 400f);
        sunGlare = clampF(sunGlare, 0f, 3f);
        oreGlowStrength = clampF(oreGlowStrength, 0f, 1f);
        waterWaveStrength = clampF(waterWaveStrength, 0f, 3f);
        wavingStrength = clampF(wavingStrength, 0f, 3f);
        // 0 means off, and at most 8 steps are allowed.
        celLevels = Math.max(0, Math.min(8, celLevels));
    }

    /** 0 disabled, 1 dark ink, 2 light sketch, fed to the shaders as {@code PBR_EX_OUTLINE}. */
    public int outlineMode() { return !outlineEnabled ? 0 : outlineLight ? 2 : 1; }

    private static float clampF(float v, float lo, float hi) {
        // Math.min and Math.max pass NaN through, so NaN is mapped to lo explicitly.
        if (Float.isNaN(v)) return lo;
        return Math.max(lo, Math.min(hi, v));
    }
}
