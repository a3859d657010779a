#version 330
// Terrain material: normals, parallax, emission, relight and height haze.

// Sun used when no world sets one: overworld, sun fully up.
#define PBR_STATIC_SUN vec4(0.6, 0.8, 0.0, 2.0)

// Brightness step with the deadzone taken off, then clamped.
float pbr_dead_clamp(float d) {
    return sign(d) * min(max(abs(d) - PBR_CONTRAST_DEADZONE, 0.0), PBR_GRADIENT_CLAMP);
}

float pbr_bright(sampler2D tex, vec2 uv) {
    return length(textureLod(tex, uv, 0.0).rgb);
}

// Normal slope from the albedo brightness (bright = high), sampled at the configured resolution.
vec2 pbr_generated_slope(sampler2D tex, vec2 uv, vec2 texelSize) {
    vec2 h = texelSize * (16.0 / PBR_NORMAL_RES);
    float c = pbr_bright(tex, uv);
    float gx = pbr_dead_clamp(c - pbr_bright(tex, uv + vec2(h.x, 0.0))) - pbr_dead_clamp(c - pbr_bright(tex, uv - vec2(h.x, 0.0)));
    float gy = pbr_dead_clamp(c - pbr_bright(tex, uv + vec2(0.0, h.y))) - pbr_dead_clamp(c - pbr_bright(tex, uv - vec2(0.0, h.y)));
    return vec2(gx, gy) * (PBR_NORMAL_MULT / 100.0);
}

// Depth below the surface from the normal atlas height (blue).
float pbr_depth(sampler2D normalTex, vec2 uv) {
    return (1.0 - textureLod(normalTex, uv, 0.0).b) * PBR_HEIGHT_GAIN;
}

// Normal slope from the height map (central differences, one texel).
vec2 pbr_height_slope(sampler2D normalTex, vec2 uv, vec2 texelSize) {
    vec2 dx = vec2(texelSize.x, 0.0), dy = vec2(0.0, texelSize.y);
    return 0.5 * vec2(pbr_depth(normalTex, uv + dx) - pbr_depth(normalTex, uv - dx),
            pbr_depth(normalTex, uv + dy) - pbr_depth(normalTex, uv - dy));
}

// Parallax: march the view ray (tangent space, toward the eye) down one depth unit,
// which shifts the configured depth in texels at 45 degrees. Sprites are taken as 16-texel cells.
vec2 pbr_pom(sampler2D normalTex, vec2 uv, vec2 texelSize, vec3 v) {
    vec2 cell = texelSize * 16.0;
    vec2 base = floor(uv / cell) * cell;
    float steps = PBR_POM_QUALITY;
    vec2 stepUv = -v.xy / max(v.z, 0.1) * PBR_POM_DEPTH * texelSize / steps;
    float r = 0.0;
    for (float i = 0.0; i < steps && r < pbr_depth(normalTex, uv); i += 1.0) {
        uv = base + mod(uv + stepUv - base, cell);
        r += 1.0 / steps;
    }
    return uv;
}

// Wrapped diffuse term.
float pbr_wrap(vec3 n, vec3 l) {
    float s = PBR_SOFTNESS;
    return max(dot(n, l) + s, 0.0) / (1.0 + s);
}

vec4 pbr_terrain(vec4 color, sampler2D blockTex, sampler2D normalTex, vec2 uv, vec2 texelSize, vec3 pos,
        vec3 local, vec2 light, vec3 lightCol, vec4 fogColor, float fragDistance, float renderFog, vec4 sun) {
    // Face normal (toward the eye) and tangent frame from screen derivatives: T along +u, B along +v.
    vec3 dpx = dFdx(pos), dpy = dFdy(pos);
    vec2 duvx = dFdx(uv), duvy = dFdy(uv);
    vec3 N = normalize(cross(dpx, dpy));
    vec3 px = cross(N, dpx), py = cross(dpy, N);
    vec3 T = py * duvx.x + px * duvy.x;
    vec3 B = py * duvx.y + px * duvy.y;
    float k = inversesqrt(max(max(dot(T, T), dot(B, B)), 1e-20));
    T *= k;
    B *= k;
    vec3 V = normalize(-pos);
    vec3 n = N;

    // Normal atlas alpha: 150 procedural height; 175/255, or waving 180/200/220, authored.
    vec4 nt = textureLod(normalTex, uv, 0.0);
    float code = floor(nt.a * 255.0 + 0.5);
    bool authored = code > 165.0;
    bool procH = code == 150.0;
#ifndef PBR_NO_GENERATED_NORMALS
#if PBR_POM
    // AUTO parallaxes authored heights, FORCE_POM procedural ones too.
    if ((authored || (procH && PBR_DISPLAY_MODE == 2)) && fragDistance < PBR_POM_DISTANCE) {
        vec2 uv0 = uv;
        uv = pbr_pom(normalTex, uv, texelSize, vec3(dot(V, T), dot(V, B), dot(V, N)));
        // Keep the vertex tint and light, swap the albedo.
        color.rgb *= textureGrad(blockTex, uv, duvx, duvy).rgb
                / max(textureGrad(blockTex, uv0, duvx, duvy).rgb, vec3(1.0 / 255.0));
        nt = textureLod(normalTex, uv, 0.0);
    }
#endif
    vec2 slope = vec2(0.0);
    if (authored) {
        slope = (nt.rg * 2.0 - 1.0) * PBR_AUTHORED_NORMAL_MULT;
    } else if (procH) {
        slope = pbr_height_slope(normalTex, uv, texelSize);
    }
#if PBR_PROCEDURAL
    else {
        slope = pbr_generated_slope(blockTex, uv, texelSize);
    }
#endif
    n = normalize(N + T * slope.x + B * slope.y);
#endif
    vec4 tex = textureGrad(blockTex, uv, duvx, duvy);
    // The alpha codes are read at the base level, where mipmaps haven't blended them with their neighbours.
    tex.a = textureLod(blockTex, uv, 0.0).a;
#ifdef PBR_HAS_EXTRAS
    n = pbr_ex_water(n, tex, local);
#endif

    // Sun tag: 1 + fade for the sun, 3 + fade / 4 for the moon, plus 10 per dimension.
    float tag = mod(sun.w, 10.0);
    float power = tag < 2.5 ? tag - 1.0 : tag - 3.0;
    vec3 L = normalize(sun.xyz);
    // Bumps lit by the sun where sky light reaches, else from the eye.
    float d = mix(pbr_wrap(n, V) - pbr_wrap(N, V), pbr_wrap(n, L) - pbr_wrap(N, L), light.y * power);
    color.rgb *= clamp(1.0 + d, PBR_MIN_SHADE, PBR_MAX_SHADE);

    // Relight: warm low sun, white high sun, blue moon, where the sky reaches.
    vec3 tint = tag < 2.5 ? mix(vec3(1.2, 0.85, 0.6), vec3(1.05, 1.0, 0.95), power) : vec3(0.8, 0.9, 1.2);
    color.rgb *= mix(vec3(1.0), tint, PBR_RELIGHT * light.y);

#ifdef PBR_HAS_EXTRAS
    color.rgb = pbr_ex_color(color.rgb, tex, n, N, pos, local, light, lightCol);
#endif

    // LabPBR emission: sprite alpha 230 + 20 * level.
    float e = floor(tex.a * 255.0 + 0.5);
    if (e >= 230.0 && e <= 250.0) {
        color.rgb = max(color.rgb, tex.rgb * (e - 230.0) / 20.0 * PBR_EMISSION);
    }

    // Height haze: grows with distance, thicker below the eye, lit like the fragment.
    float haze = PBR_HAZE * (1.0 - exp(-fragDistance / PBR_HAZE_DISTANCE))
            * clamp(0.5 - pos.y / max(renderFog, 1.0), 0.0, 1.0);
    color.rgb = mix(color.rgb, fogColor.rgb * lightCol, min(haze, 1.0));
    return color;
}
