// Stand-in for net.minecraft.client.resources.model.ModelManager (Minecraft), not the real code.
package net.minecraft.client.resources.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The client's baked models by location. The stand-in holds no game assets: every registered item
 * gets a flat model at {@code <item id>#inventory} showing the sprite {@code <ns>:item/<path>}
 * ({@code <ns>:block/<path>} for block items); an additional model is read from
 * {@code assets/<ns>/models/<path>.json} (its {@code layer0}, else {@code particle} texture) and is
 * the missing model when that file is absent.
 */
public class ModelManager {
    private final BakedModel missing = new SimpleBakedModel(
            new ModelResourceLocation(new ResourceLocation("builtin/missing"), "missing"), sprite(new ResourceLocation("missingno")));
    /** The baked models by location (host/test read-out). */
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    private static TextureAtlasSprite sprite(ResourceLocation name) {
        return new TextureAtlasSprite(InventoryMenu.f_39692_, name, 0f, 1f, 0f, 1f);
    }

    /** The model at a location, or the missing model. */
    public BakedModel m_119422_(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    /** The model at a location, or the missing model (Forge's lookup by plain location). */
    public BakedModel getModel(ResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    /** The model drawn where a model is missing. */
    public BakedModel m_119409_() {
        return missing;
    }

    /**
     * Host entry point of the client load: bakes the item models and the additional models into a
     * new map (before mods modify the result).
     */
    public Map<ResourceLocation, BakedModel> bake(Collection<ResourceLocation> additional) {
        Map<ResourceLocation, BakedModel> baked = new HashMap<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            String folder = item instanceof BlockItem ? "block/" : "item/";
            ModelResourceLocation location = new ModelResourceLocation(id, "inventory");
            // Items get a flat sprite model here whatever their model file says; the game reads
            // each item's model JSON.
            baked.put(location, new SimpleBakedModel(location, sprite(new ResourceLocation(id.m_135827_(), folder + id.m_135815_()))));
        }
        for (ResourceLocation location : additional) {
            baked.put(location, bakeFile(location));
        }
        return baked;
    }

    private BakedModel bakeFile(ResourceLocation location) {
        ResourceLocation file = new ResourceLocation(location.m_135827_(), "models/" + location.m_135815_() + ".json");
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(file)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
            String texture = textures.has("layer0") ? textures.get("layer0").getAsString()
                    : textures.has("particle") ? textures.get("particle").getAsString() : "missingno";
            return new SimpleBakedModel(location, sprite(new ResourceLocation(texture)));
        } catch (IOException | RuntimeException e) {
            return missing;
        }
    }

    /** Host entry point of the client load: takes the baking result as the mods left it. */
    public void apply(Map<ResourceLocation, BakedModel> baked) {
        models.clear();
        models.putAll(baked);
    }
}
