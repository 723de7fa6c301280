// Stand-in for AE2's igtooltip ServerDataProvider: writes server data for a block entity's tooltip.
package appeng.api.integrations.igtooltip.providers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public interface ServerDataProvider<T> {
    void provideServerData(Player player, T object, CompoundTag serverData);
}
