#version 330

uniform vec4 ColorModulator;
uniform vec4 FogColor;
uniform float FogStart;
uniform float FogEnd;

in vec4 vertexColor;
in float vertexDistance;

out vec4 fragColor;

void main() {
    vec4 color = vertexColor * ColorModulator;
    // Tint toward the sky's fog colour (sunset, night), fully so in the distance.
    float fog = clamp((vertexDistance - FogStart) / max(FogEnd - FogStart, 1e-4), 0.0, 1.0);
    vec3 rgb = mix(color.rgb * mix(vec3(1.0), FogColor.rgb, 0.3), FogColor.rgb, fog);
    fragColor = vec4(rgb, color.a * (1.0 - fog));
}
