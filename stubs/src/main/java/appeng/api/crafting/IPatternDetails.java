// Stand-in for AE2's IPatternDetails: a decoded pattern (definition item, inputs, outputs).
package appeng.api.crafting;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    default PatternDetailsTooltip getTooltip(Level level, TooltipFlag flags) {
        PatternDetailsTooltip tooltip = new PatternDetailsTooltip(PatternDetailsTooltip.OUTPUT_TEXT_PRODUCES);
        tooltip.addInputsAndOutputs(this);
        return tooltip;
    }

    interface IInput {
        /** Candidates for this input; each is needed getMultiplier() times per craft. */
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        boolean isValid(AEKey input, Level level);

        AEKey getRemainingKey(AEKey template);
    }
}
