// Stand-in for AE2's in-world tooltip plumbing (Jade/TOP): finds TooltipProviders with ServiceLoader,
// gathers server data for a block entity, then builds the client lines. Host: linesFor(blockEntity, player).
package appeng.api.integrations.igtooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import appeng.api.integrations.igtooltip.providers.BodyProvider;
import appeng.api.integrations.igtooltip.providers.ServerDataProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TooltipProviders {
    private TooltipProviders() {
    }

    private record Data(Class<?> beClass, ServerDataProvider<?> provider) {
    }

    private record Body(Class<?> beClass, Class<?> blockClass, BodyProvider<?> provider) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Component> linesFor(BlockEntity be, Player player) {
        List<Data> data = new ArrayList<>();
        List<Body> bodies = new ArrayList<>();
        class Reg implements BaseClassRegistration, CommonRegistration, ClientRegistration {
            public void addBaseBlockEntity(Class<? extends BlockEntity> beClass, Class<? extends Block> blockClass) {
            }

            public <T extends BlockEntity> void addBlockEntityData(ResourceLocation id, Class<T> beClass,
                    ServerDataProvider<? super T> provider) {
                data.add(new Data(beClass, provider));
            }

            public <T extends BlockEntity> void addBlockEntityBody(Class<T> beClass, Class<? extends Block> blockClass,
                    ResourceLocation id, BodyProvider<? super T> provider) {
                bodies.add(new Body(beClass, blockClass, provider));
            }
        }
        Reg reg = new Reg();
        for (TooltipProvider p : ServiceLoader.load(TooltipProvider.class)) {
            p.registerBlockEntityBaseClasses(reg);
            p.registerCommon(reg);
            p.registerClient(reg);
        }
        CompoundTag serverData = new CompoundTag();
        for (Data d : data) {
            // Server data is built in the same call here, while in Jade or TOP the provider runs
            // on the server and its data reaches the client in a packet.
            if (d.beClass().isInstance(be)) ((ServerDataProvider) d.provider()).provideServerData(player, be, serverData);
        }
        TooltipContext context = new TooltipContext(serverData, player);
        List<Component> lines = new ArrayList<>();
        for (Body b : bodies) {
            if (b.beClass().isInstance(be) && b.blockClass().isInstance(be.getBlockState().getBlock())) {
                ((BodyProvider) b.provider()).buildTooltip(be, context, lines::add);
            }
        }
        return lines;
    }
}
