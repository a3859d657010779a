// Stand-in for Minecraft's FileToIdConverter: maps an id to its file under a folder, with an extension.
package net.minecraft.resources;

public record FileToIdConverter(String prefix, String extension) {
    public Identifier idToFile(Identifier id) {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + "/" + id.getPath() + extension);
    }
}
