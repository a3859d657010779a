#version 330
// Waving foliage: wave class from the normal-atlas alpha, and the vertex sway.

// 1 plant, 2 leaves, 3 plant top (unauthored 60/100/80, authored 200/220/180), else 0.
float pbr_ex_wave_flag(sampler2D normalTex, vec2 uv, vec2 texelSize) {
    // Sample the texel centre so the lookup can't slip at a texel edge.
    vec2 c = (floor(uv / texelSize) + 0.5) * texelSize;
    float a = floor(textureLod(normalTex, c, 0.0).a * 255.0 + 0.5);
    if (a == 60.0 || a == 200.0) return 1.0;
    if (a == 100.0 || a == 220.0) return 2.0;
    if (a == 80.0 || a == 180.0) return 3.0;
    return 0.0;
}

// Sway in blocks. The phase follows local (it stays put as the camera moves; world is unused)
// with a 16-block period, so it matches across section borders. Plant halves move alike.
vec3 pbr_ex_wave_offset(float flag, vec3 local, vec3 world, float time) {
    float amp = flag == 2.0 ? 0.03 : (flag > 0.5 ? 0.06 : 0.0);
    float p = (local.x + local.z) * 0.3927 + time * 2.0;
    return PBR_EX_WAVE_AMP * amp * vec3(sin(p), 0.0, cos(p));
}
