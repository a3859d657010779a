// Stand-in for Minecraft's shader manager: its compilation cache reads a shader stage's source from the resource
// packs and expands its #moj_import lines from shaders/include/.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderManager {
    public static class CompilationCache {
        private final ResourceManager resources;

        public CompilationCache(ResourceManager resources) {
            this.resources = resources;
        }

        /** Null when the stage's file is missing. */
        public String getShaderSource(Identifier id, ShaderType type) {
            String source = read(Identifier.fromNamespaceAndPath(id.getNamespace(), "shaders/" + id.getPath() + type.extension()));
            return source == null ? null : expandImports(source);
        }

        private String expandImports(String source) {
            StringBuilder out = new StringBuilder();
            for (String line : source.split("\n", -1)) {
                String t = line.trim();
                // Only the angle-bracket form is expanded, and a quoted #moj_import line passes
                // through unchanged, unlike Minecraft, which also resolves quoted imports.
                if (t.startsWith("#moj_import <") && t.endsWith(">")) {
                    Identifier inc = Identifier.parse(t.substring("#moj_import <".length(), t.length() - 1));
                    String text = read(Identifier.fromNamespaceAndPath(inc.getNamespace(), "shaders/include/" + inc.getPath()));
                    if (text == null) throw new IllegalStateException("Missing shader import " + inc);
                    out.append(expandImports(text.replaceAll("(?m)^#version[^\\r\\n]*", ""))).append('\n');
                } else {
                    out.append(line).append('\n');
                }
            }
            return out.substring(0, out.length() - 1);
        }

        private String read(Identifier file) {
            Optional<Resource> resource = resources.getResource(file);
            if (resource.isEmpty()) return null;
            try (InputStream in = resource.get().open()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
