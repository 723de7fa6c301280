// Stand-in for AE2's igtooltip TooltipBuilder: collects tooltip lines.
package appeng.api.integrations.igtooltip;

import net.minecraft.network.chat.Component;

public interface TooltipBuilder {
    void addLine(Component line);
}
