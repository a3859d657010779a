#version 330

uniform vec4 ColorModulator;
uniform vec4 FogColor;
uniform float GameTime;

in vec3 skyDir;

out vec4 fragColor;

void main() {
    vec3 dir = normalize(skyDir);
    // Gradient from the fog colour at the horizon to the sky colour overhead.
    vec3 rgb = mix(FogColor.rgb, ColorModulator.rgb, sqrt(max(dir.y, 0.0)));
    // Sun path as the mod's sun uniform computes it, from GameTime (the world's ticks as a fraction of a day).
    float f = fract(GameTime - 0.25);
    float angle = (f * 2.0 + 0.5 - cos(f * 3.14159265) * 0.5) / 3.0 * 6.28318531;
    vec3 sun = vec3(-sin(angle), cos(angle), 0.0);
    // Glare around the sun while it is up.
    rgb += PBR_SUN_GLARE * step(0.0, sun.y) * pow(max(dot(dir, sun), 0.0), 8.0) * vec3(1.0, 0.8, 0.5);
    fragColor = vec4(rgb, ColorModulator.a);
}
