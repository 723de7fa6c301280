// Stand-in for AE2's PatternDetailsHelper: decoder registry, pattern decoding and processing pattern encoding.
package appeng.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import appeng.core.AppEng;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    private static final List<IPatternDetailsDecoder> DECODERS = new ArrayList<>();

    static {
        AppEng.init();
        DECODERS.add(new IPatternDetailsDecoder() {
            public boolean isEncodedPattern(ItemStack stack) {
                return stack.getItem() == AppEng.PROCESSING_PATTERN && stack.has(AppEng.ENCODED_PROCESSING_PATTERN);
            }

            public IPatternDetails decodePattern(AEItemKey what, Level level) {
                return isEncodedPattern(what.toStack()) ? new AEProcessingPattern(what) : null;
            }
        });
    }

    private PatternDetailsHelper() {
    }

    public static void registerDecoder(IPatternDetailsDecoder decoder) {
        DECODERS.add(Objects.requireNonNull(decoder));
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        for (IPatternDetailsDecoder d : DECODERS) {
            if (d.isEncodedPattern(stack)) return true;
        }
        return false;
    }

    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        AEItemKey what = AEItemKey.of(stack);
        return what == null ? null : decodePattern(what, level);
    }

    public static IPatternDetails decodePattern(AEItemKey what, Level level) {
        for (IPatternDetailsDecoder d : DECODERS) {
            IPatternDetails details = d.decodePattern(what, level);
            if (details != null) return details;
        }
        return null;
    }

    /** Empty (null) entries are left out; a pattern needs at least one input and one output. */
    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        // Null slots are dropped here, so slot positions are lost; AE2 keeps them in its sparse
        // lists.
        List<GenericStack> in = sparseInputs.stream().filter(Objects::nonNull).toList();
        List<GenericStack> out = sparseOutputs.stream().filter(Objects::nonNull).toList();
        if (in.isEmpty() || out.isEmpty()) throw new IllegalArgumentException("processing pattern needs inputs and outputs");
        ItemStack stack = new ItemStack(AppEng.PROCESSING_PATTERN);
        stack.set(AppEng.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(in, out));
        return stack;
    }
}
