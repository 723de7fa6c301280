/*
 * Block that creates a RecursiveProxyCrafterBlockEntity when placed. On the server it forwards
 * every tick to that entity's serverTick. A use with an empty hand opens that entity as a menu for
 * the player. The client gets no ticker, and a use there only returns SUCCESS.
 */
package com.vallaria.block;

import com.vallaria.Registration;
import com.vallaria.blockentity.RecursiveProxyCrafterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * 递归代理合成器方块: 创建方块实体, 服务端每 tick 驱动, 右键打开 GUI。
 */
public class RecursiveProxyCrafterBlock extends Block implements EntityBlock {
    public RecursiveProxyCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RecursiveProxyCrafterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null means no ticking on the client or for any other block entity type; the type check
        // here is what makes the cast in the lambda below hold.
        if (level.isClientSide || type != Registration.RECURSIVE_PROXY_BE.get()) return null;
        return (lvl, pos, st, be) -> ((RecursiveProxyCrafterBlockEntity) be).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // 服务端打开菜单; 客户端菜单先读 writeClientSideData, 再读方块坐标
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof RecursiveProxyCrafterBlockEntity be) {
            serverPlayer.openMenu(be, pos);
        }
        // SUCCESS is returned on both sides, even when no matching block entity was found, so the
        // use always counts as handled.
        return InteractionResult.SUCCESS;
    }
}
