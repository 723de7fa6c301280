/*
 * Boots one test server from a static initializer. It writes a temporary config, marks appflux and
 * guideme as loaded, registers test items under the "th" namespace, loads the mod, posts the
 * server-start event, installs three shapeless recipes and logs in one player. Tests then call
 * place or ready for a fresh grid and crafter, put or click to drive the menu through client slot
 * clicks, settle to wait for off-thread solving, and stock, count or craft to work the grid. The
 * player, grid, crafter and position live in static fields, so every helper acts on the crafter
 * placed most recently.
 */
package com.vallaria;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.recursive.CycleSolver;
import com.vallaria.util.AsyncRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/** Boots the mod once per JVM as the example host does; one world, one player, a fresh grid per crafter. */
public final class TestHost {
    public static final MinecraftServer server = new MinecraftServer();
    public static final ServerLevel level = server.overworld();
    /**
     * A spec in the pat format: each craft consumes 1 tmpl, 7 gem and 1 ore and yields 2 tmpl, a
     * net gain of one tmpl.
     */
    public static final String TEMPLATE = "tmpl 1, gem 7, ore 1 -> tmpl 2";
    public static ServerPlayer player;
    public static Grid grid;
    public static RecursiveProxyCrafterBlockEntity be;
    public static BlockPos pos;
    /**
     * Positions the next place() destroys before it builds a new crafter.
     */
    private static final List<BlockPos> placed = new ArrayList<>();
    /**
     * Advanced by each place(), so every crafter gets its own x and never lands on an earlier
     * block.
     */
    private static int nextX;

    static {
        try {
            Path run = Files.createTempDirectory("vallaria-test");
            Files.createDirectories(run.resolve("config"));
            // The extraCosts list mixes two usable entries (dust=2, and sand=1 with odd spacing
            // and case) with ones that have an unregistered id, a zero, negative or non-numeric
            // amount, an empty side, a bad id or no '='.
            Files.writeString(run.resolve("config/vallaria-common.toml"), """
                    [recursive_proxy_crafter]
                    patternSlots = 6
                    idlePowerAe = 5.0
                    craftPowerAe = 100.0
                    craftPowerFe = 50
                    allowMeNetworkFe = true
                    extraCosts = ["th:dust=2", " TH:SAND = 1 ", "th:nope=1", "th:dust=0", "th:dust=-1",
                                  "th:dust=x", "=3", "th:dust=", "bad id!=1", "no-equals"]
                    """);
            // Must run before ModLoader.load so code that checks for these mods finds them loaded.
            ModList.setLoadedMods(List.of("appflux", "guideme"));
            for (String id : List.of("gem", "ore", "tmpl", "dust", "sand", "alt", "dirt", "tool")) {
                Item.Properties p = new Item.Properties();
                Item item = new Item(p);
                // The tool is the only item whose properties name a craft remainder, and that
                // remainder is the tool itself.
                if (id.equals("tool")) p.craftRemainder(item);
                BuiltInRegistries.ITEM.register(ResourceLocation.parse("th:" + id), item);
            }
            ModLoader.load(VallaRia.class, run);
            // Posted after loading so server-start handlers registered during load receive it.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
            // Three recipes: 7 gem, ore and tmpl give 2 tmpl; gem, tool and ore give 3 gem; sand
            // or alt gives 1 dust.
            level.getRecipeManager().replaceRecipes(List.of(
                    recipe("tmpl", "tmpl", 2, "gem*7 ore tmpl"),
                    recipe("seedling", "gem", 3, "gem tool ore"),
                    recipe("alias", "dust", 1, "sand|alt")));
            player = server.login("Steve");
        } catch (Exception e) {
            // Any setup failure fails class initialization, so no test runs against a half-built
            // host.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestHost() {
    }

    /** Touching the class boots the host. */
    public static void boot() {
    }

    /**
     * Each space-separated word is one ingredient. "x*n" repeats it n times and "a|b" accepts
     * either item, so "gem*7 ore tmpl" gives nine ingredients.
     */
    private static RecipeHolder<?> recipe(String id, String out, int n, String ins) {
        NonNullList<Ingredient> list = NonNullList.create();
        for (String w : ins.split(" ")) {
            String[] star = w.split("\\*");
            int times = star.length > 1 ? Integer.parseInt(star[1]) : 1;
            ItemStack[] alts = List.of(star[0].split("\\|")).stream().map(s -> new ItemStack(item(s))).toArray(ItemStack[]::new);
            for (int i = 0; i < times; i++) list.add(Ingredient.of(alts));
        }
        return new RecipeHolder<>(ResourceLocation.parse("th:" + id), new ShapelessRecipe(new ItemStack(item(out), n), list));
    }

    public static Item item(String id) {
        // Every test item lives in the "th" namespace, so callers pass only the path.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse("th:" + id));
    }

    public static AEKey key(String id) {
        // "fe" is the one id mapped to a non-item key, the FE flux key.
        return id.equals("fe") ? FluxKey.of(EnergyType.FE) : AEItemKey.of(item(id));
    }

    /** "a 1, b 2" -> stacks. */
    public static List<GenericStack> stacks(String spec) {
        // Parts are split on commas and then on whitespace after a trim, so "tmpl 1, gem 7" gives
        // (tmpl, 1) and (gem, 7). An amount that is not a number throws.
        List<GenericStack> out = new ArrayList<>();
        for (String part : spec.split(",")) {
            String[] w = part.trim().split("\\s+");
            out.add(new GenericStack(key(w[0]), Long.parseLong(w[1])));
        }
        return out;
    }

    /** "in.. -> out.." as an AE2 processing pattern. */
    public static ItemStack pat(String spec) {
        // Text before "->" becomes the inputs and text after it the outputs, so TEMPLATE encodes
        // inputs tmpl 1, gem 7, ore 1 and output tmpl 2.
        String[] s = spec.split("->");
        return PatternDetailsHelper.encodeProcessingPattern(stacks(s[0]), stacks(s[1]));
    }

    /** Clears the previous test's blocks, menu, inventory and multiplier; a fresh powered grid and crafter. */
    public static RecursiveProxyCrafterBlockEntity place() {
        // The menu is closed before the blocks are destroyed. The multiplier is reset because it
        // is a shared enum field that an earlier test may have changed.
        if (player.containerMenu != null) player.closeContainer();
        for (BlockPos p : placed) level.destroyBlock(p);
        placed.clear();
        player.getInventory().clearContent();
        PowerMultiplier.CONFIG.multiplier = 1.0;
        // Must come before placeAt, which connects the new block to the current grid.
        newGrid();
        return placeAt(new BlockPos(nextX++, 64, 0), new ItemStack(Registration.RECURSIVE_PROXY_ITEM.get()));
    }

    public static void newGrid() {
        grid = new Grid();
        // A million units of stored power, so a test never runs out unless it drains the grid
        // itself.
        grid.setStoredPower(1_000_000);
    }

    public static RecursiveProxyCrafterBlockEntity placeAt(BlockPos at, ItemStack stack) {
        // Sets pos and be before settle, which reads be's solution.
        pos = at;
        placed.add(at);
        be = (RecursiveProxyCrafterBlockEntity) level.placeBlock(at, stack);
        // The grid node host is looked up with a null side.
        grid.connect(level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, at, null));
        settle();
        return be;
    }

    /** Lets queued off-thread work finish and its result land on the server thread. */
    public static void settle() {
        // Each round queues a marker task, waits up to two seconds for it, then ticks once so
        // results handed back land on the server thread. It stops as soon as the status leaves
        // SOLVING, or after 50 rounds. A timed-out wait does not fail; the round just goes on.
        for (int n = 0; n < 50; n++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncRunner.runAsync(done::countDown);
            try {
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            server.tick();
            if (be.solution().status != CycleSolver.CraftStatus.SOLVING) return;
        }
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    public static void use() {
        // The player is moved to the block first, so the use happens at the crafter's position.
        player.moveTo(pos);
        level.useBlock(pos, player);
    }

    public static RecursiveProxyCrafterMenu clientMenu() {
        // Reads the client player's open menu, not the server player's.
        return (RecursiveProxyCrafterMenu) Minecraft.getInstance().player.containerMenu;
    }

    public static void clickSlot(int slot, ClickType type) {
        // Sends a button-0 click through the client connection, tagged with the server player's
        // menu id.
        Minecraft.getInstance().getConnection().clickSlot(player.containerMenu.containerId, slot, 0, type);
    }

    /** Menu slot of the first inventory stack like this one (EMPTY: first empty slot). */
    public static int invSlot(ItemStack like) {
        // The crafter's slots come first in the menu, then 27 main-inventory slots, then 9 hotbar
        // slots. With a base of 10, hotbar index 0 maps to 37 and inventory index 9 maps to 10.
        int base = ((RecursiveProxyCrafterMenu) player.containerMenu).layout().slotCount();
        for (int i = 0; i < 36; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (like.isEmpty() ? s.isEmpty() : ItemStack.isSameItemSameComponents(s, like)) return base + (i < 9 ? 27 + i : i - 9);
        }
        throw new IllegalStateException("no inventory slot");
    }

    /** Gives the stack, picks it up and clicks it into the crafter's slot (leftover back to the inventory); no settle. */
    public static void click(ItemStack stack, int slot) {
        // Opens the menu first if none is open.
        if (player.containerMenu == null) use();
        player.getInventory().add(stack.copy());
        clickSlot(invSlot(stack), ClickType.PICKUP);
        clickSlot(slot, ClickType.PICKUP);
        // Anything still held, because the slot refused it or took only part, goes into the first
        // empty inventory slot.
        if (!player.containerMenu.getCarried().isEmpty()) clickSlot(invSlot(ItemStack.EMPTY), ClickType.PICKUP);
    }

    public static void put(String pattern, int slot) {
        click(pat(pattern), slot);
        // Waits for the solve that the new pattern triggers.
        settle();
    }

    /** Crafter with the template loop, READY, seeds replenished, stock for n crafts. */
    public static RecursiveProxyCrafterBlockEntity ready(int crafts) {
        // The seed tmpl is stocked and replenished before the craft stock goes in.
        place();
        put(TEMPLATE, 0);
        stock("tmpl", 1);
        be.replenishSeedsFromNetwork();
        stockCrafts(crafts);
        return be;
    }

    public static void stockCrafts(int n) {
        // Per craft: 7 gem and 1 ore for the template, plus 2 dust and 1 sand, the amounts the
        // dust and sand extraCosts entries name.
        stock("gem", 7L * n);
        stock("ore", n);
        stock("dust", 2L * n);
        stock("sand", n);
    }

    public static void stock(String id, long n) {
        grid.insert(key(id), n, Actionable.MODULATE, null);
    }

    public static long count(String id) {
        // Reads the grid's cached inventory.
        return grid.getCachedInventory().get(key(id));
    }

    public static long used() {
        long n = 0;
        // Totals every key's amount, so an empty grid gives 0.
        for (var e : grid.getCachedInventory()) n += e.getValue();
        return n;
    }

    public static long craft(int times) {
        // Submits the crafting service's first known pattern, so it assumes at least one pattern
        // is present.
        return grid.getCraftingService().submit(grid.getCraftingService().getPatterns().get(0), times);
    }
}
