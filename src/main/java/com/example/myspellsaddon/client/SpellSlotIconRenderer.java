package com.example.myspellsaddon.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a spell's chosen icon onto that spell's slot. The icon is registered as a dynamic texture
 * at {@code <namespace>:textures/gui/spell_icons/<path>.png}, the spell's own icon texture.
 */
public final class SpellSlotIconRenderer {

    private static final String ICON_PATH_PREFIX = "textures/gui/spell_icons/";
    private SpellSlotIconRenderer() {
    }

    /** Apply the icon for {@code id} by registering a new dynamic texture. No-op if icon empty/unrenderable. */
    public static void applyIcon(String id, String icon) {
        if (icon == null || icon.isBlank()) return;
        try {
            // Ids without a namespace are skipped, because the texture location is built from both
            // halves.
            int colon = id.indexOf(':');
            if (colon < 0) return;
            String namespace = id.substring(0, colon);
            String path = id.substring(colon + 1);
            // Registering a texture at this location replaces the spell's own icon texture for as
            // long as the game runs.
            ResourceLocation texLoc = new ResourceLocation(namespace, ICON_PATH_PREFIX + path + ".png");

            byte[] iconBytes = icon.startsWith(SpellIconImages.PREFIX)
                    ? SpellIconImages.png(icon) // picture from the icon folder
                    : loadItemIconBytes(icon);  // Minecraft item

            if (iconBytes == null) return;

            // Decode bytes to a NativeImage and register it under the spell's icon location.
            NativeImage img = NativeImage.m_271751_(iconBytes);
            DynamicTexture dynamic = new DynamicTexture(img);
            Minecraft.m_91087_().m_91097_().m_118495_(texLoc, dynamic);
        } catch (Exception ignored) {
            // Never crash rendering over an item-icon override lookup.
        }
    }

    // ---- Icon bytes: resolve to the item's icon TEXTURE, then read its PNG ----

    private static byte[] loadItemIconBytes(String itemId) {
        try {
            ResourceLocation id = ResourceLocation.m_135820_(itemId);
            if (id == null) return null;
            // 1) The item model's layer0 texture.
            JsonObject model = readJson(new ResourceLocation(id.m_135827_(), "models/item/" + id.m_135815_() + ".json"));
            if (model == null) return null;

            String tex = textureEntry(model, "layer0");
            if (tex != null) {
                byte[] bytes = readTextureBytes(tex);
                if (bytes != null) return bytes;
            }
            // 2) A block item points its icon at the block's own face instead, so fall back to the
            //    parent model's particle texture, or its first texture.
            if (!model.has("parent")) return null;
            // The parent is looked up directly under models/, so a parent reference must include
            // its folder, such as "block/stone".
            ResourceLocation parentId = ResourceLocation.m_135820_(model.get("parent").getAsString());
            if (parentId == null) return null;
            JsonObject parent = readJson(new ResourceLocation(parentId.m_135827_(), "models/" + parentId.m_135815_() + ".json"));
            if (parent == null) return null;
            String particle = textureEntry(parent, "particle");
            if (particle == null) particle = firstTextureEntry(parent);
            return particle == null ? null : readTextureBytes(particle);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The texture path stored under {@code key}, or null when there is none. */
    private static String textureEntry(JsonObject model, String key) {
        if (!model.has("textures")) return null;
        JsonObject textures = model.getAsJsonObject("textures");
        if (!textures.has(key)) return null;
        return textures.get(key).getAsString();
    }

    private static String firstTextureEntry(JsonObject model) {
        if (!model.has("textures")) return null;
        for (Map.Entry<String, JsonElement> entry : model.getAsJsonObject("textures").entrySet()) {
            // Only the first entry is wanted; the loop just takes whichever entry comes first in
            // the object.
            return entry.getValue().getAsString();
        }
        return null;
    }

    private static JsonObject readJson(ResourceLocation where) {
        try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215595_(where)) {
            // A missing resource throws an IOException, which is reported as null.
            return JsonParser.parseString(new String(stream.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readTextureBytes(String ref) {
        // Refs are "namespace:path" and point at textures/<path>.png.
        ResourceLocation texId = ResourceLocation.m_135820_(ref);
        if (texId == null) return null;
        // A ref such as "minecraft:item/apple" is read from "minecraft:textures/item/apple.png".
        ResourceLocation file = new ResourceLocation(texId.m_135827_(), "textures/" + texId.m_135815_() + ".png");
        try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215595_(file)) {
            return stream.readAllBytes();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

}
