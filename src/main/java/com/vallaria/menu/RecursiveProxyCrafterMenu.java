/*
 * Backs the pattern-crafter screen on both sides. On the server, a Container adapter forwards slot
 * reads and writes straight to the block entity, and a status snapshot (craft status, seed
 * entries, net inputs and outputs, reject ordinal, power flag) is copied from it. On the client,
 * the constructor reads a slot count, the same snapshot and a block position from the open buffer,
 * and builds stub slots. Each broadcastChanges re-copies the snapshot and sends a payload only
 * when a field differs. Slot indices are pattern slots [0, slotCount), then 27 inventory slots,
 * then 9 hotbar slots, and quickMoveStack depends on that order.
 */
package com.vallaria.menu;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.vallaria.VallaRia;
import com.vallaria.Registration;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.net.RecursiveProxySnapshotPayload;
import com.vallaria.recursive.CycleSolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 递归结构代理合成器的容器 —— 每槽存 1 个 Pattern ItemStack（由 BE 保存）。
 * <p>
 * 字段编辑职责：
 * <ul>
 *   <li>每格 1 个 Pattern ItemStack</li>
 *   <li>玩家左键空槽光标持有 Pattern → setItem 落盘（mayPlace 已校验）</li>
 *   <li>玩家左键非空槽光标空 → removeItem 取走</li>
 *   <li>shift-click → quickMoveStack</li>
 *   <li>{@link #clickMenuButton(Player, int)}：id=1 → 「从网络补充种子」按钮</li>
 * </ul>
 * <p>
 * 服务端在 broadcastChanges 时拍照的 status + seedEntries 通过 {@link RecursiveProxySnapshotPayload}
 * 推到客户端，{@link #applyClientSnapshot} 解析后驱动 GUI 渲染。
 */
public class RecursiveProxyCrafterMenu extends AbstractContainerMenu {

    /** 「从网络补充种子」按钮。由 {@link com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity#replenishSeedsFromNetwork()} 处理。 */
    public static final int REPLENISH_BUTTON_ID = 1;

    // ===== 关键布局常量（多列布局） =====
    /** GUI 总高度（页顶到背包标签末）。 */
    public static final int GUI_HEIGHT = 256;
    /** pattern 槽网格起点 X（mc 标准）*/
    public static final int PATTERN_X = 8;
    /** 多列布局：pattern 槽实际 Y 是 PATTERN_Y。 */
    public static final int PATTERN_Y = 34;
    /** 列标题文本 Y（在 PATTERN_Y 上方）。 */
    public static final int PATTERN_LABEL_Y = PATTERN_Y - 10;
    /** 列宽（含列间距）。 */
    public static final int COL_WIDTH = 60;
    /** 背包标题与首行 Y —— 固定（避免随 GUI 高度滑动）。 */
    public static final int INV_Y = 174;
    /** 背包底 / 快捷栏 Y。 */
    public static final int HOTBAR_Y = 232;

    /** 背包列数。 */
    public static final int INV_COLS = 9;

    /**
     * GUI 总宽度：取布局宽度，至少 230。
     */
    public static int guiWidth(GuiLayout layout) {
        // Worked number: a 1-column layout from GuiLayout.of is 8+18=26, +10=36, +66=102, +66=168,
        // +68=236 wide, which is already above the 230 floor.
        return Math.max(layout.width(), 230); // 至少背包 9 列
    }

    /** 背包第 index 列的槽 x 坐标（col 参数不参与计算）。 */
    public static int inventorySlotX(int col, int index) {
        // For index 0..8 this gives x = 8, 26, ... 152, a plain 18-pixel step from x=8.
        int invColStep = 18;
        int invStartX = 8;
        return invStartX + index * invColStep;
    }

    /**
     * 多列布局：产物 / 原料 / 种子列起点 X。
     * 产物列 = pattern 网格末端 (8 + cols*18) + 10；之后每列 = 前一列 + 60(宽) + 6(间距)。
     * 总宽 = 种子列 + 60 + 8。
     */
    public record GuiLayout(int slotCount, int cols, int rows, int colOutX, int colInX, int colSeedX, int width) {
        public static GuiLayout of(int patternCount) {
            // The pattern count is clamped to [1, MAX_PATTERN_SLOTS], so zero or negative counts
            // still produce one slot.
            int c = Math.max(1, Math.min(RecursiveProxyCrafterBlockEntity.MAX_PATTERN_SLOTS, patternCount));
            // Counts 1-4 use one row of c columns, 5, 6 and 9 use 3 columns, and 7, 8 and anything
            // above 9 use 4 columns. For example, 8 gives 4x2, 9 gives 3x3 and 10 gives 4 columns
            // by 3 rows.
            int cols = c <= 4 ? Math.max(1, c) : (c <= 9 ? 3 : 4);
            if (c == 7 || c == 8) cols = 4;
            // Ceiling division: 5 slots in 3 columns gives (5+2)/3 = 2 rows.
            int rows = (c + cols - 1) / cols;
            int col1End = PATTERN_X + cols * 18;
            int listboxPadX = 10;
            int colGap = 6;
            int colOutX = col1End + listboxPadX;
            int colInX = colOutX + COL_WIDTH + colGap;
            int colSeedX = colInX + COL_WIDTH + colGap;
            // Worked number for 3 columns: col1End=62, colOutX=72, colInX=138, colSeedX=204 and
            // width=272.
            int guiW = colSeedX + COL_WIDTH + 8;
            return new GuiLayout(c, cols, rows, colOutX, colInX, colSeedX, guiW);
        }
    }

    /** 种子条目：需求量与现有量。 */
    public record SeedEntry(AEKey key, long required, long have) {
        /**
         * A zero requirement counts as satisfied whatever the stock.
         */
        public boolean satisfied() { return have >= required; }
    }

    /** 原料 / 产物列表条目。 */
    public record IoEntry(AEKey key, long amount) {}

    /**
     * 把 BE 暴露成 vanilla {@link Container}，让 {@link net.minecraft.world.inventory.Slot} 能原生走
     * 「左键放入光标 / 取走」模式。
     */
    private static final class PatternContainer implements Container {
        /**
         * The container keeps no storage of its own; every read and write goes to the block
         * entity, so slot state always mirrors it.
         */
        private final RecursiveProxyCrafterBlockEntity be;

        PatternContainer(RecursiveProxyCrafterBlockEntity be) {
            this.be = be;
        }

        @Override
        public int getContainerSize() {
            return be.patternSlotCount();
        }

        @Override
        public boolean isEmpty() {
            for (int i = 0; i < getContainerSize(); i++) {
                if (!be.patternAt(i).isEmpty()) return false;
            }
            return true;
        }

        @Override
        public ItemStack getItem(int index) {
            ItemStack s = be.patternAt(index);
            // Callers get a copy, so editing the returned stack does not change the block entity's
            // pattern; only setItem and removeItem do.
            return s.isEmpty() ? ItemStack.EMPTY : s.copy();
        }

        @Override
        public ItemStack removeItem(int index, int amount) {
            ItemStack current = be.patternAt(index);
            // The amount argument is ignored: a pattern slot holds one item, so any removal takes
            // the whole stack.
            if (current.isEmpty()) return ItemStack.EMPTY;
            ItemStack out = current.copy();
            be.removePattern(index);
            return out;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            // 槽位无数量概念，直接走 removeItem 全取
            return removeItem(index, Integer.MAX_VALUE);
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            // Vanilla slot code clears a slot by setting an empty stack, which maps to
            // removePattern here.
            if (stack.isEmpty()) {
                be.removePattern(index);
            } else {
                // When setPattern returns false the stack is not stored, yet the block entity is
                // still marked changed.
                if (!be.setPattern(index, stack)) {
                    // 写入被拒绝：仍标记变更并记录
                    setChanged();
                    VallaRia.LOGGER.debug("[VallaRia][menu] 槽位写入被拒绝 slot={}", index);
                }
            }
        }

        @Override
        public void setChanged() {
            be.setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // Distance and block checks are done by the menu's own stillValid through the level
            // access.
            return true; // 走 access 路径验 anyway
        }

        @Override
        public void clearContent() {
            // Removes each pattern slot one at a time through the block entity.
            for (int i = 0; i < getContainerSize(); i++) be.removePattern(i);
        }
    }

    /** pattern 槽：由 BE 校验可放入的 pattern，堆叠上限 1。 */
    private static final class PatternSlot extends Slot {
        private final RecursiveProxyCrafterBlockEntity be;

        PatternSlot(Container container, RecursiveProxyCrafterBlockEntity be, int index, int x, int y) {
            super(container, index, x, y);
            this.be = be;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The slot index is passed through so the block entity can accept or refuse per slot.
            return be.mayPlacePattern(this.index, stack);
        }

        @Override
        public int getMaxStackSize() {
            // This caps moveItemStackTo and cursor placement at one item per pattern slot.
            return 1;
        }
    }

    /**
     * Bound to the block's level and position on the server. On the client it is
     * ContainerLevelAccess.NULL, so every evaluate returns its default value.
     */
    private final ContainerLevelAccess access;

    // server 路径用：保存原生 BE；客户端构造时为 null
    private final RecursiveProxyCrafterBlockEntity serverBe;

    // server 路径用：用于 broadcastChanges 时往目标玩家发 snapshot payload
    private final ServerPlayer serverPlayer;

    // 布局缓存（构造时定型）
    private final GuiLayout layout;

    public GuiLayout layout() { return layout; }

    /** 当前 Menu 是否绑定到指定 BE。 */
    public boolean belongsTo(RecursiveProxyCrafterBlockEntity candidate) {
        // Identity comparison. On the client serverBe is null, so no non-null candidate ever
        // matches.
        return this.serverBe == candidate;
    }

    // ===== Client sync state =====
    private CycleSolver.CraftStatus status = CycleSolver.CraftStatus.EMPTY;
    /**
     * On the server these fields also act as the last sent snapshot that broadcastChanges compares
     * against.
     */
    private boolean seedsReady = false;
    private List<SeedEntry> seedEntries = List.of();
    /** 净输入（原料）。 */
    private List<IoEntry> netInputs = List.of();
    /** 净输出（产物）。 */
    private List<IoEntry> netOutputs = List.of();
    /** 最近一次拒绝原因（BE lastReject 的 ordinal）。 */
    private int rejectOrdinal = 0;
    /** 等电力中（BE isPowerWaiting）。 */
    private boolean powerWaiting = false;
    public int rejectOrdinal() { return rejectOrdinal; }
    public boolean powerWaiting() { return powerWaiting; }

    /** Server 端 ctor（BE MenuProvider）。 */
    public RecursiveProxyCrafterMenu(int containerId, Inventory inv, RecursiveProxyCrafterBlockEntity be) {
        super(Registration.RECURSIVE_PROXY_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(be.getLevel(), be.getBlockPos());
        this.serverBe = be;
        // If the inventory's player is not a ServerPlayer, serverPlayer stays null and no snapshot
        // packets are ever sent.
        this.serverPlayer = inv.player instanceof ServerPlayer sp ? sp : null;
        this.layout = GuiLayout.of(be.patternSlotCount());

        // addSlots reads the layout, so the layout must be assigned first.
        addSlots(be, inv);

        // server 端首帧填充一次（让 server 自身也一致）
        refreshSnapshotFromBe();
    }

    /** Client 端 ctor（IContainerFactory）：从 buf 读 slot 数量 + 状态快照。
     * 用占位 SimpleContainer 让 vanilla Container API 不空指针。
     */
    public RecursiveProxyCrafterMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(Registration.RECURSIVE_PROXY_MENU.get(), containerId);
        this.access = ContainerLevelAccess.NULL;
        this.serverBe = null;
        this.serverPlayer = null;

        // BlockPos 不参与布局，只读 slotCount + snapshot
        int dynamicSlotCount = buf.readVarInt();
        // GuiLayout.of clamps the received count the same way it clamps on the server.
        this.layout = GuiLayout.of(dynamicSlotCount);

        // A null block entity selects the stub-slot branch.
        addSlots(null, inv);
        // Read order is slot count, snapshot, then block position; it must match whatever wrote
        // the open buffer.
        readSnapshot(buf);
        buf.readBlockPos(); // 占位读，消化 buf
    }

    private void addSlots(RecursiveProxyCrafterBlockEntity be, Inventory inv) {
        // pattern 槽：按 layout 的行列铺网格
        int slotCount = layout.slotCount();
        int cols = layout.cols();
        int rows = layout.rows();
        if (be != null) {
            // Server 路径：用 PatternContainer 转发到 BE 原生方法，Slot 走原生 mayPlace
            PatternContainer patternContainer = new PatternContainer(be);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Slots are numbered row by row. The break ends a partial last row: with 5
                    // slots in 3 columns, row 1 stops after indices 3 and 4.
                    int i = row * cols + col;
                    if (i >= slotCount) break;
                    addSlot(new PatternSlot(patternContainer, be, i,
                            PATTERN_X + col * 18, PATTERN_Y + row * 18));
                }
            }
        } else {
            // Client 占位：SimpleContainer 让 vanilla API 不空指针
            SimpleContainer patternStub = new SimpleContainer(slotCount);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int i = row * cols + col;
                    if (i >= slotCount) break;
                    addSlot(new Slot(patternStub, i, PATTERN_X + col * 18, PATTERN_Y + row * 18));
                }
            }
        }

        // 背包 3 行 × 9 列（按 INV_COLS 固定铺，不随 cols 走）
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < INV_COLS; ++col) {
                // Inventory indices 9..35 are the main inventory; the hotbar (0..8) is added after
                // them, at the end of the menu.
                addSlot(new Slot(inv, col + row * INV_COLS + INV_COLS, inventorySlotX(0, col), INV_Y + row * 18));
            }
        }
        // 快捷栏
        for (int col = 0; col < INV_COLS; ++col) {
            addSlot(new Slot(inv, col, inventorySlotX(0, col), HOTBAR_Y));
        }
    }

    /** 从 BE 拷贝快照（仅服务端）。 */
    private void refreshSnapshotFromBe() {
        // Only the server instance has a block entity; client state changes only through
        // readSnapshot or applyClientSnapshot.
        if (serverBe == null) return;
        this.status = serverBe.solution().status;
        this.seedsReady = serverBe.seedsReady();
        // 需求与现有量都为空时保留旧列表，否则按需求重建
        Map<String, Long> have = serverBe.seedAmounts();
        Map<String, GenericStack> required = serverBe.requiredSeeds();
        // The list is skipped only when both the required map and the current list are empty,
        // where a rebuild would give the same empty list. A required map that drops to empty still
        // clears old entries.
        if (!required.isEmpty() || !seedEntries.isEmpty()) {
            List<SeedEntry> snapshot = new ArrayList<>(required.size());
            for (var entry : required.entrySet()) {
                var st = entry.getValue();
                // Stock is looked up by the same string key as the requirement. A missing key
                // counts as 0, so that entry is unsatisfied unless its requirement is 0 or less.
                snapshot.add(new SeedEntry(st.what(), st.amount(),
                        have.getOrDefault(entry.getKey(), 0L)));
            }
            // Immutable lists of records compare element by element, which is what the equals
            // checks in broadcastChanges rely on.
            this.seedEntries = List.copyOf(snapshot);
        }
        this.netInputs  = toIoEntries(serverBe.netInputs());
        this.netOutputs = toIoEntries(serverBe.netOutputs());
        this.rejectOrdinal = serverBe.lastReject().ordinal();
        this.powerWaiting = serverBe.isPowerWaiting();
    }

    /**
     * Converts each GenericStack to an IoEntry as-is, without filtering; filtering happens only
     * when reading.
     */
    private static List<IoEntry> toIoEntries(List<GenericStack> stacks) {
        List<IoEntry> out = new ArrayList<>(stacks.size());
        for (var g : stacks) out.add(new IoEntry(g.what(), g.amount()));
        return List.copyOf(out);
    }

    public void writeSnapshot(RegistryFriendlyByteBuf buf) {
        // Field order must match readSnapshot exactly: status, ready flag, seeds (key, required,
        // have), inputs, outputs, reject ordinal, power flag.
        buf.writeVarInt(status.ordinal());
        buf.writeBoolean(seedsReady);
        buf.writeVarInt(seedEntries.size());
        for (SeedEntry e : seedEntries) {
            AEKey.writeKey(buf, e.key());
            buf.writeVarLong(e.required());
            buf.writeVarLong(e.have());
        }
        writeIoList(buf, netInputs);
        writeIoList(buf, netOutputs);
        buf.writeVarInt(rejectOrdinal);
        buf.writeBoolean(powerWaiting);
    }

    private static void writeIoList(RegistryFriendlyByteBuf buf, List<IoEntry> list) {
        buf.writeVarInt(list.size());
        for (IoEntry e : list) {
            AEKey.writeKey(buf, e.key());
            buf.writeVarLong(e.amount());
        }
    }

    private void readSnapshot(RegistryFriendlyByteBuf buf) {
        int statusOrd = buf.readVarInt();
        var statuses = CycleSolver.CraftStatus.values();
        // An out-of-range ordinal falls back to EMPTY instead of throwing.
        this.status = statusOrd >= 0 && statusOrd < statuses.length ? statuses[statusOrd] : CycleSolver.CraftStatus.EMPTY;
        this.seedsReady = buf.readBoolean();
        int n = buf.readVarInt();
        List<SeedEntry> collected = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            AEKey key = AEKey.readKey(buf);
            long required = buf.readVarLong();
            long have = buf.readVarLong();
            // A null key drops the entry, but both longs have already been read, so the buffer
            // stays aligned for the next field.
            if (key != null) collected.add(new SeedEntry(key, required, have));
        }
        this.seedEntries = List.copyOf(collected);
        this.netInputs  = readIoList(buf);
        this.netOutputs = readIoList(buf);
        this.rejectOrdinal = buf.readVarInt();
        this.powerWaiting = buf.readBoolean();
    }

    private static List<IoEntry> readIoList(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<IoEntry> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            AEKey key = AEKey.readKey(buf);
            // The amount is always consumed before the filter below, so skipped entries do not
            // shift later reads.
            long amt = buf.readVarLong();
            // 兜底：amount≤0 的残条过滤掉，GUI 不喷 (qty≤0)
            if (key != null && amt > 0) out.add(new IoEntry(key, amt));
        }
        return List.copyOf(out);
    }

    public void applyClientSnapshot(int statusOrdinal, boolean seedsReady,
                                    List<SeedEntry> seeds,
                                    List<IoEntry> netInputs,
                                    List<IoEntry> netOutputs,
                                    int rejectOrdinal, boolean powerWaiting) {
        var statuses = CycleSolver.CraftStatus.values();
        // Same ordinal fallback as readSnapshot. The List.copyOf calls below throw on a null list
        // or null element.
        this.status = statusOrdinal >= 0 && statusOrdinal < statuses.length ? statuses[statusOrdinal] : CycleSolver.CraftStatus.EMPTY;
        this.seedsReady = seedsReady;
        this.seedEntries = List.copyOf(seeds);
        this.netInputs = List.copyOf(netInputs);
        this.netOutputs = List.copyOf(netOutputs);
        this.rejectOrdinal = rejectOrdinal;
        this.powerWaiting = powerWaiting;
    }

    public CycleSolver.CraftStatus status() { return status; }
    public boolean seedsReady() { return seedsReady; }
    public List<SeedEntry> seedEntries() { return seedEntries; }
    public List<IoEntry> netInputs()  { return netInputs; }
    public List<IoEntry> netOutputs() { return netOutputs; }

    /**
     * 强制刷新快照并向玩家发包（仅服务端、玩家在线时）。失败只记 debug 日志。
     */
    public void forceRefreshAndSync() {
        // This runs only on the server, with a connected player and a bound block entity;
        // otherwise it does nothing.
        if (serverPlayer == null || serverBe == null || serverPlayer.hasDisconnected()) return;
        try {
            // Unlike broadcastChanges, this sends the payload even when nothing changed.
            refreshSnapshotFromBe();
            serverPlayer.connection.send(new ClientboundCustomPayloadPacket(
                    new RecursiveProxySnapshotPayload(containerId, status.ordinal(), seedsReady, seedEntries, netInputs, netOutputs, rejectOrdinal, powerWaiting)));
        } catch (Throwable t) {
            VallaRia.LOGGER.debug("[VallaRia][menu] forceRefreshAndSync failed", t);
        }
    }

    // ===== Server tick: BE 字段拍照 → 有变化时打包 payload 发给 client =====
    @Override
    public void broadcastChanges() {
        // Skipped on the client and after the block entity is removed. The old references are kept
        // because refreshSnapshotFromBe replaces the fields.
        if (serverPlayer != null && serverBe != null && !serverBe.isRemoved()) {
            CycleSolver.CraftStatus oldStatus = status;
            boolean oldReady = seedsReady;
            List<SeedEntry> oldEntries = seedEntries;
            List<IoEntry> oldNetIn = netInputs;
            List<IoEntry> oldNetOut = netOutputs;
            int oldRejectOrdinal = rejectOrdinal;
            boolean oldPowerWaiting = powerWaiting;

            refreshSnapshotFromBe();

            // Example: a seed's stock rising from 3 to 4 makes its SeedEntry unequal, so a packet
            // is sent; an unchanged tick sends nothing.
            if (status != oldStatus
                    || seedsReady != oldReady
                    || !seedEntries.equals(oldEntries)
                    || !netInputs.equals(oldNetIn)
                    || !netOutputs.equals(oldNetOut)
                    || rejectOrdinal != oldRejectOrdinal
                    || powerWaiting != oldPowerWaiting) {
                serverPlayer.connection.send(new ClientboundCustomPayloadPacket(
                        new RecursiveProxySnapshotPayload(containerId, status.ordinal(), seedsReady, seedEntries, netInputs, netOutputs, rejectOrdinal, powerWaiting)));
            }
        }
        // Vanilla slot and data syncing must still run after the custom payload.
        super.broadcastChanges();
    }

    // ===== 客户端按钮点击 → 服务端跑 replenish =====
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == REPLENISH_BUTTON_ID) {
            // Returns null when the access is NULL, as on the client, and 0 when the block at the
            // position is no longer this block entity; both values are only logged.
            Long replenished = access.evaluate((level, pos) -> {
                if (level.getBlockEntity(pos) instanceof RecursiveProxyCrafterBlockEntity be) {
                    return be.replenishSeedsFromNetwork();
                }
                return 0L;
            }, null);
            VallaRia.LOGGER.info("[VallaRia][proxy] 补充种子（服务端通道）replenished={} player={}",
                    replenished, player != null ? player.getName().getString() : "null");
            // 立即同步新快照
            broadcastChanges();
            // Reports the button as handled so vanilla does not process it further.
            return true;
        }
        return super.clickMenuButton(player, id);
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires the block to still be this type and the player within 4 blocks. With a NULL
        // access the default is true.
        return access.evaluate((level, pos) -> level.getBlockEntity(pos) instanceof RecursiveProxyCrafterBlockEntity
                        && player.canInteractWithBlock(pos, 4.0),
                true);
    }

    /** shift-click：玩家背包 ↔ pattern 槽位。 */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        int patternEnd = layout.slotCount(); // pattern 槽范围 [0, patternEnd)
        // Pattern slots are moved into the inventory and hotbar range with reverse fill, so later
        // slots such as the hotbar are tried first.
        if (index < patternEnd) {
            // pattern 槽位 → 玩家背包
            if (!this.moveItemStackTo(stack, patternEnd, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // 玩家背包 → pattern 槽位（走 mayPlace 校验）
            if (!this.moveItemStackTo(stack, 0, patternEnd, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            // On the server an empty stack reaches PatternContainer.setItem, which removes the
            // pattern from the block entity.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returning EMPTY when nothing moved stops vanilla's repeated shift-click loop.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        return copy;
    }
}
