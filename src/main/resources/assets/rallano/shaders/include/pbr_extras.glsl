#version 330
// Fragment extras: water waves, directional block light, cel shading, glowing ores, outlines.
#define PBR_HAS_EXTRAS

// Animation clock (1 per second), set in main before pbr_terrain.
float pbrEx_time;

// Water (sprite alpha capped at 180): ripple the normal of up-facing surfaces.
vec3 pbr_ex_water(vec3 n, vec4 tex, vec3 local) {
#if PBR_EX_WATER_WAVES
    if (tex.a > 0.5 && tex.a * 255.0 < 180.5) {
        vec2 p = local.xz * 0.7854 + pbrEx_time;
        n = normalize(n + PBR_EX_WATER_AMP * 0.1 * max(n.y, 0.0) * vec3(cos(p.x), 0.0, cos(p.y)));
    }
#endif
    return n;
}

vec3 pbr_ex_color(vec3 rgb, vec4 tex, vec3 n, vec3 flatN, vec3 pos, vec3 local, vec2 light, vec3 lightCol) {
#if PBR_EX_DIRLIGHT
    // Block light comes from where the lightmap grows along the face; bumps facing away get less.
    vec3 dx = dFdx(pos), dy = dFdy(pos);
    vec3 g = dFdx(light.x) * dx / max(dot(dx, dx), 1e-8) + dFdy(light.x) * dy / max(dot(dy, dy), 1e-8);
    vec3 l = normalize(flatN / 16.0 + g);
    rgb *= 1.0 + light.x * (dot(n, l) - dot(flatN, l));
#endif
    // Cel shading: the lightmap light in hard steps.
    float levels = float(PBR_EX_CEL_LEVELS);
    if (levels > 0.0) {
        float lum = max(max(lightCol.r, lightCol.g), max(lightCol.b, 1e-3));
        rgb *= ceil(lum * levels) / levels / lum;
    }
#if PBR_EX_GLOW_ORES
    // Ore veins: sprite alpha 252-254 = level 1-3, glowing whatever the light.
    float code = floor(tex.a * 255.0 + 0.5);
    if (code >= 252.0 && code <= 254.0) {
        rgb = max(rgb, tex.rgb * (code - 251.0) / 3.0 * PBR_EX_ORE_GLOW);
    }
#endif
    // Outline: 1 dark ink, 2 light sketch, within a pixel of a block edge.
    float mode = float(PBR_EX_OUTLINE);
    if (mode > 0.0) {
        vec3 e = (abs(fract(local + 0.5) - 0.5) + abs(flatN)) / max(fwidth(local), vec3(1e-4));
        float ink = 1.0 - clamp(min(min(e.x, e.y), e.z) - 0.5, 0.0, 1.0);
        rgb = mix(rgb, vec3(mode - 1.0), ink * 0.75);
    }
    return rgb;
}
