#version 330

in vec3 Position;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec3 skyDir;

void main() {
    skyDir = Position;
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
}
