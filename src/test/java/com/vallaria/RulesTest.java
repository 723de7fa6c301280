/*
 * Tests the crafter's individual rules with the same TestHost state and helpers as the job tests.
 * These cover pattern slot rejections and how long they show, seed and catalyst handling in the
 * solver, the order in which power is paid, held deliveries, save and load paths, and the payload
 * and pattern data codecs.
 */
package com.vallaria;

import static com.vallaria.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.integrations.igtooltip.TooltipProviders;
import appeng.api.stacks.GenericStack;

import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity.PatternReject;
import com.vallaria.keys.KeyStrings;
import com.vallaria.menu.RecursiveProxyCrafterMenu.IoEntry;
import com.vallaria.menu.RecursiveProxyCrafterMenu.SeedEntry;
import com.vallaria.net.RecursiveProxySnapshotPayload;
import com.vallaria.recursive.CycleSolver.CraftStatus;
import com.vallaria.recursive.PatternDataAccess;
import com.vallaria.recursive.RecursivePatternData;
import com.vallaria.recursive.RegistrationHolder;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest {
    /**
     * A rejection must show in three places: the block entity's last reason, the ordinal synced to
     * the client menu, and an empty target slot.
     */
    static void assertRejected(PatternReject why, int slot) {
        assertEquals(why, be.lastReject());
        assertEquals(why.ordinal(), clientMenu().rejectOrdinal());
        assertTrue(be.patternAt(slot).isEmpty());
    }

    /**
     * Wraps a saved tag as the crafter item's block entity data, so placing the item loads from
     * that tag.
     */
    static ItemStack withBeData(CompoundTag tag) {
        ItemStack s = new ItemStack(Registration.RECURSIVE_PROXY_ITEM.get());
        s.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
        return s;
    }

    static CompoundTag entry(String name, net.minecraft.nbt.Tag value) {
        CompoundTag e = new CompoundTag();
        e.put(name, value);
        return e;
    }

    // ---- checkPatternInsert ----

    @Test
    void rejectNotPattern() {
        place();
        click(new ItemStack(item("gem")), 0);
        assertRejected(PatternReject.NOT_PATTERN, 0);
        ItemStack rec = new ItemStack(RegistrationHolder.RECURSIVE_PATTERN_ITEM.get());
        PatternDataAccess.set(rec, RecursivePatternData.netOf(stacks("gem 7, ore 1"), stacks("tmpl 1")));
        // A recursive pattern item is refused as not a pattern for slot insertion.
        assertEquals(PatternReject.NOT_PATTERN, be.checkPatternInsert(0, rec));
        // Slot 6 lies past the six configured slots, so even a valid pattern is refused there.
        assertEquals(PatternReject.NOT_PATTERN, be.checkPatternInsert(6, pat(TEMPLATE)));
    }

    @Test
    void rejectInvalidIo() {
        place();
        use();
        // A pattern that no recipe backs, such as dirt 1 -> gem 64, is refused as INVALID_IO, and
        // so is one with zero amounts.
        ItemStack fake = pat("dirt 1 -> gem 64");
        player.getInventory().add(fake.copy());
        clickSlot(invSlot(fake), ClickType.QUICK_MOVE);
        assertRejected(PatternReject.INVALID_IO, 0);
        assertEquals(0, be.countFilledPatterns());
        assertEquals(PatternReject.INVALID_IO, be.checkPatternInsert(0, pat("gem 0 -> tmpl 0")));
    }

    @Test
    void rejectMultipleCycles() {
        place();
        put("alt 1 -> dust 1", 0);
        // A pattern that forms no loop on its own leaves the solver at NO_CYCLE. A loop added
        // beside it is then refused as a second cycle.
        assertEquals(CraftStatus.NO_CYCLE, be.solution().status);
        click(pat(TEMPLATE), 1);
        assertRejected(PatternReject.MULTIPLE_CYCLES, 1);
    }

    @Test
    void rejectCycleLocked() {
        place();
        put(TEMPLATE, 0);
        click(pat("alt 1 -> dust 1"), 1);
        // Once a loop is solved, any further pattern is refused as CYCLE_LOCKED.
        assertRejected(PatternReject.CYCLE_LOCKED, 1);
    }

    @Test
    void bannerClearsAfter70Ticks() {
        place();
        click(pat("dirt 1 -> gem 64"), 0);
        // The rejection still shows after 69 ticks and clears on the 70th, with the client ordinal
        // back to 0.
        tick(69);
        assertRejected(PatternReject.INVALID_IO, 0);
        tick(1);
        assertEquals(PatternReject.NONE, be.lastReject());
        assertEquals(0, clientMenu().rejectOrdinal());
    }

    @Test
    void staleSolveDropped() {
        place();
        click(pat(TEMPLATE), 0);
        // The pattern is removed before its solve settles. The late result must not bring back a
        // solution, so the status stays EMPTY.
        clickSlot(0, ClickType.PICKUP);
        clickSlot(invSlot(ItemStack.EMPTY), ClickType.PICKUP);
        settle();
        tick(2);
        assertEquals(CraftStatus.EMPTY, be.solution().status);
    }

    // ---- PatternVerifier / CatalystLookup ----

    @Test
    void aliasIngredient() {
        place();
        put("alt 1 -> dust 1", 0);
        assertEquals(1, be.countFilledPatterns());
        assertEquals(CraftStatus.NO_CYCLE, be.solution().status);
        // The recipe behind alt 1 -> dust 1 also accepts sand for that ingredient, but not dirt.
        assertTrue(be.isPatternAccepted(pat("sand 1 -> dust 1")));
        assertFalse(be.isPatternAccepted(pat("dirt 1 -> dust 1")));
    }

    @Test
    void catalystIsSeedNotInput() {
        place();
        // gem is both consumed and produced and tool is a catalyst, so each becomes a seed of one.
        // The net pattern consumes ore plus the extra costs and yields 3 - 1 = 2 gem.
        put("gem 1, tool 1, ore 1 -> gem 3", 0);
        assertEquals(CraftStatus.READY, be.solution().status);
        assertEquals(Map.of("item:th:gem", new GenericStack(key("gem"), 1), "item:th:tool", new GenericStack(key("tool"), 1)),
                be.requiredSeeds());
        assertEquals(stacks("ore 1, dust 2, sand 1"), be.netInputs());
        assertEquals(stacks("gem 2"), be.netOutputs());
    }

    // ---- power ----

    @Test
    void powerInternalThenGrid() {
        ready(2);
        // 130 AE in the crafter's own buffer pays the first craft's 100, leaving 30. The second
        // craft uses those 30 and takes the other 70 from the grid.
        be.injectAEPower(130, Actionable.MODULATE);
        double ae = grid.getStoredPower();
        assertEquals(1, craft(1));
        assertEquals(30, be.getAECurrentPower(), 1e-6);
        assertEquals(ae, grid.getStoredPower(), 1e-6);
        assertEquals(1, craft(1));
        assertEquals(0, be.getAECurrentPower(), 1e-6);
        assertEquals(ae - 70, grid.getStoredPower(), 1e-6);
    }

    @Test
    void powerConfigMultiplier() {
        ready(1);
        // With the config multiplier at 0.5, one craft takes 50 of the 60 AE stored.
        PowerMultiplier.CONFIG.multiplier = 0.5;
        grid.setStoredPower(60);
        assertEquals(1, craft(1));
        assertEquals(10, grid.getStoredPower(), 1e-6);
        tick(1);
        assertEquals(1, count("tmpl"));
    }

    @Test
    void powerMachineFe() {
        ready(1);
        // 50 FE in the machine's own storage pays a whole craft, so no AE is taken.
        be.getEnergyStorage(null).receiveEnergy(50, false);
        double ae = grid.getStoredPower();
        assertEquals(1, craft(1));
        assertEquals(0, be.getEnergyStorage(null).getEnergyStored());
        assertEquals(ae, grid.getStoredPower(), 1e-6);
    }

    @Test
    void powerWaitsThenResumes() {
        ready(1);
        // With only 10 AE the craft is still accepted. Ticks take what power there is and hold the
        // output, while the menu and tooltip flag low power.
        grid.setStoredPower(10);
        assertEquals(1, craft(1), "accepted while short of power");
        assertTrue(be.isPowerWaiting());
        tick(3);
        assertEquals(0, count("tmpl"), "outputs held until paid");
        assertEquals(0, grid.getStoredPower(), 1e-6);
        assertTrue(clientMenu().powerWaiting());
        assertEquals("Low power", TooltipProviders.linesFor(be, player).get(1).getString());
        grid.setStoredPower(1000);
        tick(2);
        // Once power returns only the remaining 90 is drawn, leaving 910, and the held output is
        // delivered.
        assertEquals(910, grid.getStoredPower(), 1e-6);
        assertEquals(1, count("tmpl"), "delivered once one craft's cost is paid");
        assertFalse(be.isPowerWaiting());
    }

    // ---- delivery ----

    @Test
    void deliveryWaitsForRoom() {
        ready(2);
        assertEquals(2, craft(2));
        // One unit of spare capacity lets one of the two outputs through. The other stays held
        // over later ticks until capacity returns.
        grid.setCapacity(used() + 1);
        tick(1);
        assertEquals(1, count("tmpl"));
        tick(2);
        assertEquals(1, count("tmpl"));
        grid.setCapacity(Long.MAX_VALUE);
        tick(1);
        assertEquals(2, count("tmpl"));
    }

    // ---- persistence ----

    @Test
    void saveLoadKeepsPatternsSeedsPending() {
        ready(1);
        craft(1);
        grid.setCapacity(used());
        tick(1);
        var reg = level.registryAccess();
        CompoundTag tag = be.saveWithFullMetadata(reg);
        // A fluid seed entry of 500 fe is added to the saved tag by hand.
        CompoundTag fe = entry("key", key("fe").toTagGeneric(reg));
        fe.putLong("amount", 500);
        ListTag fluids = new ListTag();
        fluids.add(fe);
        tag.put("vallaria_seed_fluids", fluids);
        // A fresh grid and a new position mean the patterns, seeds and pending output can only
        // come from the tag.
        newGrid();
        placeAt(new BlockPos(pos.getX(), 70, 0), withBeData(tag));
        assertTrue(ItemStack.isSameItemSameComponents(pat(TEMPLATE), be.patternAt(0)));
        // Seed keys are KeyStrings-encoded, so the fluid seed sits beside item:th:tmpl.
        assertEquals(Map.of("item:th:tmpl", 1L, KeyStrings.encodeKey(key("fe")), 500L), be.seedAmounts());
        assertTrue(be.seedsReady());
        tick(1);
        assertEquals(1, count("tmpl"), "pending output delivered after load");
        // Saving again writes the fluid seed list back unchanged.
        assertEquals(fluids, be.saveWithFullMetadata(reg).get("vallaria_seed_fluids"));
    }

    @Test
    void chunkUnloadLeavesPendingInSave() {
        ready(1);
        craft(1);
        grid.setCapacity(used());
        tick(1);
        grid.setCapacity(Long.MAX_VALUE);
        // Unlike breaking the block, unloading keeps pending outputs in the saved tag instead of
        // returning them to the grid.
        CompoundTag saved = level.unloadBlock(pos);
        assertEquals(0, count("tmpl"), "pending outputs stay in the saved chunk");
        placeAt(pos, withBeData(saved));
        tick(1);
        assertEquals(1, count("tmpl"), "delivered once after reload");
    }

    @Test
    void loadWithoutLevelSolvesOnServerThread() {
        place();
        put(TEMPLATE, 0);
        var loaded = new RecursiveProxyCrafterBlockEntity(pos, be.getBlockState());
        loaded.loadWithComponents(be.saveWithFullMetadata(level.registryAccess()), level.registryAccess());
        settle();
        // While the entity is loaded without a level, the solve result is not applied.
        assertEquals(CraftStatus.SOLVING, loaded.solution().status, "not applied on the worker thread");
        loaded.setLevel(level);
        loaded.onLoad();
        TestHost.be = loaded;
        settle();
        assertEquals(CraftStatus.READY, loaded.solution().status);
    }

    @Test
    void oldRecursivePatternMigrates() {
        place();
        var reg = level.registryAccess();
        CompoundTag tag = be.saveWithFullMetadata(reg);
        ItemStack old = new ItemStack(RegistrationHolder.RECURSIVE_PATTERN_ITEM.get());
        // A recursive pattern item carrying source data in the pattern list is loaded as that
        // source pattern and solves to READY.
        PatternDataAccess.set(old, RecursivePatternData.source(stacks("tmpl 1, gem 7, ore 1"), stacks("tmpl 2"), pat(TEMPLATE)));
        ListTag list = new ListTag();
        list.add(entry("stack", old.save(reg)));
        tag.put("vallaria_patterns", list);
        placeAt(new BlockPos(pos.getX(), 70, 0), withBeData(tag));
        assertTrue(ItemStack.isSameItemSameComponents(pat(TEMPLATE), be.patternAt(0)));
        assertEquals(CraftStatus.READY, be.solution().status);
    }

    // ---- codecs ----

    @Test
    void snapshotCodecDropsNonPositiveIo() {
        var seeds = List.of(new SeedEntry(key("tmpl"), 1, 0), new SeedEntry(key("fe"), 500, 500));
        var out = List.of(new IoEntry(key("tmpl"), 1));
        var p = new RecursiveProxySnapshotPayload(7, CraftStatus.READY.ordinal(), true, seeds,
                List.of(new IoEntry(key("gem"), 7), new IoEntry(key("ore"), 0), new IoEntry(key("dust"), -2)), out, 3, true);
        var buf = new RegistryFriendlyByteBuf(level.registryAccess());
        RecursiveProxySnapshotPayload.STREAM_CODEC.encode(buf, p);
        assertEquals(new RecursiveProxySnapshotPayload(7, CraftStatus.READY.ordinal(), true, seeds,
                List.of(new IoEntry(key("gem"), 7)), out, 3, true), RecursiveProxySnapshotPayload.STREAM_CODEC.decode(buf));
    }

    @Test
    void patternDataCodecs() {
        var withSource = new RecursivePatternData(false, stacks("gem 7, ore 1"), stacks("tmpl 1"), pat(TEMPLATE), "th:tmpl");
        var net = RecursivePatternData.netOf(stacks("gem 7"), stacks("tmpl 1"));
        for (var d : List.of(withSource, net)) {
            var buf = new RegistryFriendlyByteBuf(level.registryAccess());
            RecursivePatternData.STREAM_CODEC.encode(buf, d);
            // Both the persistent codec and the stream codec are round-tripped, for data with a
            // source stack and for data without one.
            for (var back : List.of(RecursivePatternData.CODEC.decode(RecursivePatternData.CODEC.encode(d)),
                    RecursivePatternData.STREAM_CODEC.decode(buf))) {
                assertEquals(d.net(), back.net());
                assertEquals(d.inputs(), back.inputs());
                assertEquals(d.outputs(), back.outputs());
                assertEquals(d.recipeId(), back.recipeId());
                // ItemStack has no value equality, so the source stack is compared by item and
                // components.
                assertTrue(ItemStack.isSameItemSameComponents(d.source(), back.source()));
            }
        }
    }

    @Test
    void extraCostLines() {
        // These are the extra inputs appended in the job tests' offered pattern and net input
        // lists.
        assertEquals(stacks("dust 2, sand 1"), VallaRiaConfig.extraCosts());
    }
}
