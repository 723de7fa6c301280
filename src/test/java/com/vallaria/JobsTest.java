/*
 * Runs each feature end to end through TestHost, whose static level, position, player, grid and
 * block entity every test shares along with its helpers. A typical test places the crafter and
 * fills a pattern slot with the TEMPLATE pattern. It then drives the ME grid with stock, ready,
 * craft and tick, and reads the results from the block entity, the client menu, rendered text or
 * the grid. Power figures asserted later follow the j15 defaults of 100 AE or 50 FE per craft.
 */
package com.vallaria;

import static com.vallaria.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.integrations.igtooltip.TooltipProviders;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AEProcessingPattern;

import com.vallaria.block.RecursiveProxyCrafterBlock;
import com.vallaria.client.RecursiveProxyCrafterScreen;
import com.vallaria.compat.GtoCoreDetector;
import com.vallaria.compat.GuideCompat;
import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.menu.RecursiveProxyCrafterMenu.IoEntry;
import com.vallaria.menu.RecursiveProxyCrafterMenu.SeedEntry;
import com.vallaria.net.RecursiveProxySnapshotPayload;
import com.vallaria.recursive.CatalystLookup;
import com.vallaria.recursive.CycleSolver.CraftStatus;
import com.vallaria.recursive.PatternDataAccess;
import com.vallaria.recursive.RecursivePatternData;
import com.vallaria.recursive.RecursivePatternDetails;
import com.vallaria.recursive.RegistrationHolder;
import com.vallaria.util.AmountFormat;

import guideme.internal.GuideMEProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test per job of JOBS.md, driven the way the host drives the mod. */
class JobsTest {
    /**
     * The host is booted once for the whole class, before any test runs.
     */
    @BeforeAll
    static void host() {
        TestHost.boot();
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("vallaria", path);
    }

    static List<String> lines(List<Component> c) {
        return c.stream().map(Component::getString).toList();
    }

    /**
     * Renders one frame with the mouse at the given point and returns the text drawn, so a test
     * can read both labels and the tooltip under the cursor.
     */
    static List<String> drawn(int mx, int my) {
        Minecraft.getInstance().renderToImage(mx, my);
        return Minecraft.getInstance().lastDrawnText;
    }

    @Test
    void j01modLoads() {
        // Each registry lookup must return the very object the registration holder holds, not just
        // an equal one.
        assertSame(Registration.RECURSIVE_PROXY_BLOCK.get(), BuiltInRegistries.BLOCK.get(id("recursive_proxy_crafter")));
        assertSame(Registration.RECURSIVE_PROXY_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("recursive_proxy_crafter")));
        assertSame(Registration.RECURSIVE_PROXY_ITEM.get(), BuiltInRegistries.ITEM.get(id("recursive_proxy_crafter")));
        assertSame(RegistrationHolder.RECURSIVE_PATTERN_ITEM.get(), BuiltInRegistries.ITEM.get(id("recursive_pattern")));
        assertSame(Registration.RECURSIVE_PROXY_MENU.get(), BuiltInRegistries.MENU.get(id("recursive_proxy_crafter")));
        assertSame(Registration.CREATIVE_TAB.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(id("vallaria")));
        assertSame(RegistrationHolder.RECURSIVE_PATTERN_DATA.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("recursive_pattern_data")));
        assertNotNull(PayloadRegistry.find(RecursiveProxySnapshotPayload.TYPE));
    }

    @Test
    void j02welcome() {
        // orElseThrow fails the test when no chat line starts with the welcome text.
        Component c = Minecraft.getInstance().chat.stream()
                .filter(l -> l.getString().startsWith("VallaRia loaded")).findFirst().orElseThrow();
        assertEquals(ChatFormatting.YELLOW.getColor(), c.getStyle().getColor());
    }

    @Test
    void j03creativeTab() {
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("vallaria"));
        assertEquals("VallaRia", tab.getDisplayName().getString());
        assertSame(Registration.RECURSIVE_PROXY_ITEM.get(), tab.getIconItem().getItem());
        assertEquals(List.of(Registration.RECURSIVE_PROXY_ITEM.get()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void j04place() throws Exception {
        // CatalystLookup.TABLE is private static state. Clearing it first means the entry checked
        // below can only come from this placement.
        Field f = CatalystLookup.class.getDeclaredField("TABLE");
        f.setAccessible(true);
        Map<?, ?> table = (Map<?, ?>) f.get(null);
        table.clear();
        place();
        // The table is filled off the test thread, so the test polls it up to 200 times at 5 ms,
        // about one second, until it is non-empty.
        for (int i = 0; i < 200 && table.isEmpty(); i++) Thread.sleep(5);
        assertEquals(Map.of("item:th:tool", 1L), table.get("th:seedling"), "onReady warms the catalyst table");
        assertEquals(6, be.patternSlotCount());
        // The crafter's own block entity must answer the grid node host capability at its
        // position.
        assertSame(be, level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null));
        assertNotNull(((RecursiveProxyCrafterBlock) be.getBlockState().getBlock()).getTicker(level, be.getBlockState(), be.getType()));
        assertTrue(be.getMainNode().isOnline());
        assertEquals(CraftStatus.EMPTY, be.solution().status);
    }

    @Test
    void j05openGui() {
        place();
        use();
        var server = assertInstanceOf(RecursiveProxyCrafterMenu.class, player.containerMenu);
        var client = clientMenu();
        assertTrue(server.belongsTo(be));
        // Server and client hold separate menu objects, so the client values checked later must
        // arrive through sync.
        assertNotSame(server, client);
        assertEquals(6, client.layout().slotCount());
        var screen = assertInstanceOf(RecursiveProxyCrafterScreen.class, Minecraft.getInstance().screen);
        Button b = screen.renderables.get(0);
        List<String> text = drawn(0, 0);
        for (String s : List.of("Recursive Proxy Crafter", "Empty", "Patterns", "Net out", "Net in", "Seeds", "Replenish seeds")) {
            assertTrue(text.contains(s), s + " in " + text);
        }
        // No pattern is loaded, so the status is not READY and the replenish button, the first
        // renderable, stays inactive.
        assertFalse(b.active, "replenish only when READY");
        // Subtracting the button's offsets from its position gives the panel's left and top edges,
        // so (left + 10, top + 24) lands where the pattern slot hint appears.
        int left = b.x - client.layout().colOutX(), top = b.y - 156;
        assertTrue(drawn(left + 10, top + 24).contains("Put the AE2 patterns of one loop here"));
    }

    @Test
    void j06insertRemove() {
        place();
        use();
        ItemStack alias = pat("alt 1 -> dust 1"), tmpl = pat(TEMPLATE);
        player.getInventory().add(alias.copy());
        // Shift-clicking from the player inventory sends the pattern into crafter slot 0.
        clickSlot(invSlot(alias), ClickType.QUICK_MOVE);
        settle();
        assertTrue(ItemStack.isSameItemSameComponents(alias, be.patternAt(0)));
        // invSlot throws once the stack has left the inventory, which confirms a move rather than
        // a copy.
        assertThrows(IllegalStateException.class, () -> invSlot(alias));
        clickSlot(0, ClickType.PICKUP);
        clickSlot(invSlot(ItemStack.EMPTY), ClickType.PICKUP);
        settle();
        assertEquals(0, be.countFilledPatterns());
        assertDoesNotThrow(() -> invSlot(alias));
        // click places a pattern straight into the given slot, here 2.
        click(tmpl, 2);
        settle();
        assertTrue(ItemStack.isSameItemSameComponents(tmpl, be.patternAt(2)));
        assertThrows(IllegalStateException.class, () -> invSlot(tmpl));
    }

    @Test
    void j07solve() {
        place();
        click(pat(TEMPLATE), 0);
        // Inserting starts a solve that is still running here. settle lets it finish before the
        // READY check.
        assertEquals(CraftStatus.SOLVING, be.solution().status);
        settle();
        assertEquals(CraftStatus.READY, be.solution().status);
        // The loop's own output, one tmpl, must be held as a seed before the pattern is offered.
        assertEquals(List.of(new GenericStack(key("tmpl"), 1)), List.copyOf(be.requiredSeeds().values()));
        var net = be.solution().patterns.get(0).data();
        assertEquals(stacks("gem 7, ore 1"), net.inputs());
        assertEquals(stacks("tmpl 1"), net.outputs());
        assertFalse(be.seedsReady());
    }

    @Test
    void j08replenish() {
        place();
        put(TEMPLATE, 0);
        stock("tmpl", 5);
        drawn(0, 0);
        Button b = Minecraft.getInstance().screen.renderables.get(0);
        assertTrue(b.active);
        // Clicking 2 px inside the button's corner presses it.
        Minecraft.getInstance().screen.mouseClicked(b.x + 2, b.y + 2, 0);
        assertEquals(Map.of("item:th:tmpl", 1L), be.seedAmounts());
        // Replenishing takes only the one seed needed, leaving 4 of the 5 in the grid. The
        // client's seed entry moves its last value from 0 to 1.
        assertEquals(4, count("tmpl"));
        assertTrue(be.seedsReady());
        assertTrue(clientMenu().seedsReady());
        assertEquals(List.of(new SeedEntry(key("tmpl"), 1, 1)), clientMenu().seedEntries());
    }

    @Test
    void j09offered() {
        place();
        put(TEMPLATE, 0);
        // While seeds are not ready the crafting service lists no pattern at all.
        assertEquals(List.of(), grid.getCraftingService().getPatterns(), "hidden until seeds are ready");
        stock("tmpl", 1);
        be.replenishSeedsFromNetwork();
        List<IPatternDetails> offered = grid.getCraftingService().getPatterns();
        assertEquals(1, offered.size());
        IPatternDetails p = assertInstanceOf(AEProcessingPattern.class, offered.get(0));
        List<GenericStack> in = new ArrayList<>();
        // The first possible input of each slot is compared. The offered inputs append the config
        // extra costs, 2 dust and 1 sand, to the net inputs gem 7 and ore 1.
        for (var i : p.getInputs()) in.add(i.getPossibleInputs()[0]);
        assertEquals(stacks("gem 7, ore 1, dust 2, sand 1"), in);
        assertEquals(stacks("tmpl 1"), p.getOutputs());
    }

    @Test
    void j10craft() {
        ready(2);
        double ae = grid.getStoredPower();
        // Three crafts are asked for but only two are accepted after ready(2). They draw 100 AE
        // each, 200 in all, and use up every input in the grid.
        assertEquals(2, craft(3));
        assertEquals(0, count("gem") + count("ore") + count("dust") + count("sand"));
        assertEquals(ae - 200, grid.getStoredPower(), 1e-6);
        // The push does not put outputs into the grid; one tick then delivers both.
        assertEquals(0, count("tmpl"));
        tick(1);
        assertEquals(2, count("tmpl"));
        var source = PatternDetailsHelper.decodePattern(pat(TEMPLATE), level);
        // Pushing the source AE2 pattern is refused; only the generated pattern is accepted.
        assertFalse(be.pushPattern(source, new KeyCounter[0]), "only the offered pattern is accepted");
    }

    @Test
    void j11persistence() {
        ready(1);
        craft(1);
        // Capping capacity at what is already used leaves no room, so the tick cannot deliver and
        // the output stays pending.
        grid.setCapacity(used());
        tick(1);
        assertEquals(0, count("tmpl"));
        grid.setCapacity(Long.MAX_VALUE);
        List<ItemStack> drops = level.destroyBlock(pos);
        // Breaking the block hands the pending output back to the grid, and the dropped item
        // carries block entity data.
        assertEquals(1, count("tmpl"), "setRemoved returns pending outputs to ME");
        assertTrue(drops.get(0).has(DataComponents.BLOCK_ENTITY_DATA));
        // Placing the drop restores the pattern and solves again to READY.
        placeAt(pos, drops.get(0));
        assertTrue(ItemStack.isSameItemSameComponents(pat(TEMPLATE), be.patternAt(0)));
        assertEquals(CraftStatus.READY, be.solution().status);
    }

    @Test
    void j12guiSync() {
        place();
        use();
        put(TEMPLATE, 0);
        var m = clientMenu();
        assertEquals(CraftStatus.READY, m.status());
        // The client copy shows the seed as needed 1 and held 0, and lists the net inputs with the
        // extra costs appended.
        assertEquals(List.of(new SeedEntry(key("tmpl"), 1, 0)), m.seedEntries());
        assertEquals(List.of(new IoEntry(key("gem"), 7), new IoEntry(key("ore"), 1), new IoEntry(key("dust"), 2),
                new IoEntry(key("sand"), 1)), m.netInputs());
        assertEquals(List.of(new IoEntry(key("tmpl"), 1)), m.netOutputs());
        assertTrue(drawn(0, 0).contains("Needs seeds"));
    }

    @Test
    void j13recursiveItem() {
        // The first argument marks net data, and there is no source pattern stack.
        var data = new RecursivePatternData(true, stacks("gem 7, ore 1"), stacks("tmpl 1"), ItemStack.EMPTY, "th:tmpl");
        ItemStack stack = new ItemStack(RegistrationHolder.RECURSIVE_PATTERN_ITEM.get());
        PatternDataAccess.set(stack, data);
        assertTrue(PatternDetailsHelper.isEncodedPattern(stack));
        var details = assertInstanceOf(RecursivePatternDetails.class, PatternDetailsHelper.decodePattern(stack, level));
        assertEquals(data, details.data());
        var tip = details.getTooltip(level, TooltipFlag.NORMAL);
        assertEquals(stacks("gem 7, ore 1"), tip.getInputs());
        // Each stack line is indented by two spaces and shows the display name followed by the
        // amount as AmountFormat renders it.
        String gem = "  " + key("gem").getDisplayName().getString() + " " + AmountFormat.format(key("gem"), 7);
        assertEquals(List.of("Recursive Pattern", "Runtime pattern of the Recursive Proxy Crafter", "Recipe: th:tmpl",
                        "Inputs:", gem, "  " + key("ore").getDisplayName().getString() + " " + AmountFormat.format(key("ore"), 1),
                        "Outputs:", "  " + key("tmpl").getDisplayName().getString() + " " + AmountFormat.format(key("tmpl"), 1)),
                lines(stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)));
    }

    @Test
    void j14tooltip() {
        place();
        put(TEMPLATE, 0);
        // The second tooltip line follows the crafter status: Needs seeds until a seed is
        // replenished, then Ready.
        assertEquals(List.of("Device Online", "Needs seeds"), lines(TooltipProviders.linesFor(be, player)));
        stock("tmpl", 1);
        be.replenishSeedsFromNetwork();
        assertEquals(List.of("Device Online", "Ready"), lines(TooltipProviders.linesFor(be, player)));
    }

    @Test
    void j15config() {
        assertEquals(6, VallaRiaConfig.patternSlots());
        assertEquals(5.0, VallaRiaConfig.idlePowerAe());
        assertEquals(100.0, VallaRiaConfig.craftPowerAe());
        assertEquals(50, VallaRiaConfig.craftPowerFe());
        assertTrue(VallaRiaConfig.allowMeNetworkFe());
        assertEquals(6, place().patternSlotCount());
    }

    @Test
    void j16appFluxFe() throws Exception {
        ready(3);
        // With 120 FE stocked in the grid, two crafts take 50 FE each, leaving 20, and no AE is
        // drawn.
        stock("fe", 120);
        double ae = grid.getStoredPower();
        assertEquals(2, craft(2));
        assertEquals(20, count("fe"));
        assertEquals(ae, grid.getStoredPower(), 1e-6);
        // The compat flag is a private static field. It is flipped by reflection and restored in
        // finally so that other tests keep the FE path.
        Field f = Class.forName("com.vallaria.compat.AppFluxCompat").getDeclaredField("appFluxLoaded");
        f.setAccessible(true);
        try {
            f.set(null, Boolean.FALSE);
            stock("fe", 100);
            assertEquals(1, craft(1));
            // With the flag off the stocked FE is left alone, and the craft's 100 AE comes from
            // grid power.
            assertEquals(120, count("fe"), "without appflux no ME FE is taken");
            assertEquals(ae - 100, grid.getStoredPower(), 1e-6);
        } finally {
            f.set(null, Boolean.TRUE);
        }
    }

    @Test
    void j17guide() {
        assertTrue(GuideCompat.openGuidePage(player, GuideCompat.proxyCrafterPage));
        assertEquals(GuideCompat.proxyCrafterPage, GuideMEProxy.instance().lastOpened.pageId());
        // A null page opens the index page.
        assertTrue(GuideCompat.openGuidePage(player, null));
        assertEquals(GuideCompat.indexPage, GuideMEProxy.instance().lastOpened.pageId());
        // A page that does not exist is reported as not opened.
        assertFalse(GuideCompat.openGuidePage(player, id("vallaria/missing.md")));
        // Without guideme in the loaded mod list nothing opens. The finally block restores both
        // mods for later tests.
        ModList.setLoadedMods(List.of("appflux"));
        try {
            assertFalse(GuideCompat.openGuidePage(player, GuideCompat.proxyCrafterPage));
        } finally {
            ModList.setLoadedMods(List.of("appflux", "guideme"));
        }
    }

    @Test
    void j18gtoCore() {
        // The detector reports false in this host.
        assertFalse(GtoCoreDetector.isGtoLoaded());
    }
}
