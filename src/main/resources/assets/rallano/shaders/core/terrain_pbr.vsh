#version 330

#moj_import <rallano:extras_wave.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;

uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 ChunkOffset;
uniform float GameTime;

out vec4 vertexColor;
out vec2 texCoord0;
out float vertexDistance;
out vec3 pbrPos;
out vec3 pbrLocal;
out vec2 pbrLight;
out vec3 pbrLightCol;

void main() {
    vec3 pos = Position + ChunkOffset;
#if PBR_EX_WAVE
    // GameTime is the world's ticks as a fraction of a day; the wave clock runs 1200 per day.
    pos += pbr_ex_wave_offset(pbr_ex_wave_flag(Sampler1, UV0, 1.0 / vec2(textureSize(Sampler1, 0))),
            Position, pos, GameTime * 1200.0);
#endif
    gl_Position = ProjMat * ModelViewMat * vec4(pos, 1.0);

    vec2 lightUv = clamp(vec2(UV2) / 256.0, vec2(0.5 / 16.0), vec2(15.5 / 16.0));
    vec4 lightCol = texture(Sampler2, lightUv);
    vertexColor = Color * lightCol;
    texCoord0 = UV0;
    vertexDistance = length(pos);
    pbrPos = pos;
    pbrLocal = Position;
    pbrLight = lightUv;
    pbrLightCol = lightCol.rgb;
}
