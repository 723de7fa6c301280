/*
 * Runs a scripted session of the recursive proxy crafter from a text world file. main strips
 * comments and blank lines and applies any mods lines before startup; run then loads the mod,
 * posts the server-starting event and executes each line as one command. Every command works on
 * the same mutable state: the grid, the recorded patterns and recipes, the logged-in player, the
 * placed block entity and its last drops. So order matters: items before the recipes and patterns
 * naming them, patterns before login, login and place before use, click or take, and break before
 * place-drop. Commands that change the crafter's slots or seeds call settle before printing the
 * client menu.
 */
package com.vallaria.example;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.integrations.igtooltip.TooltipProviders;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.vallaria.Registration;
import com.vallaria.VallaRia;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;
import com.vallaria.compat.GuideCompat;
import com.vallaria.menu.RecursiveProxyCrafterMenu;
import com.vallaria.recursive.CycleSolver;
import com.vallaria.recursive.PatternDataAccess;
import com.vallaria.recursive.RecursivePatternData;
import com.vallaria.recursive.RegistrationHolder;
import com.vallaria.util.AmountFormat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * The example: plays the host (NeoForge loads the mod, a world with an AE2 network, a player and AE2's crafting)
 * through the stand-ins, driven by a world file: {@code Example <world file>}. The folder of the world file is the
 * run folder (config/vallaria-common.toml is read from there when it exists).
 */
public final class Example {
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel level = server.overworld();
    private final Grid grid = new Grid();
    /**
     * Encoded pattern stacks by script name, in insertion order; login hands a copy of each to the
     * new player, and inventorySlot matches against them, so patterns must be defined before
     * login.
     */
    private final Map<String, ItemStack> patterns = new LinkedHashMap<>();
    /**
     * Every recipe defined so far; each recipe command passes this whole list to the recipe
     * manager, and recursiveItem reads the id of the first one.
     */
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();
    private ServerPlayer player;
    private BlockPos pos;
    private RecursiveProxyCrafterBlockEntity be;
    /**
     * Empty until break runs; place-drop reads its first element, so it needs an earlier break.
     */
    private List<ItemStack> drops = List.of();

    public static void main(String[] args) throws Exception {
        // Set before any AWT use so render can draw and write a PNG without a display.
        System.setProperty("java.awt.headless", "true");
        // Made absolute so getParent yields the run folder even for a bare name such as the
        // default world.txt.
        Path world = Path.of(args.length > 0 ? args[0] : "world.txt").toAbsolutePath();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(world)) {
            // Everything from # to line end is dropped, so a command can't contain #; for example
            // "stock a:b 5 # note" becomes "stock a:b 5".
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) lines.add(line);
        }
        // A first pass over all lines, before the mod loads in run, so loading already sees the
        // optional mods; the command loop later only echoes them.
        for (String line : lines) {
            if (line.startsWith("mods ")) ModList.setLoadedMods(words(line.substring(5)));
        }
        new Example().run(lines, world.getParent());
    }

    private void run(List<String> lines, Path runDir) throws Exception {
        // The mod is loaded with the run folder, where its config file is read, before the
        // server-starting event is posted and before the creative tab is read.
        ModLoader.load(VallaRia.class, runDir);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        var tab = Registration.CREATIVE_TAB.get();
        print("creative tab '" + tab.getDisplayName().getString() + "': " + names(tab.getDisplayItems()));
        for (String line : lines) {
            print("> " + line);
            List<String> w = words(line);
            // rest is the line minus its command word; recipe and pattern strip their id from it
            // again to get the spec.
            String rest = line.substring(w.get(0).length()).trim();
            switch (w.get(0)) {
                case "mods" -> print("  optional mods loaded: " + w.subList(1, w.size()));
                // "item <id> keeps" makes the item its own craft remainder.
                case "item" -> item(w.get(1), w.size() > 2 && w.get(2).equals("keeps"));
                case "recipe" -> recipe(w.get(1), rest.substring(w.get(1).length()).trim());
                // MODULATE really performs the insert rather than simulating it; the id goes
                // through key, so "fe" stocks energy.
                case "stock" -> grid.insert(key(w.get(1)), Long.parseLong(w.get(2)), Actionable.MODULATE, null);
                case "capacity" -> grid.setCapacity(Long.parseLong(w.get(1)));
                case "energy" -> grid.setStoredPower(Double.parseDouble(w.get(1)));
                case "pattern" -> pattern(w.get(1), rest.substring(w.get(1).length()).trim());
                case "login" -> login(w.get(1));
                // Places a fresh crafter item, whereas place-drop re-places the first drop of the
                // last break at the last position.
                case "place" -> place(new BlockPos(i(w, 1), i(w, 2), i(w, 3)), new ItemStack(Registration.RECURSIVE_PROXY_ITEM.get()));
                case "use" -> use();
                case "click" -> click(w.get(1), i(w, 2));
                case "shift" -> shift(w.get(1));
                case "take" -> take(i(w, 1));
                case "replenish" -> replenish();
                case "craft" -> craft(i(w, 1));
                case "tick" -> tick(i(w, 1));
                case "save" -> save();
                case "break" -> breakBlock();
                case "place-drop" -> place(pos, drops.get(0));
                case "render" -> render(w.get(1), i(w, 2), i(w, 3), runDir);
                // Needs place and login first; prints each line AE2's tooltip providers give for
                // the crafter.
                case "tooltip" -> TooltipProviders.linesFor(be, player).forEach(c -> print("  AE2 tooltip: " + c.getString()));
                case "recursive-item" -> recursiveItem();
                case "guide" -> guide(w.size() > 1 ? w.get(1) : null);
                default -> print("  unknown command");
            }
        }
    }

    private void item(String id, boolean keeps) {
        Item.Properties properties = new Item.Properties();
        Item item = new Item(properties);
        // The remainder is the item itself, so it can only be set once the Item object exists.
        if (keeps) properties.craftRemainder(item);
        BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), item);
    }

    /** recipe <id> <result> <count> <- <item> <count>, ... : one ingredient slot per item unit. */
    private void recipe(String id, String spec) {
        // For example "b 2 <- a 3, c 1" gives result b x2 and the ingredients a, a, a, c.
        String[] sides = spec.split("<-");
        GenericStack result = stacks(sides[0]).get(0);
        NonNullList<Ingredient> ingredients = NonNullList.create();
        for (GenericStack in : stacks(sides[1])) {
            // One ingredient per unit, since a shapeless recipe counts ingredients rather than
            // amounts; inputs and result must be items, not fe.
            for (long n = 0; n < in.amount(); n++) ingredients.add(Ingredient.of(((AEItemKey) in.what()).toStack()));
        }
        recipes.add(new RecipeHolder<>(ResourceLocation.parse(id),
                new ShapelessRecipe(((AEItemKey) result.what()).toStack((int) result.amount()), ingredients)));
        // The whole list is passed each time, so earlier recipes are passed again with the new
        // one.
        level.getRecipeManager().replaceRecipes(recipes);
    }

    private void pattern(String name, String spec) {
        String[] sides = spec.split("->");
        // For example "a 1, fe 100 -> b 2" encodes a processing pattern taking a x1 and 100 FE and
        // giving b x2.
        patterns.put(name, PatternDetailsHelper.encodeProcessingPattern(stacks(sides[0]), stacks(sides[1])));
    }

    private void login(String name) {
        player = server.login(name);
        // Copies are handed out, so the stored stacks stay as they are for matching in
        // inventorySlot.
        patterns.values().forEach(p -> player.getInventory().add(p.copy()));
        // Prints every chat line the client holds after the login.
        Minecraft.getInstance().chat.forEach(c -> print("  chat: " + c.getString()));
    }

    private void place(BlockPos at, ItemStack stack) {
        pos = at;
        be = (RecursiveProxyCrafterBlockEntity) level.placeBlock(at, stack);
        // The grid is connected before settle, so the node can come online and the first solve can
        // finish before the summary is printed.
        grid.connect(level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, at, null));
        settle();
        print("  crafter at " + at + ": slots " + be.patternSlotCount() + ", patterns " + be.countFilledPatterns()
                + ", node online " + be.getMainNode().isOnline() + ", status " + be.solution().status);
    }

    private void use() {
        player.moveTo(pos);
        level.useBlock(pos, player);
        print("  screen: " + Minecraft.getInstance().screen.getClass().getSimpleName() + " '"
                + be.getDisplayName().getString() + "'");
        showMenu();
    }

    /** Picks the held pattern up from the inventory and puts it into the crafter's slot, as a player clicks. */
    private void click(String name, int slot) {
        // Two PICKUP clicks carry the pattern from its inventory slot into the crafter slot; if
        // anything is still carried afterwards, a third click puts it into the first empty
        // inventory slot so the cursor is empty for the next command.
        clickSlot(inventorySlot(name), ClickType.PICKUP);
        clickSlot(slot, ClickType.PICKUP);
        if (!player.containerMenu.getCarried().isEmpty()) clickSlot(inventorySlot(null), ClickType.PICKUP);
        settle();
        showMenu();
    }

    private void shift(String name) {
        // QUICK_MOVE is a shift-click: the menu chooses the target slot itself.
        clickSlot(inventorySlot(name), ClickType.QUICK_MOVE);
        settle();
        showMenu();
    }

    private void take(int slot) {
        // Picks up the crafter slot's content and puts it down in the first empty inventory slot.
        clickSlot(slot, ClickType.PICKUP);
        clickSlot(inventorySlot(null), ClickType.PICKUP);
        settle();
        showMenu();
    }

    private void clickSlot(int slot, ClickType type) {
        // Sent through the client connection with the open menu's id and button 0.
        Minecraft.getInstance().getConnection().clickSlot(player.containerMenu.containerId, slot, 0, type);
    }

    /** The menu slot of the inventory stack holding the named pattern (null: the first empty inventory slot). */
    private int inventorySlot(String name) {
        // Menu slots run crafter slots first, then main inventory (inventory 9–35), then hotbar
        // (0–8); with 9 pattern slots, hotbar slot 2 maps to 9+27+2=38 and inventory slot 12 maps
        // to 9+3=12.
        int patternSlots = ((RecursiveProxyCrafterMenu) player.containerMenu).layout().slotCount();
        for (int i = 0; i < 36; i++) {
            ItemStack s = player.getInventory().getItem(i);
            // For a name, both item and components must match the recorded stack, so two patterns
            // on the same item with different encodings are told apart.
            boolean hit = name == null ? s.isEmpty() : !s.isEmpty() && ItemStack.isSameItemSameComponents(s, patterns.get(name));
            if (hit) return patternSlots + (i < 9 ? 27 + i : i - 9);
        }
        // Reached when the named pattern is not in the 36 slots or, for null, when all 36 are
        // filled.
        throw new IllegalStateException("no inventory slot for " + name);
    }

    private void replenish() {
        Minecraft.getInstance().renderToImage(0, 0); // a frame drawn: the screen updates its button
        // Takes the screen's first renderable as the replenish button and clicks 2 pixels inside
        // its top-left corner with button 0.
        Button button = Minecraft.getInstance().screen.renderables.get(0);
        Minecraft.getInstance().screen.mouseClicked(button.x + 2, button.y + 2, 0);
        settle();
        print("  seed pool: " + be.seedAmounts() + ", seeds ready " + be.seedsReady());
        showMenu();
        print("  ME storage: " + stock());
    }

    private void craft(int times) {
        List<IPatternDetails> offered = grid.getCraftingService().getPatterns();
        print("  patterns offered to AE2: " + offered.size());
        for (IPatternDetails p : offered) print("    " + describe(p));
        if (offered.isEmpty()) return;
        // Only the first offered pattern is submitted; pushed is printed against times, so a
        // shortfall shows in the output.
        long pushed = grid.getCraftingService().submit(offered.get(0), times);
        print("  crafts pushed " + pushed + " of " + times + ", waiting for power " + be.isPowerWaiting());
        print("  ME storage: " + stock());
    }

    private void tick(int times) {
        // Storage and stored AE power are printed once, after all the ticks.
        for (int n = 0; n < times; n++) server.tick();
        print("  ME storage: " + stock() + ", AE stored " + grid.getStoredPower());
    }

    private void save() {
        var registries = level.registryAccess();
        // Round-trips the block entity through a tag into a fresh one at the same position; "same
        // save" is true only if saving the copy gives an equal tag.
        CompoundTag tag = be.saveWithFullMetadata(registries);
        var copy = new RecursiveProxyCrafterBlockEntity(pos, be.getBlockState());
        copy.setLevel(level);
        copy.loadWithComponents(tag, registries);
        print("  saved and loaded: patterns " + copy.countFilledPatterns() + ", seeds " + copy.seedAmounts()
                + ", same save " + copy.saveWithFullMetadata(registries).equals(tag));
    }

    private void breakBlock() {
        // Kept for place-drop; the first drop must exist, and BLOCK_ENTITY_DATA on it shows
        // whether the crafter's data travels with the item.
        drops = level.destroyBlock(pos);
        print("  drops: " + names(drops) + ", keeps block entity data "
                + drops.get(0).has(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA));
    }

    private void render(String file, int mouseX, int mouseY, Path runDir) throws Exception {
        File out = runDir.resolve(file).toFile();
        // Draws the current screen with the mouse at (mouseX, mouseY) and writes it as a PNG into
        // the run folder.
        ImageIO.write(Minecraft.getInstance().renderToImage(mouseX, mouseY), "png", out);
        print("  screen drawn to " + out + " (" + Minecraft.getInstance().lastDrawnText.size() + " text runs)");
        print("  text: " + Minecraft.getInstance().lastDrawnText);
    }

    /** A recursive pattern item carrying the net pattern (and the world's first recipe id): its hover text and AE2's view. */
    private void recursiveItem() {
        // Takes the first pattern of the current solution, so the crafter must be READY, because
        // CycleSolution.of gives an empty pattern list for every other status; at least one recipe
        // must also be defined.
        var net = be.solution().patterns.get(0).data();
        ItemStack stack = new ItemStack(RegistrationHolder.RECURSIVE_PATTERN_ITEM.get());
        PatternDataAccess.set(stack, new RecursivePatternData(true, net.inputs(), net.outputs(), ItemStack.EMPTY,
                recipes.get(0).id().toString()));
        for (Component line : stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL)) {
            print("  hover: " + line.getString());
        }
        // Decoding through AE2 shows which IPatternDetails class the item becomes and what it
        // takes and gives.
        IPatternDetails details = PatternDetailsHelper.decodePattern(stack, level);
        print("  AE2 decodes it to " + details.getClass().getSimpleName() + ": " + describe(details));
    }

    private void guide(String page) {
        // null opens the index; otherwise "crafter" becomes vallaria:vallaria/crafter.
        ResourceLocation id = page == null ? null : ResourceLocation.fromNamespaceAndPath("vallaria", "vallaria/" + page);
        print("  guide page " + (page == null ? "index" : page) + " opened: " + GuideCompat.openGuidePage(player, id));
    }

    /** Lets the off-thread solve finish and its result land on the server thread. */
    private void settle() {
        // The first two ticks run whatever the status, then ticking goes on only while the status
        // is SOLVING, up to 200 ticks, with a 5 ms sleep after each so the solving thread can
        // progress.
        for (int n = 0; n < 200 && (n < 2 || be.solution().status == CycleSolver.CraftStatus.SOLVING); n++) {
            server.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps ticking.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** What the client menu holds after the snapshot payload. */
    private void showMenu() {
        // Does nothing when the client's open menu is not the crafter's, for example before use.
        if (!(Minecraft.getInstance().player.containerMenu instanceof RecursiveProxyCrafterMenu menu)) return;
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < menu.layout().slotCount(); i++) {
            // Only filled pattern slots are listed, each as index:decoded pattern.
            if (menu.slots.get(i).hasItem()) slots.add(i + ":" + describe(PatternDetailsHelper.decodePattern(menu.slots.get(i).getItem(), level)));
        }
        List<String> seeds = new ArrayList<>();
        // Each seed is shown as have/required, for example "x 3/4".
        menu.seedEntries().forEach(s -> seeds.add(name(s.key()) + " " + s.have() + "/" + s.required()));
        List<String> in = new ArrayList<>();
        menu.netInputs().forEach(e -> in.add(name(e.key()) + " " + AmountFormat.format(e.key(), e.amount())));
        List<String> out = new ArrayList<>();
        menu.netOutputs().forEach(e -> out.add(name(e.key()) + " " + AmountFormat.format(e.key(), e.amount())));
        print("  client menu: status " + menu.status() + (menu.seedsReady() ? " (seeds ready)" : "")
                + ", reject banner " + RecursiveProxyCrafterBlockEntity.PatternReject.fromOrdinal(menu.rejectOrdinal())
                + (menu.powerWaiting() ? ", waiting for power" : ""));
        print("    slots " + slots + " | seeds " + seeds + " | net in " + in + " | net out " + out);
    }

    private String describe(IPatternDetails p) {
        List<String> in = new ArrayList<>();
        for (IPatternDetails.IInput input : p.getInputs()) {
            // Only the first possible input is shown; its amount times the multiplier is the total
            // per craft, so 2 with multiplier 3 prints x6.
            GenericStack s = input.getPossibleInputs()[0];
            in.add(name(s.what()) + " x" + s.amount() * input.getMultiplier());
        }
        List<String> out = new ArrayList<>();
        p.getOutputs().forEach(s -> out.add(name(s.what()) + " x" + s.amount()));
        return in + " -> " + out;
    }

    private String stock() {
        List<String> out = new ArrayList<>();
        grid.getCachedInventory().forEach(e -> out.add(name(e.getKey()) + " " + e.getValue()));
        return out.toString();
    }

    private static List<GenericStack> stacks(String spec) {
        List<GenericStack> out = new ArrayList<>();
        for (String part : spec.split(",")) {
            List<String> w = words(part);
            // Each comma part must be "<id> <amount>", as in "a:b 3, fe 100"; a part missing its
            // amount throws.
            out.add(new GenericStack(key(w.get(0)), Long.parseLong(w.get(1))));
        }
        return out;
    }

    private static AEKey key(String id) {
        // "fe" is a reserved id for the FE energy key; any other id is looked up as an item.
        if (id.equals("fe")) return FluxKey.of(EnergyType.FE);
        return AEItemKey.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    private static String name(AEKey key) {
        return key.getDisplayName().getString();
    }

    private static String names(List<ItemStack> stacks) {
        List<String> out = new ArrayList<>();
        stacks.forEach(s -> out.add(s.getHoverName().getString()));
        return out.toString();
    }

    private static List<String> words(String s) {
        // Splits on runs of whitespace after trimming; an empty string gives a single empty word.
        return Arrays.asList(s.trim().split("\\s+"));
    }

    private static int i(List<String> w, int index) {
        // A missing or non-numeric word throws.
        return Integer.parseInt(w.get(index));
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
