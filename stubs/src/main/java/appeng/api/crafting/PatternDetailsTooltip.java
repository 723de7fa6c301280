// Stand-in for AE2's PatternDetailsTooltip: what a pattern's tooltip lists (method, inputs, outputs).
package appeng.api.crafting;

import java.util.ArrayList;
import java.util.List;

import appeng.api.stacks.GenericStack;
import net.minecraft.network.chat.Component;

public class PatternDetailsTooltip {
    public static final Component OUTPUT_TEXT_PRODUCES = Component.translatable("gui.tooltips.ae2.Produces");

    /**
     * The stub stores this but has no getter for it, unlike AE2's class, which returns it from
     * getOutputMethod.
     */
    private final Component outputMethod;
    private final List<GenericStack> inputs = new ArrayList<>();
    private final List<GenericStack> outputs = new ArrayList<>();

    public PatternDetailsTooltip(Component outputMethod) {
        this.outputMethod = outputMethod;
    }

    public void addInputsAndOutputs(IPatternDetails details) {
        for (IPatternDetails.IInput in : details.getInputs()) {
            GenericStack first = in.getPossibleInputs()[0];
            inputs.add(new GenericStack(first.what(), first.amount() * in.getMultiplier()));
        }
        outputs.addAll(details.getOutputs());
    }

    public List<GenericStack> getInputs() {
        return inputs;
    }

    public List<GenericStack> getOutputs() {
        return outputs;
    }
}
