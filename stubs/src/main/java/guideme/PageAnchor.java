// Stand-in for GuideME's PageAnchor: a guide page id (and an optional anchor in it).
package guideme;

import net.minecraft.resources.ResourceLocation;

public record PageAnchor(ResourceLocation pageId, String anchor) {
    public static PageAnchor page(ResourceLocation pageId) {
        return new PageAnchor(pageId, null);
    }
}
