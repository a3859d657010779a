// Stand-in for Minecraft's shader stages, with their file extensions.
package com.mojang.blaze3d.shaders;

public enum ShaderType {
    VERTEX(".vsh"), FRAGMENT(".fsh");

    private final String extension;

    ShaderType(String extension) {
        this.extension = extension;
    }

    public String extension() {
        return extension;
    }
}
