// Stand-in for Minecraft's Player: a named player with a position, an inventory and an open menu; ServerPlayer and LocalPlayer extend it.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu;
    private BlockPos position = new BlockPos(0, 0, 0);

    protected Player(String name) {
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Component getName() {
        return Component.literal(name);
    }

    /** host: the player walks to pos. */
    public void moveTo(BlockPos pos) {
        position = pos;
    }

    /** Whether pos lies within the player's block reach (4.5 blocks) plus the margin. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        // This measures from the player's block position to pos, whereas Minecraft measures from
        // the eyes to the block's box.
        double dx = pos.getX() - position.getX(), dy = pos.getY() - position.getY(), dz = pos.getZ() - position.getZ();
        double reach = 4.5 + margin;
        return dx * dx + dy * dy + dz * dz <= reach * reach;
    }

    public boolean hasDisconnected() {
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    /** NeoForge: opens the provider's menu; the client reads writeClientSideData's bytes, then pos. Server only. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return OptionalInt.empty();
    }
}
