// Stand-in for AE2's IActionHost: a device that acts on the grid through a node.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    IGridNode getActionableNode();
}
