// Stand-in for AE2's EncodedProcessingPattern: the data component on an ae2:processing_pattern item.
package appeng.crafting.pattern;

import java.util.List;

import appeng.api.stacks.GenericStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
    public static final Codec<EncodedProcessingPattern> CODEC = RecordCodecBuilder.create(i -> i.group(
            GenericStack.FAULT_TOLERANT_LIST_CODEC.fieldOf("sparseInputs").forGetter(EncodedProcessingPattern::sparseInputs),
            GenericStack.FAULT_TOLERANT_LIST_CODEC.fieldOf("sparseOutputs").forGetter(EncodedProcessingPattern::sparseOutputs)
    ).apply(i, EncodedProcessingPattern::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, EncodedProcessingPattern> STREAM_CODEC = StreamCodec.composite(
            GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), EncodedProcessingPattern::sparseInputs,
            GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()), EncodedProcessingPattern::sparseOutputs,
            EncodedProcessingPattern::new);

    /**
     * List.copyOf throws on a null entry, so empty slots cannot be nulls here as in AE2.
     */
    public EncodedProcessingPattern {
        sparseInputs = List.copyOf(sparseInputs);
        sparseOutputs = List.copyOf(sparseOutputs);
    }
}
