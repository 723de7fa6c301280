// Stand-in for Minecraft's ServerLevel: the server's level; host places, uses and breaks blocks and ticks it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new HashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** host: places the stack's block; its block entity loads the stack's BLOCK_ENTITY_DATA, then onLoad(). */
    @SuppressWarnings("unchecked")
    public BlockEntity placeBlock(BlockPos pos, ItemStack stack) {
        Block block = ((BlockItem) stack.getItem()).getBlock();
        BlockState state = block.defaultBlockState();
        states.put(pos, state);
        if (!(block instanceof EntityBlock eb)) return null;
        BlockEntity be = eb.newBlockEntity(pos, state);
        if (be == null) return null;
        be.setLevel(this);
        CustomData data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (data != null) be.loadWithComponents(data.copyTag(), registryAccess());
        be.clearRemoved();
        blockEntities.put(pos, be);
        BlockEntityTicker<?> ticker = eb.getTicker(this, state, be.getType());
        if (ticker != null) tickers.put(pos, (BlockEntityTicker<BlockEntity>) ticker);
        be.onLoad();
        return be;
    }

    /** host: a player uses the block at pos with an empty hand. */
    public InteractionResult useBlock(BlockPos pos, ServerPlayer player) {
        BlockState state = getBlockState(pos);
        return state == null ? InteractionResult.PASS : state.useWithoutItem(this, player, new BlockHitResult(pos));
    }

    /** host: breaks the block; the drop carries the block entity's components; the block entity is removed. */
    public List<ItemStack> destroyBlock(BlockPos pos) {
        BlockState state = states.remove(pos);
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (state == null) return List.of();
        // The drop is always one stack of the block's item, whereas Minecraft drops whatever the
        // block's loot table gives.
        ItemStack drop = new ItemStack(state.getBlock().asItem());
        if (be != null) {
            drop.applyComponents(be.collectComponents());
            be.setRemoved();
        }
        return List.of(drop);
    }

    /** host: the chunk holding pos is saved, then unloads (onChunkUnloaded, setRemoved); returns the saved block entity data. */
    public CompoundTag unloadBlock(BlockPos pos) {
        states.remove(pos);
        tickers.remove(pos);
        BlockEntity be = blockEntities.remove(pos);
        CompoundTag saved = be.saveWithFullMetadata(registryAccess());
        be.onChunkUnloaded();
        be.setRemoved();
        return saved;
    }

    /** host: queued server tasks, game time +1, block entity tickers, then each player's open menu (closed when no longer valid). */
    public void tick() {
        server.runTasks();
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            e.getValue().tick(this, e.getKey(), be.getBlockState(), be);
        }
        for (ServerPlayer p : players) {
            if (p.containerMenu == null) continue;
            if (p.containerMenu.stillValid(p)) p.containerMenu.broadcastChanges();
            else p.closeContainer();
        }
    }
}
