// Stand-in for AE2's igtooltip BaseClassRegistration: declares block entity / block base classes.
package appeng.api.integrations.igtooltip;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BaseClassRegistration {
    void addBaseBlockEntity(Class<? extends BlockEntity> blockEntityClass, Class<? extends Block> blockClass);
}
