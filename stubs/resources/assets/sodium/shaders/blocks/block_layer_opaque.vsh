#version 330
// Stand-in for Sodium's chunk shader (vertex): carries the anchors the mod's patcher needs.

layout(std140) uniform ChunkGlobals {
    vec4 u_FogColor;
    vec2 u_RenderFog;
    vec2 u_TexelSize;
    bool u_UseRGSS;
};

in vec3 _vert_position;
in vec4 _vert_color;
in vec2 _vert_tex_diffuse_coord;
in vec2 _vert_tex_light_coord;

uniform mat4 u_ProjectionMatrix;
uniform mat4 u_ModelViewMatrix;
uniform vec3 u_RegionOffset;
uniform sampler2D u_LightTex;

out vec4 v_Color;
out vec2 v_TexCoord;
out vec2 v_FragDistance;

void main() {
    vec3 translation = u_RegionOffset;
    vec3 position = _vert_position + translation;
    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * vec4(position, 1.0);
    v_Color = _vert_color * texture(u_LightTex, _vert_tex_light_coord);
    v_TexCoord = _vert_tex_diffuse_coord;
    v_FragDistance = vec2(length(position), length(position.xz));
}
