/*
 * Holds pattern items, decodes them into steps and solves those steps into a cycle solution,
 * synchronously when there are no steps and on a worker thread otherwise. Patterns are offered to
 * the AE2 network only while the solution is READY and every required seed is stocked in the two
 * seed pools, and each offered pattern carries the configured extra costs. An accepted craft is
 * paid in power at once or recorded as owed power, and its outputs are queued in pendingOutputs.
 * serverTick settles the owed power and then flushes the queue into ME storage. Pattern changes
 * and newly applied solutions clear the net-I/O and exposed-pattern caches together. Patterns,
 * seeds and queued outputs are saved to NBT, and loading re-solves.
 */
package com.vallaria.blockentity;

import app.torlanor.TorlaNor;

import appeng.api.config.AccessRestriction;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedPoweredBlockEntity;

import com.vallaria.VallaRia;
import com.vallaria.VallaRiaConfig;
import com.vallaria.Registration;
import com.vallaria.compat.AppFluxCompat;
import com.vallaria.keys.KeyStrings;
import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.recursive.CycleSolver;
import com.vallaria.recursive.PatternIntake;
import com.vallaria.recursive.RecursivePatternData;
import com.vallaria.recursive.RecursivePatternDetails;
import com.vallaria.recursive.RegistrationHolder;
import com.vallaria.recursive.PatternDataAccess;
import com.vallaria.recursive.CatalystLookup;
import com.vallaria.recursive.PatternVerifier;
import com.vallaria.util.AsyncRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.IMenuProviderExtension;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * 递归代理合成器 —— 存放样板; 求解 READY 且种子备齐后才挂出合并后的净范式
 * （IN=净输入+额外成本, OUT=净产出）, 否则隐藏。样板、种子与待交付产物持久化到 NBT。
 */
public class RecursiveProxyCrafterBlockEntity extends AENetworkedPoweredBlockEntity
        implements ICraftingProvider, MenuProvider, IMenuProviderExtension {
    /**
     * 最大范式槽数
     */
    public static final int MAX_PATTERN_SLOTS = 16;
    /**
     * 单池 key 种类上限
     */
    public static final int SEED_TYPES = 64;
    /**
     * 单个存储键的种子数量上限：取 Long.MAX_VALUE。
     */
    public static final long SEED_PER_KEY = Long.MAX_VALUE;
    /**
     * NBT 键名
     */
    private static final String NBT_PATTERNS = "vallaria_patterns";
    /**
     * The primary pool holds item keys. The pool saved under NBT_SEED_FLUIDS takes every non-item
     * key type, not only fluids.
     */
    private static final String NBT_SEED_ITEMS = "vallaria_seed_items";
    private static final String NBT_SEED_FLUIDS = "vallaria_seed_fluids";
    private static final String NBT_PENDING = "vallaria_pending_outs";
    private final Map<String, AEKey> seedKeyById = new LinkedHashMap<>(); // seedId -> 原始 AEKey, 用于持久化还原
    /**
     * Used as the source for every ME insert and extract and for every AppFlux energy call in this
     * class.
     */
    private final IActionSource actionSource = IActionSource.ofMachine(this); // 机器级别的 IActionSource
    /**
     * 待交付产物：接单后缓存, 由 serverTick 插入网络。
     */
    private final Map<AEKey, Long> pendingOutputs = new LinkedHashMap<>();
    /**
     * Fixed at construction from config. loadTag drops any saved slots past this count.
     */
    private final int patternSlotCount;
    /**
     * Slots are never null: an empty slot holds ItemStack.EMPTY, and setPattern stores a copy of
     * the given stack.
     */
    private final ItemStack[] patterns;
    /**
     * 样板解码缓存; 样板变更时重建
     */
    private final PatternIntake.DecodedStep[] patternDecoded;
    /**
     * 种子池：物品与非物品分池存放
     */
    private final TorlaNor seeds = new TorlaNor(SEED_TYPES, SEED_PER_KEY, SEED_TYPES, SEED_PER_KEY);
    /**
     * 求解结果（可能是失败占位）
     */
    private CycleSolver.CycleSolution solution = CycleSolver.CycleSolution.of(CycleSolver.CraftStatus.EMPTY, "\u65e0\u6837\u677f");
    /**
     * 种子是否满足需求的缓存
     */
    private boolean seedsReady = false;
    /**
     * 上一次供给的范式集（pushPattern 校验用）；由 getAvailablePatterns 更新。
     */
    private List<IPatternDetails> lastExposedPatterns = List.of();
    /**
     * True while accepted crafts still owe power. serverTick does not deliver outputs until this
     * clears.
     */
    private boolean waitingForPower = false;
    /**
     * Grows by the configured AE cost for each unpaid craft. tickPowerWaiting zeroes it once the
     * owed FE is fully paid, since either currency settles the debt.
     */
    private double pendingPowerAe = 0.0;
    /**
     * Grows by the configured FE cost for each unpaid craft, but only when network FE is allowed.
     * tickPowerWaiting zeroes it once the AE debt is fully paid.
     */
    private long pendingPowerFe = 0;
    /**
     * Incremented on every onPatternsChanged. applySolution drops any result whose captured
     * generation is older, so only the latest solve lands.
     */
    private int solveGeneration;
    /**
     * 净输入/输出汇总缓存; onPatternsChanged 置脏, 汇总时重算
     */
    private List<GenericStack> cachedNetInputs = List.of();
    /**
     * Paired with cachedNetInputs, and both are rebuilt together by refreshNetIoCache.
     */
    private List<GenericStack> cachedNetOutputs = List.of();
    /**
     * Set by onPatternsChanged and applySolution. refreshNetIoCache clears it after it rebuilds
     * the sums.
     */
    private boolean netIoDirty = true;
    /**
     * 已暴露的范式缓存
     */
    private List<IPatternDetails> cachedExposed = List.of();
    /**
     * cachedExposed 对应的 extras 快照(值比较)
     */
    private List<GenericStack> cachedExtrasSnapshot = List.of();
    /**
     * 净输入/输出缓存对应的 extras 快照
     */
    private List<GenericStack> cachedNetIoExtras = List.of();
    /**
     * Reported to the menu. It returns to NONE when setLastReject(NONE) is called, when a pattern
     * is set, or when serverTick sees rejectExpireAt has passed.
     */
    private PatternReject lastReject = PatternReject.NONE;
    /**
     * 非 NONE 拒绝提示的过期游戏刻; 到期自动清
     */
    private long rejectExpireAt = Long.MIN_VALUE;
    /**
     * 70 game ticks, which is 3.5 seconds at the standard 20 ticks per second.
     */
    private static final long REJECT_SHOW_TICKS = 70L;
    /**
     * This field is not saved, so each freshly loaded instance re-solves once on its first server
     * tick.
     */
    private boolean recomputedThisLoad;
    /**
     * Set only by onChunkUnloaded. It makes setRemoved keep queued outputs, which were already
     * saved, instead of pushing them into ME.
     */
    private boolean chunkUnloading;

    /**
     * The slot count is clamped to 1..MAX_PATTERN_SLOTS. A configured 0 gives 1 slot, and a
     * configured 40 gives 16.
     */
    public RecursiveProxyCrafterBlockEntity(BlockPos pos, BlockState state) {
        super(Registration.RECURSIVE_PROXY_BE.get(), pos, state);
        this.patternSlotCount = Math.max(1, Math.min(MAX_PATTERN_SLOTS, VallaRiaConfig.patternSlots()));
        this.patterns = new ItemStack[patternSlotCount];
        this.patternDecoded = new PatternIntake.DecodedStep[patternSlotCount];
        for (int i = 0; i < patternSlotCount; i++) patterns[i] = ItemStack.EMPTY;

        // The internal capacity is max(256, 8 × craft AE) before the config multiplier. A craft
        // cost of 10 gives 256, and a cost of 50 gives 400.
        double idleAe = VallaRiaConfig.idlePowerAe();
        // 内部能量槽容量: 至少 256, 且不小于 8 次合成耗电
        setInternalMaxPower(PowerMultiplier.CONFIG.multiply(Math.max(256.0, VallaRiaConfig.craftPowerAe() * 8.0)));
        // Registers this entity as the node's crafting provider. The node needs a channel and
        // draws the configured idle power.
        getMainNode().addService(ICraftingProvider.class, this).setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(idleAe);
        // The internal buffer is exposed as write-only power storage, so outside sources can fill
        // it. This entity draws from it itself through extractAEPower.
        setInternalPublicPowerStorage(true);
        setInternalPowerFlow(AccessRestriction.WRITE);
    }

    public int patternSlotCount() {
        return patternSlotCount;
    }

    /**
     * 已填范式份数
     */
    public int countFilledPatterns() {
        // Counts every non-empty slot, whether or not its stack still decodes to a valid step.
        int n = 0;
        for (ItemStack s : patterns) {
            if (!s.isEmpty()) n++;
        }
        return n;
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        // Only the node coming online triggers work here. Seed readiness is recomputed and the
        // grid is asked to re-query getAvailablePatterns. Going offline changes nothing in this
        // method.
        if (getMainNode().isOnline()) {
            refreshSeedsReady();
            ICraftingProvider.requestUpdate(getMainNode());
        }
    }

    @Override
    public void onChunkUnloaded() {
        // 区块卸载: pendingOutputs 已随存档保存, 重载后继续交付, 不再还给 ME
        chunkUnloading = true;
        super.onChunkUnloaded();
    }

    /**
     * When the entity is removed for a reason other than chunk unload, it tries to return queued
     * outputs to ME storage. This needs the node online and a grid.
     */
    @Override
    public void setRemoved() {
        // 移除前尽量把 pendingOutputs 还给 ME
        if (!chunkUnloading && !pendingOutputs.isEmpty() && getLevel() != null && getMainNode().isOnline()) {
            IGrid grid = getMainNode().getGrid();
            if (grid != null) {
                MEStorage storage = grid.getStorageService().getInventory();
                // Loops over a copy of the entries so that fully inserted entries can be removed
                // from the map during the loop. An entry is removed only when the whole amount
                // fits.
                for (var entry : new ArrayList<>(pendingOutputs.entrySet())) {
                    long inserted = storage.insert(entry.getKey(), entry.getValue(), Actionable.MODULATE, actionSource);
                    if (inserted >= entry.getValue()) pendingOutputs.remove(entry.getKey());
                }
            }
        }
        super.setRemoved();
    }

    public PatternReject lastReject() {
        return lastReject;
    }

    private void setLastReject(PatternReject reject) {
        // Clearing does work only when a reject is currently shown. It resets the expiry and
        // refreshes open menus.
        if (reject == PatternReject.NONE) {
            if (lastReject != PatternReject.NONE) {
                lastReject = PatternReject.NONE;
                rejectExpireAt = Long.MIN_VALUE;
                syncOpenMenus();
            }
            return;
        }
        // Any non-NONE reject resets the expiry, even if it repeats the current one. Menus are
        // refreshed only when the kind of reject changes.
        boolean changed = lastReject != reject;
        lastReject = reject;
        // 拒绝提示到期自动清, 每次新拒绝重置
        rejectExpireAt = level != null ? level.getGameTime() + REJECT_SHOW_TICKS : Long.MAX_VALUE;
        if (changed) syncOpenMenus();
    }

    /**
     * 在实际插入前做与 {@link #setPattern} 等价的全量判定（含解码）, 并记录拒因。
     */
    public PatternReject checkPatternInsert(int slot, ItemStack stack) {
        // The checks run in a fixed order: slot range, cycle lock, pattern type, decode, world
        // verification, then the multiple-cycle simulation. The first failure is recorded and
        // returned. An out-of-range slot is reported as NOT_PATTERN.
        if (slot < 0 || slot >= patternSlotCount) {
            setLastReject(PatternReject.NOT_PATTERN);
            return PatternReject.NOT_PATTERN;
        }
        if (cycleLocked()) {
            setLastReject(PatternReject.CYCLE_LOCKED);
            return PatternReject.CYCLE_LOCKED;
        }
        if (!PatternIntake.isAcceptedPattern(stack)) {
            setLastReject(PatternReject.NOT_PATTERN);
            return PatternReject.NOT_PATTERN;
        }
        // Decodes through decodeForInsert, so any catalyst amounts found for this pattern are
        // attached before the later checks.
        PatternIntake.DecodedStep d = decodeForInsert(stack);
        if (d == null || d.isEmpty()) {
            setLastReject(PatternReject.INVALID_IO);
            return PatternReject.INVALID_IO;
        }
        // 服务端额外校验样板内容在当前世界中存在
        Level world = getLevel();
        // Runs only on the server. On the client, or with no level, world verification is skipped.
        if (world != null && !world.isClientSide && !isStepWorldVerified(d)) {
            setLastReject(PatternReject.INVALID_IO);
            // 拒因诊断写入日志
            try {
                // The diagnostic is built only for the log. Any throwable while building it is
                // swallowed, and the reject still stands.
                String diag = PatternVerifier.describeKey(PatternVerifier.buildKey(d.inputs(), d.primaryOutputs()), world);
                VallaRia.LOGGER.warn("[VallaRia][verify] reject pattern INVALID_IO {}", diag);
            } catch (Throwable ignored) {
                // 诊断失败不影响拒绝
            }
            return PatternReject.INVALID_IO;
        }
        // Solves a copy of the slot set with this candidate placed in the slot. Only a
        // MULTIPLE_CYCLES result blocks the insert.
        if (wouldFormMultipleCyclesInternal(slot, d)) {
            setLastReject(PatternReject.MULTIPLE_CYCLES);
            return PatternReject.MULTIPLE_CYCLES;
        }
        setLastReject(PatternReject.NONE);
        return PatternReject.NONE;
    }

    public boolean cycleLocked() {
        CycleSolver.CycleSolution s = solution;
        // Locked for every status except EMPTY and NO_CYCLE. This includes SOLVING, so inserts are
        // refused while a solve is running and once a cycle has been found.
        return s != null && s.status != CycleSolver.CraftStatus.EMPTY && s.status != CycleSolver.CraftStatus.NO_CYCLE;
    }

    /**
     * 解码 + 服务端 catalyst 查表（查表失败时退回原解码结果）。
     */
    @Nullable
    private PatternIntake.DecodedStep decodeForInsert(ItemStack stack) {
        // Falls back to the plain decode on the client, when no catalyst key is found, when the
        // lookup returns nothing, or when any step throws.
        PatternIntake.DecodedStep d = PatternIntake.decode(stack, getLevel());
        if (d == null) return null;
        Level lv = getLevel();
        if (lv == null || lv.isClientSide) return d;
        try {
            String key = PatternVerifier.buildKey(d.inputs(), d.primaryOutputs());
            String catId = PatternVerifier.catalystKey(key, lv);
            if (catId == null) return d;
            Map<String, Long> matched = CatalystLookup.lookup(catId, lv);
            if (matched == null || matched.isEmpty()) return d;
            // The step keeps its decoded inputs and outputs, with the matched catalyst amounts
            // attached.
            return d.withCatalysts(matched);
        } catch (Throwable ignored) {
            return d;
        }
    }

    /**
     * 只读判定样板是否可放入，不记录拒因
     */
    public boolean isPatternAccepted(ItemStack stack) {
        // Applies the same checks as checkPatternInsert except the slot range and the
        // multiple-cycle simulation. It records no reject.
        if (cycleLocked()) return false;
        if (!isPatternTypeOk(stack)) return false;
        PatternIntake.DecodedStep d = decodeForInsert(stack);
        return d != null && !d.isEmpty() && isStepWorldVerified(d);
    }

    /**
     * 纯类型判定
     */
    private boolean isPatternTypeOk(ItemStack stack) {
        return PatternIntake.isAcceptedPattern(stack);
    }

    /**
     * 服务端校验样板内容在当前世界中存在; 无服务端世界时放行。
     */
    private boolean isStepWorldVerified(PatternIntake.DecodedStep d) {
        Level lv = getLevel();
        if (lv == null || lv.isClientSide) return true;
        return PatternVerifier.isWorldVerified(PatternVerifier.buildKey(d.inputs(), d.primaryOutputs()), lv);
    }

    /**
     * 单槽解码（缓存）
     */
    private PatternIntake.DecodedStep decodedAt(int slot) {
        // Lazily fills the per-slot cache with a plain decode, without the catalyst lookup. A null
        // decode is stored as null, so that slot is decoded again on the next call.
        if (slot < 0 || slot >= patternSlotCount) return null;
        PatternIntake.DecodedStep cached = patternDecoded[slot];
        if (cached != null) return cached;
        ItemStack s = patterns[slot];
        if (s.isEmpty() || !isPatternTypeOk(s)) return null;
        PatternIntake.DecodedStep d = PatternIntake.decode(s, getLevel());
        patternDecoded[slot] = d;
        return d;
    }

    /**
     * 全量校验通过才写槽位+缓存; 拒绝返回 false。
     */
    public boolean setPattern(int slot, ItemStack stack) {
        // The stack is decoded before the checks run, so a plain decode result can be stored on
        // success.
        PatternIntake.DecodedStep d = null;
        if (PatternIntake.isAcceptedPattern(stack)) {
            d = PatternIntake.decode(stack, getLevel());
        }
        PatternReject reject = checkPatternInsert(slot, stack);
        if (reject != PatternReject.NONE) return false;
        // Stores a copy, so later changes to the caller's stack do not reach the slot.
        // onPatternsChanged then re-decodes every slot through decodeForInsert and replaces this
        // cache entry.
        patterns[slot] = stack.copy();
        patternDecoded[slot] = d;
        lastReject = PatternReject.NONE;
        rejectExpireAt = Long.MIN_VALUE;
        onPatternsChanged();
        return true;
    }

    /**
     * 判定能否放入（不写入槽位）。
     */
    public boolean mayPlacePattern(int slot, ItemStack stack) {
        // Runs the full check and therefore records the reject as a side effect. It is not a
        // read-only query.
        return checkPatternInsert(slot, stack) == PatternReject.NONE;
    }

    // ---- 拿起/放置校验链 ----

    /**
     * 模拟把候选样板放入该槽, 跑求解 → 是否 MULTIPLE_CYCLES。
     */
    private boolean wouldFormMultipleCyclesInternal(int slot, PatternIntake.DecodedStep candidate) {
        // Every other slot contributes its cached decode. The target slot uses the candidate, or
        // nothing when the candidate is null or empty. Example: with slots 0 and 2 filled and a
        // candidate for slot 1, three steps are solved.
        List<CycleSolver.CycleStep> steps = new ArrayList<>(patternSlotCount);
        for (int i = 0; i < patternSlotCount; i++) {
            if (i == slot) {
                if (candidate != null && !candidate.isEmpty()) steps.add(candidate.toStep());
            } else {
                PatternIntake.DecodedStep d = decodedAt(i);
                if (d != null && !d.isEmpty()) steps.add(d.toStep());
            }
        }
        return CycleSolver.solve(steps).status == CycleSolver.CraftStatus.MULTIPLE_CYCLES;
    }

    public ItemStack removePattern(int slot) {
        // Does not check the cycle lock. It returns the stored stack itself and triggers a full
        // re-solve. An out-of-range slot yields EMPTY and changes nothing.
        if (slot < 0 || slot >= patternSlotCount) return ItemStack.EMPTY;
        ItemStack s = patterns[slot];
        patterns[slot] = ItemStack.EMPTY;
        patternDecoded[slot] = null;
        onPatternsChanged();
        return s;
    }

    public ItemStack patternAt(int slot) {
        return (slot >= 0 && slot < patternSlotCount) ? patterns[slot] : ItemStack.EMPTY;
    }

    private void onPatternsChanged() {
        // 1. 同步：重建解码缓存并收集 step
        List<CycleSolver.CycleStep> steps = new ArrayList<>(patternSlotCount);
        for (int i = 0; i < patternSlotCount; i++) {
            ItemStack s = patterns[i];
            if (s.isEmpty() || !isPatternTypeOk(s)) {
                patternDecoded[i] = null;
                continue;
            }
            PatternIntake.DecodedStep d = decodeForInsert(s);
            patternDecoded[i] = d;
            if (d != null && !d.isEmpty()) steps.add(d.toStep());
        }
        // Clears the net-I/O and exposed caches before solving, so stale patterns cannot be
        // offered while the new result is pending.
        netIoDirty = true;
        cachedExposed = List.of();
        lastExposedPatterns = List.of();
        // The generation captured here is the ticket the result must carry into applySolution.
        int myGen = ++solveGeneration;
        // 求解期间状态置为 SOLVING
        solution = CycleSolver.CycleSolution.of(CycleSolver.CraftStatus.SOLVING, "calculating");
        refreshSeedsReady();
        setChanged();
        syncOpenMenus();
        // 空 step 集直接同步求解
        if (steps.isEmpty()) {
            applySolution(CycleSolver.solve(steps), myGen);
            return;
        }
        // 2. 异步求解, 结果回到服务器主线程应用；generation 判 stale 抛弃旧批结果
        var lvl = this.level;
        AsyncRunner.runAsync(() -> {
            CycleSolver.CycleSolution computed = CycleSolver.solve(steps);
            // On a server the result is handed back to the server thread before applySolution
            // touches any state.
            if (lvl instanceof ServerLevel server && server.getServer() != null) {
                server.getServer().execute(() -> applySolution(computed, myGen));
            } else if (lvl != null) {
                applySolution(computed, myGen);
            } // 无世界(读档时)不在工作线程应用; onReady 会在服务器线程重新求解
        });
    }

    private void applySolution(CycleSolver.CycleSolution computed, int myGen) {
        // The checks run in a fixed order: stale generation, null result, removed entity, client
        // level. Any one of them drops the result without touching state.
        if (myGen != solveGeneration) return; // stale：更晚一批正在算/已落，丢弃本批
        if (computed == null) return;
        if (isRemoved()) return; // 异步期间已移除, 不再更新
        if (level != null && level.isClientSide) return;
        try {
            this.solution = computed;
            // 求解完成后清缓存, 下次查询时重算
            netIoDirty = true;
            cachedExposed = List.of();
            lastExposedPatterns = List.of();
            refreshSeedsReady();
            setChanged();
            // Asks the grid to re-read getAvailablePatterns, because the new solution may show or
            // hide patterns.
            ICraftingProvider.requestUpdate(getMainNode());
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] applySolution failed", t);
            return;
        }
        // Menu sync is kept separate from the state update, so a menu failure cannot undo an
        // applied solution. It is only logged.
        try {
            syncOpenMenus();
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] syncOpenMenus failed", t);
        }
        VallaRia.LOGGER.debug("[VallaRia][proxy] 样板集变化 → {}（{}）", solution.status, solution.message);
    }

    private void syncOpenMenus() {
        // Scans every player in this server level. Menus whose open crafter menu belongs to this
        // entity are rebuilt and resent.
        if (level == null || level.isClientSide) return;
        if (!(level instanceof ServerLevel sl)) return;
        for (ServerPlayer player : sl.players()) {
            if (player == null || player.hasDisconnected()) continue;
            if (player.containerMenu instanceof RecursiveProxyCrafterMenu menu && menu.belongsTo(this)) {
                try {
                    menu.forceRefreshAndSync();
                } catch (Throwable t) {
                    VallaRia.LOGGER.debug("[VallaRia][proxy] forceRefresh failed", t);
                }
            }
        }
    }

    /**
     * 单个样板转为求解 step（解码失败时为空 step）。
     */
    private static CycleSolver.CycleStep toStep(ItemStack pattern) {
        // Decodes with no level. A failed decode becomes a step with no inputs, no outputs and an
        // empty map.
        PatternIntake.DecodedStep d = PatternIntake.decode(pattern, null);
        if (d == null) return new CycleSolver.CycleStep(List.of(), List.of(), Map.of());
        return d.toStep();
    }

    public CycleSolver.CycleSolution solution() {
        return solution;
    }

    /**
     * Maps each seed id to the key and amount the current solution needs in the pools.
     */
    public Map<String, GenericStack> requiredSeeds() {
        return solution.requiredSeeds;
    }

    public List<GenericStack> netInputs() {
        refreshNetIoCache();
        return cachedNetInputs;
    }

    public List<GenericStack> netOutputs() {
        refreshNetIoCache();
        return cachedNetOutputs;
    }

    /**
     * 按范式集汇总；未置脏且 extras 未变时跳过重算。
     */
    private void refreshNetIoCache() {
        // Extra costs count only for a READY solution. The cache is reused only if it is not dirty
        // and the extras are equal by value to the snapshot.
        List<GenericStack> extras = solution.status == CycleSolver.CraftStatus.READY
                ? VallaRiaConfig.extraCosts() : List.of();
        if (!netIoDirty && extras.equals(cachedNetIoExtras) && cachedNetOutputs != null) return;
        cachedNetIoExtras = extras;
        Map<AEKey, Long> netInputMap = new LinkedHashMap<>();
        Map<AEKey, Long> netOutputMap = new LinkedHashMap<>();
        // Sums inputs and outputs by key across all solved patterns, then adds the extras once.
        // Example: inputs {A:2} and {A:3,B:1}, outputs {C:1} and {C:4}, extras {E:5} give inputs
        // A:5, B:1, E:5 and outputs C:5.
        for (RecursivePatternDetails step : solution.patterns) {
            for (GenericStack in : step.data().inputs()) {
                netInputMap.merge(in.what(), in.amount(), Long::sum);
            }
            for (GenericStack out : step.data().outputs()) {
                netOutputMap.merge(out.what(), out.amount(), Long::sum);
            }
        }
        for (GenericStack extra : extras) {
            netInputMap.merge(extra.what(), extra.amount(), Long::sum);
        }
        cachedNetInputs = toStackList(netInputMap);
        cachedNetOutputs = toStackList(netOutputMap);
        netIoDirty = false;
    }

    private static List<GenericStack> toStackList(Map<AEKey, Long> map) {
        // Keeps the map's insertion order and returns an immutable list.
        if (map.isEmpty()) return List.of();
        List<GenericStack> list = new ArrayList<>(map.size());
        for (var e : map.entrySet()) list.add(new GenericStack(e.getKey(), e.getValue()));
        return List.copyOf(list);
    }

    /**
     * 只读快照: seedId -> 当前种子池储量（两池合并）。
     */
    public Map<String, Long> seedAmounts() {
        // The primary pool is copied first and then the secondary pool. If an id appears in both,
        // the secondary amount overwrites the primary one.
        Map<String, Long> out = new LinkedHashMap<>();
        for (var e : seeds.getPrimaryStored().entrySet()) out.put(e.getKey(), e.getValue());
        for (var e : seeds.getSecondaryStored().entrySet()) out.put(e.getKey(), e.getValue());
        return out;
    }

    public boolean seedsReady() {
        return seedsReady;
    }

    private void refreshSeedsReady() {
        seedsReady = computeSeedsReady();
    }

    private boolean computeSeedsReady() {
        // READY with no required seeds counts as ready. Otherwise every seed needs the combined
        // amount from both pools to reach its requirement. Example: need 4 with 3 stored gives
        // false.
        if (solution.status != CycleSolver.CraftStatus.READY) return false;
        for (var e : solution.requiredSeeds.entrySet()) {
            String seedId = e.getKey();
            long need = e.getValue().amount();
            long have = seeds.getPrimaryStored().getOrDefault(seedId, 0L) + seeds.getSecondaryStored().getOrDefault(seedId, 0L);
            if (have < need) return false;
        }
        return true;
    }

    /**
     * 从 ME 补注种子; 返回补充总量, >0 时已 setChanged。
     */
    public long replenishSeedsFromNetwork() {
        // Only for a READY solution with the node online and a grid. For each seed it extracts
        // just the shortfall. Example: need 10 with 4 held asks for 6. If ME gives 5, the pools
        // hold 9 and seedsReady stays false.
        if (solution.status != CycleSolver.CraftStatus.READY) return 0L;
        if (!getMainNode().isOnline()) return 0L;
        IGrid grid = getMainNode().getGrid();
        if (grid == null) return 0L;
        MEStorage storage = grid.getStorageService().getInventory();
        long total = 0;
        for (var e : solution.requiredSeeds.entrySet()) {
            String seedId = e.getKey();
            GenericStack seedStack = e.getValue();
            AEKey requiredKey = seedStack.what();
            long have = seeds.getPrimaryStored().getOrDefault(seedId, 0L) + seeds.getSecondaryStored().getOrDefault(seedId, 0L);
            long need = seedStack.amount() - have;
            if (need <= 0) continue;
            long extracted = storage.extract(requiredKey, need, Actionable.MODULATE, actionSource);
            if (extracted <= 0) continue;
            insertSeed(seedId, requiredKey, extracted);
            total += extracted;
        }
        if (total > 0) {
            refreshSeedsReady();
            setChanged();
            // 种子储量变化可能改变范式是否可见, 通知网络刷新
            ICraftingProvider.requestUpdate(getMainNode());
            VallaRia.LOGGER.info("[VallaRia][proxy] 种子补充入池 total={} seedsReady={}", total, seedsReady);
        }
        return total;
    }

    /**
     * 把种子放入对应池（物品入主池, 其余入副池）; 首次入池时记录原始 key 到 seedKeyById 供持久化还原。
     */
    private void insertSeed(String seedId, AEKey key, long amount) {
        // The first key recorded for an id is kept. Entries are added with putIfAbsent and never
        // removed in this class.
        seedKeyById.putIfAbsent(seedId, key);
        if (key.getType().equals(AEKeyType.items())) {
            seeds.insertPrimary(seedId, amount, false);
        } else {
            seeds.insertSecondary(seedId, amount, false);
        }
    }

    // ---- ICraftingProvider: 范式供给 ----

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        // Returns an empty list unless the solution is READY and seeds are stocked, and it clears
        // lastExposedPatterns so pushPattern sees nothing offered.
        if (solution.status != CycleSolver.CraftStatus.READY || !seedsReady) {
            lastExposedPatterns = List.of();
            return lastExposedPatterns;
        }
        List<GenericStack> extras = VallaRiaConfig.extraCosts();
        // The cache is reused only when it is non-empty, the extras are equal by value, and
        // lastExposedPatterns is still the same list object. Any other case rebuilds it.
        if (!cachedExposed.isEmpty() && extras.equals(cachedExtrasSnapshot) && lastExposedPatterns == cachedExposed) {
            return cachedExposed;
        }
        cachedExtrasSnapshot = extras;
        cachedExposed = buildExposedPatterns(extras);
        lastExposedPatterns = cachedExposed;
        return cachedExposed;
    }

    /**
     * 每个求解范式的输入追加额外成本; 优先编码为 AE2 处理样板, 失败则退回 RecursivePatternDetails。
     */
    private List<IPatternDetails> buildExposedPatterns(List<GenericStack> extras) {
        // Extras are appended to every step's inputs, unlike the net totals where they count once.
        // Example: inputs {A:2} with extras {E:5} give {A:2, E:5}.
        if (solution.patterns.isEmpty()) return List.of();
        List<IPatternDetails> exposed = new ArrayList<>(solution.patterns.size());
        for (RecursivePatternDetails step : solution.patterns) {
            List<GenericStack> inputs = new ArrayList<>(step.data().inputs().size() + extras.size());
            inputs.addAll(step.data().inputs());
            inputs.addAll(extras);
            List<GenericStack> outputs = step.data().outputs();
            IPatternDetails details = tryEncodeProcessingPattern(inputs, outputs);
            // If AE2 cannot encode the pattern, the step is offered as a RecursivePatternDetails
            // built from the same inputs and outputs.
            if (details == null) {
                details = RecursivePatternDetails.of(RecursivePatternData.netOf(inputs, outputs));
            }
            exposed.add(details);
        }
        return List.copyOf(exposed);
    }

    private static IPatternDetails tryEncodeProcessingPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        // Round-trips through an encoded item with a null level. A null or empty item, or any
        // throwable, yields null so the caller falls back.
        try {
            ItemStack encoded = PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
            if (encoded == null || encoded.isEmpty()) return null;
            return PatternDetailsHelper.decodePattern(encoded, null);
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia] encodeProcessingPattern failed, fallback RecursivePatternDetails", t);
            return null;
        }
    }

    @Override
    public int getPatternPriority() {
        return 0;
    }

    // ---- 能量 ----

    /**
     * 是否因电力不足而等待。
     */
    public boolean isPowerWaiting() {
        // 种子未备时不进电力等待
        if (solution.status != CycleSolver.CraftStatus.READY || !seedsReady) return false;
        return waitingForPower || !canAffordCraftCost();
    }

    /**
     * 模拟判断能否支付一次合成的电力。
     */
    private boolean canAffordCraftCost() {
        try {
            return canAffordCraftCostInternal();
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] canAffordCraftCost failed", t);
            return false;
        }
    }

    private boolean canAffordCraftCostInternal() {
        double craftAe = VallaRiaConfig.craftPowerAe();
        int craftFe = VallaRiaConfig.craftPowerFe();
        // FE is tried first through AppFlux on the grid and then through this entity's own energy
        // storage. When the AE cost is 0 or less, failing FE means the craft cannot be paid.
        if (VallaRiaConfig.allowMeNetworkFe() && craftFe > 0) {
            IGrid grid = getMainNode().getGrid();
            if (grid != null && AppFluxCompat.isAppFluxLoaded()) {
                long got = AppFluxCompat.extractEnergy(grid, actionSource, craftFe, true);
                if (got >= craftFe) return true;
            }
            IEnergyStorage fe = getEnergyStorage(null);
            if (fe != null && fe.getEnergyStored() >= craftFe) return true;
            if (craftAe <= 0) return false; // 仅 FE 计费
        }
        if (craftAe <= 0) return true;

        // Each AE source is checked alone: the internal buffer, then the grid at unit and config
        // multipliers, then the grid's stored power. The 1.0E-6 slack absorbs rounding, so
        // 99.9999995 still covers a cost of 100.
        double localAe = extractAEPower(craftAe, Actionable.SIMULATE, PowerMultiplier.ONE);
        if (localAe + 1.0E-6 >= craftAe) return true;
        IGrid grid = getMainNode().getGrid();
        if (grid == null) return false;

        IEnergyService energy = grid.getEnergyService();
        if (energy.extractAEPower(craftAe, Actionable.SIMULATE, PowerMultiplier.ONE) + 1.0E-6 >= craftAe) return true;
        if (energy.extractAEPower(craftAe, Actionable.SIMULATE, PowerMultiplier.CONFIG) + 1.0E-6 >= craftAe) return true;
        return energy.isNetworkPowered() && energy.getStoredPower() >= craftAe;
    }

    public boolean isBusy() {
        // Busy whenever the crafter is not ready, unlike isPowerWaiting, which reports false in
        // that case.
        if (solution.status != CycleSolver.CraftStatus.READY || !seedsReady) return true;
        return waitingForPower || !canAffordCraftCost();
    }

    // ---- ICraftingProvider ----

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        // RecursivePatternDetails that are not net are refused. The crafter must also be READY
        // with seeds stocked.
        if (patternDetails instanceof RecursivePatternDetails net && !net.isNet()) return false;
        if (!(seedsReady && solution.status == CycleSolver.CraftStatus.READY)) return false;
        // The pattern must equal one last offered, or one rebuilt now when nothing was offered, or
        // one of the solution's own patterns.
        List<IPatternDetails> exposed = lastExposedPatterns.isEmpty() ? getAvailablePatterns() : lastExposedPatterns;
        boolean known = false;
        for (IPatternDetails pd : exposed) {
            if (pd.equals(patternDetails)) {
                known = true;
                break;
            }
        }
        if (!known) {
            for (RecursivePatternDetails d : solution.patterns) {
                if (d.equals(patternDetails)) {
                    known = true;
                    break;
                }
            }
        }
        if (!known) return false;
        // A craft whose power cannot be paid is still accepted. Example: with an AE cost of 50, FE
        // off, and two unpaid crafts, pendingPowerAe reaches 100.
        if (!tryPayCraftCost()) {
            // 电力不足时仍接单, 记入待付电量, 付清后才交付产物
            double ae = VallaRiaConfig.craftPowerAe();
            int fe = VallaRiaConfig.craftPowerFe();
            if (ae > 0) pendingPowerAe += ae;
            if (VallaRiaConfig.allowMeNetworkFe() && fe > 0) pendingPowerFe += fe;
            waitingForPower = true;
            VallaRia.LOGGER.debug("[VallaRia][proxy] 能量不足，挂起等待 craftAe={} craftFe={}", ae, fe);
        }
        // Outputs are queued whether or not power was paid. serverTick delivers them only once
        // waitingForPower is clear.
        for (GenericStack out : patternDetails.getOutputs()) {
            pendingOutputs.merge(out.what(), out.amount(), Long::sum);
        }
        setChanged();
        return true;
    }

    /**
     * 每 tick 支付待付 FE/AE; 付清后恢复交付。
     */
    private void tickPowerWaiting() {
        if (!waitingForPower) return;
        boolean allowFe = VallaRiaConfig.allowMeNetworkFe();
        int craftFe = VallaRiaConfig.craftPowerFe();
        double craftAe = VallaRiaConfig.craftPowerAe();
        // A zero cost, or FE being disallowed, wipes that currency's debt, so a config change
        // cannot leave the crafter stuck waiting.
        if (craftAe <= 0) pendingPowerAe = 0;
        if (craftFe <= 0 || !allowFe) pendingPowerFe = 0;

        try {
            if (pendingPowerFe > 0 && allowFe && craftFe > 0) {
                IGrid grid = getMainNode().getGrid();
                if (grid != null && AppFluxCompat.isAppFluxLoaded()) {
                    // AppFlux is tried first and then the own FE storage. Paying FE in full
                    // cancels the AE debt.
                    long sim = AppFluxCompat.extractEnergy(grid, actionSource, pendingPowerFe, true);
                    if (sim > 0) {
                        long got = AppFluxCompat.extractEnergy(grid, actionSource, pendingPowerFe, false);
                        pendingPowerFe = Math.max(0, pendingPowerFe - got);
                    }
                }
                if (pendingPowerFe > 0) {
                    IEnergyStorage fe = getEnergyStorage(null);
                    if (fe != null && fe.canExtract()) {
                        // extractEnergy takes an int, so a larger long debt is capped at
                        // Integer.MAX_VALUE each tick.
                        int cap = (int) Math.min(Integer.MAX_VALUE, pendingPowerFe);
                        int got = fe.extractEnergy(cap, false);
                        pendingPowerFe = Math.max(0, pendingPowerFe - got);
                    }
                }
                if (pendingPowerFe <= 0) pendingPowerAe = 0; // FE 已付清, 不再重复扣 AE
            }
            if (pendingPowerAe > 0 && craftAe > 0) {
                // AE is drawn from the internal buffer, then the grid at the unit multiplier, then
                // the config multiplier. Example: 100 owed, 30 from the buffer and 70 from the
                // grid leaves 0.
                double got = extractAEPower(pendingPowerAe, Actionable.MODULATE, PowerMultiplier.ONE);
                pendingPowerAe = Math.max(0, pendingPowerAe - got);
                if (pendingPowerAe > 0) {
                    IGrid grid = getMainNode().getGrid();
                    if (grid != null) {
                        var energy = grid.getEnergyService();
                        double got2 = energy.extractAEPower(pendingPowerAe, Actionable.MODULATE, PowerMultiplier.ONE);
                        pendingPowerAe = Math.max(0, pendingPowerAe - got2);
                        if (pendingPowerAe > 0) {
                            double got3 = energy.extractAEPower(pendingPowerAe, Actionable.MODULATE, PowerMultiplier.CONFIG);
                            pendingPowerAe = Math.max(0, pendingPowerAe - got3);
                        }
                    }
                }
                if (pendingPowerAe <= 0) pendingPowerFe = 0; // AE 已付清, 不再等待 FE
            }
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] tickPowerWaiting failed", t);
        }

        // Once both debts are zero, the flag is cleared and menus are refreshed. Delivery then
        // resumes in the same tick.
        if (pendingPowerAe <= 0 && pendingPowerFe <= 0) {
            pendingPowerAe = 0;
            pendingPowerFe = 0;
            waitingForPower = false;
            setChanged();
            VallaRia.LOGGER.debug("[VallaRia][proxy] 能量已补齐，恢复交付");
            syncOpenMenus();
        }
    }

    /**
     * 支付一次合成的电力: 启用 FE 时先试 FE, 再按内部槽 → 网络的顺序支付 AE。
     */
    private boolean tryPayCraftCost() {
        try {
            return tryPayCraftCostInternal();
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][proxy] tryPayCraftCost failed", t);
            return false;
        }
    }

    private boolean tryPayCraftCostInternal() {
        double ae = VallaRiaConfig.craftPowerAe();
        int fe = VallaRiaConfig.craftPowerFe();

        // FE is all or nothing: the full FE cost comes from one source or not at all.
        if (VallaRiaConfig.allowMeNetworkFe() && fe > 0) {
            IGrid grid = getMainNode().getGrid();
            if (grid != null && AppFluxCompat.isAppFluxLoaded()) {
                long sim = AppFluxCompat.extractEnergy(grid, actionSource, fe, true);
                if (sim >= fe) {
                    AppFluxCompat.extractEnergy(grid, actionSource, fe, false);
                    return true;
                }
            }
            IEnergyStorage fs = getEnergyStorage(null);
            if (fs != null && fs.canExtract() && fs.getEnergyStored() >= fe) {
                fs.extractEnergy(fe, false);
                return true;
            }
            if (ae <= 0) return false; // 仅 FE 计费
        }
        if (ae <= 0) return true;

        // a) 内部槽足够则全由内部槽支付
        // b) 否则差额由网络支付
        double simAe = extractAEPower(ae, Actionable.SIMULATE, PowerMultiplier.ONE);
        if (simAe + 1.0E-6 >= ae) {
            extractAEPower(ae, Actionable.MODULATE, PowerMultiplier.ONE);
            return true;
        }
        IGrid grid = getMainNode().getGrid();
        if (grid == null) return false;
        double shortfall = ae - simAe;
        var energy = grid.getEnergyService();
        double simGrid = energy.extractAEPower(shortfall, Actionable.SIMULATE, PowerMultiplier.ONE);
        boolean usedConfigMult = false;
        if (simGrid + 1.0E-6 < shortfall) {
            simGrid = energy.extractAEPower(shortfall, Actionable.SIMULATE, PowerMultiplier.CONFIG);
            usedConfigMult = true;
        }
        // Both simulations finish before any real extraction, so a failed payment draws no power.
        if (simGrid + 1.0E-6 < shortfall) return false;
        if (simAe > 0) extractAEPower(simAe, Actionable.MODULATE, PowerMultiplier.ONE);
        energy.extractAEPower(shortfall, Actionable.MODULATE, usedConfigMult ? PowerMultiplier.CONFIG : PowerMultiplier.ONE);
        return true;
    }

    @Override
    public void onReady() {
        try {
            // Errors from the parent's onReady are swallowed, so catalyst warm-up and the re-solve
            // still run.
            super.onReady();
        } catch (Throwable ignored) {
        }
        Level lv = this.level;
        if (lv != null && !lv.isClientSide) {
            // 在异步线程预热 catalyst 查表
            AsyncRunner.runAsync(() -> {
                try {
                    CatalystLookup.warmUp(lv);
                } catch (Throwable ignoredT) {
                    // 预热失败不影响运行
                }
            });
        }
        recomputeFromPatterns("onReady");
    }

    /**
     * 根据存档中的样板重新求解; 样板全空且已是空/无环状态时跳过。仅服务端。
     */
    private void recomputeFromPatterns(String why) {
        Level level = this.level;
        // Server only. It skips the re-solve when all slots are empty and the solution is already
        // EMPTY or NO_CYCLE, since re-solving would give the same state.
        if (level == null || level.isClientSide) return;
        boolean hasPatterns = false;
        for (ItemStack s : this.patterns) {
            if (s != null && !s.isEmpty()) {
                hasPatterns = true;
                break;
            }
        }
        if (!hasPatterns && this.solution != null
                && (this.solution.status == CycleSolver.CraftStatus.EMPTY
                || this.solution.status == CycleSolver.CraftStatus.NO_CYCLE)) {
            return;
        }
        VallaRia.LOGGER.debug("[VallaRia][proxy] recompute patterns why={}", why);
        onPatternsChanged();
    }

    public void serverTick() {
        if (level == null || level.isClientSide) return;
        // 加载后首次 tick 重新求解一次
        if (!recomputedThisLoad) {
            recomputedThisLoad = true;
            recomputeFromPatterns("serverTick");
        }
        // 拒绝提示到期清除
        if (lastReject != PatternReject.NONE && level.getGameTime() >= rejectExpireAt) {
            lastReject = PatternReject.NONE;
            rejectExpireAt = Long.MIN_VALUE;
            syncOpenMenus();
        }
        tickPowerWaiting();
        // Outputs stay queued while power is owed, so nothing is delivered unpaid.
        if (waitingForPower) return;
        if (pendingOutputs.isEmpty()) return;
        IGrid grid = getMainNode().getGrid();
        if (grid == null) return;
        MEStorage storage = grid.getStorageService().getInventory();
        long delivered = 0;
        var it = pendingOutputs.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            long want = entry.getValue();
            // A full insert removes the entry. A partial insert keeps the remainder and moves on,
            // so wanting 64 with 40 inserted leaves 24. A zero insert ends this tick's flush.
            long inserted = storage.insert(entry.getKey(), want, Actionable.MODULATE, actionSource);
            if (inserted >= want) {
                it.remove();
                delivered += inserted;
            } else if (inserted > 0) {
                entry.setValue(want - inserted);
                delivered += inserted;
            } else {
                // ME 侧满,剩余留后续 tick
                break;
            }
        }
        if (delivered > 0) {
            setChanged();
            VallaRia.LOGGER.debug("[VallaRia][proxy] 待交付产物冲刷 delivered={} remaining={}", delivered, pendingOutputs.size());
        }
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // Writes one compound per slot, with an empty compound for an empty slot, so that slot
        // indexes line up on load.
        ListTag patternList = new ListTag();
        for (ItemStack p : patterns) {
            CompoundTag e = new CompoundTag();
            if (!p.isEmpty()) e.put("stack", p.save(registries));
            patternList.add(e);
        }
        data.put(NBT_PATTERNS, patternList);
        data.put(NBT_SEED_ITEMS, serializeTorlaNor(seeds.getPrimaryStored(), registries));
        data.put(NBT_SEED_FLUIDS, serializeTorlaNor(seeds.getSecondaryStored(), registries));
        data.put(NBT_PENDING, serializePendingOutputs(registries));
    }

    // 旧存档迁移: 递归样板物品若能还原源样板则换回源样板, 否则原样保留。
    private static ItemStack migratePatternStack(ItemStack stored) {
        // Stacks that are already accepted are kept. Only ghost or recursive pattern items are
        // converted, and only when their restored source is itself an accepted pattern. Everything
        // else is kept as stored.
        if (PatternIntake.isAcceptedPattern(stored)) return stored; // 已是可接受的样板
        boolean recursive = RegistrationHolder.isRuntimeGhost(stored)
                || stored.getItem() == RegistrationHolder.RECURSIVE_PATTERN_ITEM.get();
        if (!recursive) return stored;
        RecursivePatternData d = PatternDataAccess.get(stored);
        if (d == null || !d.canRestoreSource()) return stored;
        ItemStack source = d.source();
        if (!PatternIntake.isAcceptedPattern(source)) return stored;
        return source.copy();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        // Clears every slot and cache first, so slots missing from the tag come back empty.
        super.loadTag(data, registries);
        // 范式与种子独立还原; 范式存 ItemStack, 种子存 (key, amount)。
        for (int i = 0; i < patternSlotCount; i++) {
            patterns[i] = ItemStack.EMPTY;
            patternDecoded[i] = null;
        }
        ListTag patternList = data.getList(NBT_PATTERNS, Tag.TAG_COMPOUND);
        for (int i = 0; i < patternList.size() && i < patternSlotCount; i++) {
            CompoundTag e = patternList.getCompound(i);
            if (e.contains("stack", Tag.TAG_COMPOUND)) {
                ItemStack s = ItemStack.parse(registries, e.getCompound("stack")).orElse(ItemStack.EMPTY);
                if (!s.isEmpty()) patterns[i] = migratePatternStack(s);
            }
        }
        // 清空种子池后重建
        for (String seedId : new ArrayList<>(seeds.getPrimaryStored().keySet())) {
            seeds.extractPrimary(seedId, Long.MAX_VALUE, false);
        }
        for (String seedId : new ArrayList<>(seeds.getSecondaryStored().keySet())) {
            seeds.extractSecondary(seedId, Long.MAX_VALUE, false);
        }
        // Seed ids are rebuilt from the saved keys through KeyStrings.encodeKey, so the saved id
        // strings are not needed.
        deserializeTorlaNor(data.getList(NBT_SEED_ITEMS, Tag.TAG_COMPOUND), true, registries);
        deserializeTorlaNor(data.getList(NBT_SEED_FLUIDS, Tag.TAG_COMPOUND), false, registries);
        // Replaces the queued outputs entirely, then re-solves with the restored patterns.
        deserializePendingOutputs(data.getList(NBT_PENDING, Tag.TAG_COMPOUND), registries);
        onPatternsChanged();
    }

    /**
     * 破坏掉落用的方块实体数据: 仅含方块实体类型 id 与范式槽位。
     */
    private CompoundTag writeDropTag(HolderLookup.Provider registries) {
        // Uses the same per-slot layout as saveAdditional under the same key. Seeds and queued
        // outputs are not included.
        CompoundTag drop = new CompoundTag();
        ResourceLocation beType = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(getType());
        if (beType != null) drop.putString("id", beType.toString());
        ListTag patternList = new ListTag();
        for (ItemStack p : patterns) {
            CompoundTag e = new CompoundTag();
            if (!p.isEmpty()) e.put("stack", p.save(registries));
            patternList.add(e);
        }
        drop.put(NBT_PATTERNS, patternList);
        return drop;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        // The drop tag is attached only when a level exists, since the registries come from it.
        super.collectImplicitComponents(components);
        Level level = getLevel();
        if (level != null) {
            components.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(writeDropTag(level.registryAccess())));
        }
    }

    private ListTag serializeTorlaNor(Map<String, Long> stored, HolderLookup.Provider registries) {
        // Seeds with no recorded key are left out, because without the AEKey they cannot be
        // restored.
        ListTag out = new ListTag();
        for (var e : stored.entrySet()) {
            AEKey key = seedKeyById.get(e.getKey());
            if (key == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.put("key", key.toTagGeneric(registries));
            entry.putLong("amount", e.getValue());
            out.add(entry);
        }
        return out;
    }

    private void deserializeTorlaNor(ListTag list, boolean primary, HolderLookup.Provider registries) {
        // Entries whose key cannot be read are skipped. Each amount goes into the pool chosen by
        // the primary flag.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            AEKey key = AEKey.fromTagGeneric(registries, entry.getCompound("key"));
            if (key == null) continue;
            String seedId = KeyStrings.encodeKey(key);
            seedKeyById.putIfAbsent(seedId, key);
            long amount = entry.getLong("amount");
            if (primary) {
                seeds.insertPrimary(seedId, amount, false);
            } else {
                seeds.insertSecondary(seedId, amount, false);
            }
        }
    }

    /**
     * 待交付产物持久化, 重载后继续交付。
     */
    private ListTag serializePendingOutputs(HolderLookup.Provider registries) {
        // Null keys, null amounts and amounts of zero or less are not written.
        ListTag out = new ListTag();
        for (var e : pendingOutputs.entrySet()) {
            if (e.getKey() == null || e.getValue() == null || e.getValue() <= 0) continue;
            CompoundTag entry = new CompoundTag();
            entry.put("key", e.getKey().toTagGeneric(registries));
            entry.putLong("amount", e.getValue());
            out.add(entry);
        }
        return out;
    }

    private void deserializePendingOutputs(ListTag list, HolderLookup.Provider registries) {
        // Clears the queue first. Duplicate saved keys are summed.
        pendingOutputs.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            AEKey key = AEKey.fromTagGeneric(registries, entry.getCompound("key"));
            long amount = entry.getLong("amount");
            if (key != null && amount > 0) {
                pendingOutputs.merge(key, amount, Long::sum);
            }
        }
    }

    // ---- Menu ----

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new RecursiveProxyCrafterMenu(id, inv, this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.vallaria.recursive_proxy_crafter");
    }

    @Override
    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buf) {
        // The slot count is written before the menu snapshot, so the client must read them in that
        // order.
        buf.writeVarInt(patternSlotCount);
        if (menu instanceof RecursiveProxyCrafterMenu proxyMenu) {
            proxyMenu.writeSnapshot(buf);
        }
    }

    @Override
    public InternalInventory getInternalInventory() {
        // No item inventory is exposed. Patterns live only in the patterns array.
        return InternalInventory.empty();
    }

    @Override
    protected Item getItemFromBlockEntity() {
        return getBlockState().getBlock().asItem();
    }

    /**
     * 拒因码
     */
    public enum PatternReject {
        /**
         * NONE means no reject, and it is the default for unknown ordinals.
         */
        NONE,
        /**
         * 不是可接受的样板
         */
        NOT_PATTERN,
        /**
         * 输入输出无效
         */
        INVALID_IO,
        /**
         * 与已存范式形成多个环
         */
        MULTIPLE_CYCLES,
        /**
         * 求解结果已锁环
         */
        CYCLE_LOCKED;

        /**
         * 枚举序号。
         */
        public int ordinalSafe() {
            // Returns the declaration-order index, which fromOrdinal maps back.
            return ordinal();
        }

        public static PatternReject fromOrdinal(int o) {
            // Out-of-range values map to NONE. With the five constants, 7 or -1 gives NONE.
            PatternReject[] v = PatternReject.values();
            return (o >= 0 && o < v.length) ? v[o] : NONE;
        }
    }
}
