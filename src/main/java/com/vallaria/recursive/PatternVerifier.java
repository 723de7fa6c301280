/*
 * Checks a processing pattern's declared inputs and outputs against the real recipes of the
 * current level. buildKey turns two stack lists into a canonical string, summing each side per
 * encoded key id. matches parses that string back into two maps and passes them, with the recipe's
 * consumed, produced and alias maps, to RecipeMatcher. isWorldVerified, catalystKey and
 * describeKey each scan the recipes with that same test. With verification turned off in the
 * config, isWorldVerified passes every key without scanning.
 */
package com.vallaria.recursive;

import app.matching.RecipeMatcher;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRiaConfig;
import com.vallaria.keys.KeyStrings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * 服务端样板校验: 处理样板可声明任意 IO, 须在当前世界找到一个真实配方与之相符。
 * <p>key 形如 {@code id=数量;id=数量->id=数量}, 两侧按 id 排序, 与 IO 顺序无关。
 */
public final class PatternVerifier {
    private PatternVerifier() {
    }

    public static String buildKey(List<GenericStack> inputs, List<GenericStack> outputs) {
        return side(inputs) + "->" + side(outputs);
    }

    private static String side(List<GenericStack> stacks) {
        Map<String, Long> sorted = new TreeMap<>();
        // Stacks of the same key are summed, e.g. A=2, B=1 and A=3 give "A=5;B=1"; an empty list
        // gives "".
        for (GenericStack s : stacks) sorted.merge(KeyStrings.encodeKey(s.what()), s.amount(), Long::sum);
        StringBuilder sb = new StringBuilder();
        sorted.forEach((id, amount) -> sb.append(sb.length() > 0 ? ";" : "").append(id).append('=').append(amount));
        return sb.toString();
    }

    private static Map<String, Long> parseSide(String side) {
        Map<String, Long> out = new LinkedHashMap<>();
        for (String entry : side.split(";")) {
            // lastIndexOf splits at the final '='; entries with no '=' or a leading '=', such as
            // the lone "" that an empty side splits into, are skipped, and a non-numeric amount
            // makes parseLong throw.
            int eq = entry.lastIndexOf('=');
            if (eq > 0) out.merge(entry.substring(0, eq), Long.parseLong(entry.substring(eq + 1)), Long::sum);
        }
        return out;
    }

    public static boolean isWorldVerified(String key, Level level) {
        if (!VallaRiaConfig.verifyRecipes()) return true;
        return catalystKey(key, level) != null;
    }

    /** 第一个相符配方的 id; 无则 null。 */
    @Nullable
    public static String catalystKey(String key, Level level) {
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            // Returns the first match in the recipe manager's iteration order, so one key that
            // fits several recipes yields only the first of them.
            if (matches(key, holder, level)) return holder.id().toString();
        }
        return null;
    }

    /** 日志用诊断: key、查看的配方数与相符的配方。 */
    public static String describeKey(String key, Level level) {
        int looked = 0;
        List<String> matched = new ArrayList<>();
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            looked++;
            if (matches(key, holder, level)) matched.add(holder.id().toString());
        }
        return "key=" + key + " recipes=" + looked + " matched=" + (matched.isEmpty() ? "none" : matched);
    }

    private static boolean matches(String key, RecipeHolder<?> holder, Level level) {
        // The key must contain "->"; otherwise indexOf gives -1 and the substring calls below
        // throw.
        int arrow = key.indexOf("->");
        Map<String, Long> consume = new LinkedHashMap<>();
        Map<String, List<String>> aliases = new LinkedHashMap<>();
        for (Ingredient ingredient : holder.value().getIngredients()) {
            ItemStack[] items = ingredient.getItems();
            if (items.length == 0) continue;
            // The first listed item of each ingredient is counted as consumed at its stack count,
            // and the other items become aliases of it; e.g. an ingredient listing X, Y and Z
            // consumes X and records X -> [Y, Z].
            String first = idOf(items[0]);
            consume.merge(first, (long) items[0].getCount(), Long::sum);
            for (int i = 1; i < items.length; i++) {
                aliases.computeIfAbsent(first, k -> new ArrayList<>()).add(idOf(items[i]));
            }
        }
        ItemStack result = holder.value().getResultItem(level.registryAccess());
        // Only the single result item counts as produced; an empty result gives an empty output
        // map.
        Map<String, Long> produce = result.isEmpty() ? Map.of() : Map.of(idOf(result), (long) result.getCount());
        return RecipeMatcher.matches(parseSide(key.substring(0, arrow)), parseSide(key.substring(arrow + 2)),
                consume, produce, aliases);
    }

    static String idOf(ItemStack stack) {
        return KeyStrings.encodeKey(AEItemKey.of(stack));
    }
}
