#version 330

#moj_import <rallano:extras_wave.glsl>
#moj_import <rallano:pbr_extras.glsl>
#moj_import <rallano:procedural_pbr.glsl>

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec4 FogColor;
uniform float FogStart;
uniform float FogEnd;
uniform float GameTime;

in vec4 vertexColor;
in vec2 texCoord0;
in float vertexDistance;
in vec3 pbrPos;
in vec3 pbrLocal;
in vec2 pbrLight;
in vec3 pbrLightCol;

out vec4 fragColor;

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
#ifdef ALPHA_CUTOUT
    if (color.a < ALPHA_CUTOUT) {
        discard;
    }
#endif
    pbrEx_time = GameTime * 1200.0;
    color = pbr_terrain(color, Sampler0, Sampler1, texCoord0, 1.0 / vec2(textureSize(Sampler0, 0)), pbrPos,
            pbrLocal, pbrLight, pbrLightCol, FogColor, vertexDistance, FogEnd, PBR_STATIC_SUN);
    float fog = clamp((vertexDistance - FogStart) / max(FogEnd - FogStart, 1e-4), 0.0, 1.0);
    fragColor = vec4(mix(color.rgb, FogColor.rgb, fog * FogColor.a), color.a);
}
