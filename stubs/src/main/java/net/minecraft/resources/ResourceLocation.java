// Stand-in for Minecraft's ResourceLocation: a checked "namespace:path" id.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    private ResourceLocation(String namespace, String path) {
        // An empty namespace or path, or a bad character, throws IllegalArgumentException here,
        // while Minecraft accepts empty parts and throws ResourceLocationException.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Bad resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public static ResourceLocation parse(String id) {
        int i = id.indexOf(':');
        return i < 0 ? withDefaultNamespace(id) : new ResourceLocation(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public String toString() { return namespace + ":" + path; }
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
