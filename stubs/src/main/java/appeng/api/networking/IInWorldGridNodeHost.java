// Stand-in for AE2's IInWorldGridNodeHost: something in the world that owns grid nodes.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
