// Stand-in for Minecraft's TextureAtlasSprite: names a texture (no pixels; GuiGraphics.blit colours it from the name).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }
}
