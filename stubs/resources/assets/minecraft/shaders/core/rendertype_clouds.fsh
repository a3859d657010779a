#version 330
// Stand-in for the game's cloud shader (fragment): vertex colour times the modulator.

uniform vec4 ColorModulator;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vertexColor * ColorModulator;
}
