// Stand-in for AE2's ICraftingProvider: a grid service offering patterns and accepting crafts.
package appeng.api.networking.crafting;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    default int getPatternPriority() {
        return 0;
    }

    /** inputHolder: one counter per pattern input, already taken out of ME storage. */
    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    default boolean isBusy() {
        return false;
    }

    /** Makes the node's grid ask its providers for their patterns again. */
    static void requestUpdate(IManagedGridNode node) {
        if (node.getGrid() instanceof Grid grid) grid.markPatternsDirty();
    }
}
