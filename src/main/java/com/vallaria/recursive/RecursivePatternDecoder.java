/*
 * Lets AE2 recognise and decode recursive patterns. A stack qualifies if it is the mod's own
 * recursive pattern item, or an AE2 blank pattern that carries recursive pattern data. Both
 * isEncodedPattern and decodePattern apply that check and then require the data to report net()
 * and isValid(). Decoding builds details from that data, and one shared instance is exposed.
 */
package com.vallaria.recursive;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.IPatternDetailsDecoder;
import appeng.api.stacks.AEItemKey;

import com.vallaria.VallaRia;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class RecursivePatternDecoder implements IPatternDetailsDecoder {

    /**
     * Single shared decoder; the private constructor blocks other instances.
     */
    public static final RecursivePatternDecoder INSTANCE = new RecursivePatternDecoder();

    private RecursivePatternDecoder() {}

    private static boolean isRecursivePatternStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (stack.getItem() == RegistrationHolder.RECURSIVE_PATTERN_ITEM.get()) return true;
        // A blank AE2 pattern only counts when it carries recursive pattern data
        Item blank = RegistrationHolder.ae2BlankPattern();
        // When ae2BlankPattern() returns null, only the mod's own item qualifies.
        return blank != null && stack.getItem() == blank && PatternDataAccess.get(stack) != null;
    }

    @Override
    public boolean isEncodedPattern(ItemStack stack) {
        if (!isRecursivePatternStack(stack)) return false;
        RecursivePatternData data = PatternDataAccess.get(stack);
        return data != null && data.net() && data.isValid();
    }

    @Nullable
    @Override
    public IPatternDetails decodePattern(AEItemKey what, Level level) {
        if (what == null) return null;
        ItemStack stack = what.toStack();
        if (!isRecursivePatternStack(stack)) return null;
        // Data is read again here because the check above only tests that it exists for blank
        // patterns.
        RecursivePatternData data = PatternDataAccess.get(stack);
        if (data == null || !data.net() || !data.isValid()) {
            VallaRia.LOGGER.debug("[VallaRia][decoder] 净样板缺少有效数据");
            return null;
        }
        // Reaching here needs a non-null key, a qualifying stack and data that passes both checks;
        // every other case returns null.
        return RecursivePatternDetails.of(data);
    }
}
