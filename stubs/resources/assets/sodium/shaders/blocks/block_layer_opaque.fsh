#version 330
// Stand-in for Sodium's chunk shader (fragment): carries the anchors the mod's patcher needs.

layout(std140) uniform ChunkGlobals {
    vec4 u_FogColor;
    vec2 u_RenderFog;
    vec2 u_TexelSize;
    bool u_UseRGSS;
};

uniform sampler2D u_BlockTex;

in vec4 v_Color;
in vec2 v_TexCoord;
in vec2 v_FragDistance;

out vec4 fragColor;

// Linear fog over the cylindrical distance; fog is (start, end).
vec4 _linearFog(vec4 color, vec2 distance, vec4 fogColor, vec2 fog) {
    float f = clamp((distance.y - fog.x) / max(fog.y - fog.x, 1e-4), 0.0, 1.0);
    return vec4(mix(color.rgb, fogColor.rgb, f * fogColor.a), color.a);
}

void main() {
    vec4 color = texture(u_BlockTex, v_TexCoord) * v_Color;
    fragColor = _linearFog(color, v_FragDistance, u_FogColor, u_RenderFog);
}
