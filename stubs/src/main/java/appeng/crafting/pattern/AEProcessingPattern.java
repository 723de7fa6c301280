// Stand-in for AE2's AEProcessingPattern: details of an encoded processing pattern, equal by definition.
package appeng.crafting.pattern;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.AppEng;
import net.minecraft.world.level.Level;

public final class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedProcessingPattern encoded;

    public AEProcessingPattern(AEItemKey definition) {
        this.definition = definition;
        this.encoded = definition.toStack().get(AppEng.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) throw new IllegalArgumentException("not an encoded processing pattern: " + definition);
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public IInput[] getInputs() {
        // Inputs and outputs are not condensed here: equal keys stay separate entries, while AE2
        // merges them into one.
        return encoded.sparseInputs().stream().map(Input::new).toArray(IInput[]::new);
    }

    @Override
    public List<GenericStack> getOutputs() {
        return encoded.sparseOutputs();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEProcessingPattern p && p.definition.equals(definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }

    @Override
    public String toString() {
        return "AEProcessingPattern" + encoded.sparseInputs() + " -> " + encoded.sparseOutputs();
    }

    private record Input(GenericStack stack) implements IInput {
        public GenericStack[] getPossibleInputs() {
            return new GenericStack[] {stack};
        }

        public long getMultiplier() {
            return 1;
        }

        public boolean isValid(AEKey input, Level level) {
            return stack.what().equals(input);
        }

        public AEKey getRemainingKey(AEKey template) {
            return null;
        }
    }
}
