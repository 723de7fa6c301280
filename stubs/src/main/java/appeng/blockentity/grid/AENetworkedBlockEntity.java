// Stand-in for AE2's AENetworkedBlockEntity: a block entity with a main grid node (found via AECapabilities).
package appeng.blockentity.grid;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AENetworkedBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, IActionHost {
    private final ManagedGridNode mainNode = new ManagedGridNode(this,
            (AENetworkedBlockEntity owner, IGridNode node, IGridNodeListener.State state) -> owner.onMainNodeStateChanged(state));

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    /**
     * Every side gets the main node, and it is never null in this stub; in AE2 the main node's
     * getNode() stays null until the block entity is ready.
     */
    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode;
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode;
    }

    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }
}
