package com.rallano;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Patches Sodium's generated chunk vertex and fragment shaders for the PBR
 * terrain path. The vertex half passes extra varyings (position, local
 * position, light coordinates and light color) and optionally applies the
 * foliage wave offset; the fragment half includes the PBR library and calls
 * it just before the fog write.
 *
 * <p>Each patch is guarded by anchors; if Sodium's generated source doesn't
 * contain them, the patcher logs and returns the source untouched, except that
 * its uniform block still gets the two vec4s, so that it matches the other
 * half's block whether or not that half was patched.
 */
public final class SodiumShaderPatcher {
    /**
     * Unlike the extras, this library is required. The fragment patch is abandoned without it.
     */
    private static final String LIBRARY_PATH = "/assets/rallano/shaders/include/procedural_pbr.glsl";

    /** Optional extras libraries (waving foliage and fragment extras). */
    private static final String EXTRAS_WAVE_PATH = "/assets/rallano/shaders/include/extras_wave.glsl";
    private static final String EXTRAS_FRAG_PATH = "/assets/rallano/shaders/include/pbr_extras.glsl";

    /** Stamped into patched sources so double-patching is skipped. */
    private static final String MARKER = "// RALLANO_PATCHED";

    /** Start of the {@code main} definition. */
    private static final String MAIN_ANCHOR = "void main() {";

    /** The vertex shader's world-position declaration. */
    private static final String POSITION_ANCHOR = "vec3 position = _vert_position + translation;";

    /** The vertex shader's v_Color write. */
    private static final String LIGHT_ANCHOR =
            "v_Color = _vert_color * texture(u_LightTex, _vert_tex_light_coord);";

    /** Uniform block member after which the RallaNo uniforms are added. */
    private static final String UBO_ANCHOR = "bool u_UseRGSS;";
    /**
     * The anchor is kept and the two vec4s follow it, matching the 32-byte block
     * RallanoSunUniform.write fills.
     */
    private static final String UBO_MEMBER = UBO_ANCHOR + "\n    vec4 u_PbrSunDir;\n    vec4 u_PbrAnim;";

    /** The fragment shader's fog write. */
    private static final String FOG_ANCHOR = "fragColor = _linearFog(";

    /**
     * The fragment-side PBR call: picks the live sun direction, or the static
     * fallback when {@code u_PbrSunDir.w} isn't set, and runs
     * {@code pbr_terrain} on the fragment color.
     */
    private static final String FRAGMENT_HOOK =
            "vec4 pbrSun = u_PbrSunDir.w > 0.5 ? u_PbrSunDir : PBR_STATIC_SUN;\n"
                    + "    color = pbr_terrain(color, u_BlockTex, u_NormalTex, v_TexCoord, u_TexelSize, v_pbrPos,\n"
                    + "            v_pbrLocal, v_pbrLight, v_pbrLightCol, u_FogColor, v_FragDistance.y,\n"
                    + "            u_RenderFog.y, pbrSun);\n"
                    + "    ";

    private SodiumShaderPatcher() {
    }

    /** Vertex half: adds the PBR varyings and the optional wave offset. */
    public static String patchVertex(String source) {
        // Already-patched source is returned unchanged, so calling this twice never duplicates
        // declarations.
        if (source.contains(MARKER)) {
            return source;
        }
        // Every anchor is checked before any replace runs, so the patch applies fully or not at
        // all.
        if (!source.contains(MAIN_ANCHOR)
                || !source.contains(POSITION_ANCHOR)
                || !source.contains(UBO_ANCHOR)
                || !source.contains(LIGHT_ANCHOR)) {
            RallanoClient.LOGGER.warn("Sodium chunk vertex shader has unexpected structure; "
                    + "leaving it untouched (PBR disabled on the Sodium path)");
            return source.replace(UBO_ANCHOR, UBO_MEMBER);
        }

        // The wave library is optional; without it no wave code is added.
        String waveLib = loadLibrary(EXTRAS_WAVE_PATH, false);
        // u_NormalTex is declared here only when the wave code, which samples it for the wave
        // flag, is present.
        String waveDecls = waveLib == null
                ? ""
                : "uniform sampler2D u_NormalTex;\n" + waveLib + "\n";
        // Offsets the world position before the varyings below are written.
        String waveHook = waveLib == null ? ""
                : "\n#if PBR_EX_WAVE\n"
                        + "    position += pbr_ex_wave_offset(pbr_ex_wave_flag(u_NormalTex, _vert_tex_diffuse_coord, u_TexelSize),\n"
                        + "            _vert_position, position, u_PbrAnim.x);\n"
                        + "#endif";
        // String.replace rewrites every occurrence of the anchor, not just the first.
        String patched = source.replace(UBO_ANCHOR, UBO_MEMBER);
        // The marker and the varying declarations go right before main, at global scope.
        patched = patched.replace(MAIN_ANCHOR, MARKER
                + "\nout vec3 v_pbrPos;\n"
                + "out vec3 v_pbrLocal;\n"
                + "out vec2 v_pbrLight;\n"
                + "out vec3 v_pbrLightCol;\n"
                + waveDecls + MAIN_ANCHOR);
        // v_pbrLocal keeps the unshifted _vert_position, while v_pbrPos gets the position after
        // any wave offset.
        patched = patched.replace(
                POSITION_ANCHOR,
                POSITION_ANCHOR + waveHook
                        + "\n    v_pbrPos = position;\n"
                        + "    v_pbrLocal = _vert_position;\n"
                        + "    v_pbrLight = _vert_tex_light_coord;");
        // Only the lightmap color is sampled here, without the vertex color that v_Color also
        // multiplies in.
        patched = patched.replace(
                LIGHT_ANCHOR,
                LIGHT_ANCHOR + "\n    v_pbrLightCol = texture(u_LightTex, _vert_tex_light_coord).rgb;");
        RallanoClient.LOGGER.info("RallaNo: patched Sodium chunk vertex shader");
        return patched;
    }

    /** Fragment half: includes the PBR library and calls it before the fog write. */
    public static String patchFragment(String source) {
        if (source.contains(MARKER)) {
            return source;
        }
        // The light anchor only matters to the vertex half, so it is not required here.
        if (!source.contains(MAIN_ANCHOR) || !source.contains(FOG_ANCHOR) || !source.contains(UBO_ANCHOR)) {
            RallanoClient.LOGGER.warn("Sodium chunk fragment shader has unexpected structure; "
                    + "leaving it untouched (PBR disabled on the Sodium path)");
            // The uniform block still gets the two vec4s, since a block that differs from the
            // vertex half's would fail to link.
            return source.replace(UBO_ANCHOR, UBO_MEMBER);
        }
        // If this fails after the vertex half was patched, the extra vertex outputs simply go
        // unread, which GLSL allows; the uniform block must still match the vertex half's.
        String library = loadLibrary(LIBRARY_PATH, true);
        if (library == null) {
            return source.replace(UBO_ANCHOR, UBO_MEMBER); // logged inside
        }

        // The extras are only included when both optional libraries are present.
        String waveLib = loadLibrary(EXTRAS_WAVE_PATH, false);
        String extrasLib = loadLibrary(EXTRAS_FRAG_PATH, false);
        String extras = waveLib == null || extrasLib == null
                ? ""
                : waveLib + "\n" + extrasLib + "\n";
        // Assigned just before the PBR hook, so it holds u_PbrAnim.x when pbr_terrain runs.
        String timeHook = extras.isEmpty() ? "" : "pbrEx_time = u_PbrAnim.x;\n    ";
        String patched = source.replace(UBO_ANCHOR, UBO_MEMBER);
        // Extras come before the PBR library so the library's code can call what they define,
        // since GLSL needs definitions before use.
        patched = patched.replace(MAIN_ANCHOR, MARKER
                + "\nin vec3 v_pbrPos;\n"
                + "in vec3 v_pbrLocal;\n"
                + "in vec2 v_pbrLight;\n"
                + "in vec3 v_pbrLightCol;\n"
                + "uniform sampler2D u_NormalTex;\n"
                + extras + library
                + "\nvoid main() {");
        // The hook's trailing indentation keeps the fog line indented, and the PBR result is what
        // gets fogged.
        patched = patched.replace(FOG_ANCHOR, timeHook + FRAGMENT_HOOK + FOG_ANCHOR);
        RallanoClient.LOGGER.info("RallaNo: patched Sodium chunk fragment shader");
        return patched;
    }

    private static String loadLibrary(String path, boolean required) {
        // The leading slash makes the path absolute on the classpath. A missing resource yields a
        // null stream.
        try (InputStream in = SodiumShaderPatcher.class.getResourceAsStream(path)) {
            if (in == null) {
                if (required) {
                    RallanoClient.LOGGER.error("Missing bundled shader library {}", path);
                }
                return null;
            }
            // The whole file is read as UTF-8 text.
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Strip #version lines; the shader being patched already has one.
            return text.replaceAll("(?m)^#version[^\\r\\n]*", "");
        } catch (IOException e) {
            // A read failure is treated like a missing file. For the required library the fragment
            // source comes back unpatched.
            RallanoClient.LOGGER.error("Failed to read bundled shader library {}", path, e);
            return null;
        }
    }
}
