// Stand-in for GuideME's GuideMEProxy: opening a guide page succeeds when the page exists on the class path
// (assets/<ns>/ae2guide/<path>); the opened page is remembered for the host.
package guideme.internal;

import guideme.PageAnchor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class GuideMEProxy {
    private static final GuideMEProxy INSTANCE = new GuideMEProxy();

    public PageAnchor lastOpened;

    public static GuideMEProxy instance() {
        return INSTANCE;
    }

    public boolean openGuide(Player player, ResourceLocation guideId, PageAnchor anchor) {
        ResourceLocation page = anchor.pageId();
        String path = "assets/" + page.getNamespace() + "/ae2guide/" + page.getPath();
        if (GuideMEProxy.class.getClassLoader().getResource(path) == null) return false;
        lastOpened = anchor;
        return true;
    }
}
