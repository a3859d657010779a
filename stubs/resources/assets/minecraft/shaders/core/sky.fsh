#version 330
// Stand-in for the game's sky shader (fragment): flat sky colour.

uniform vec4 ColorModulator;

out vec4 fragColor;

void main() {
    fragColor = ColorModulator;
}
