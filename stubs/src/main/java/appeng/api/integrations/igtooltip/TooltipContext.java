// Stand-in for AE2's igtooltip TooltipContext: the server data sent for the looked-at block entity.
package appeng.api.integrations.igtooltip;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public record TooltipContext(CompoundTag serverData, Player player) {
}
