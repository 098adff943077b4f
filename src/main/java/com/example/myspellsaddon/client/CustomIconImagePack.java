package com.example.myspellsaddon.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The pictures of {@code config/cc spell icons} as item models: a client resource pack holding, for
 * each picture, its square PNG as the texture {@code myspellsaddon:item/cc_spell_icons/<name>} and a
 * flat item model of it at {@link #modelLocation}. The pack is added on every resource load and the
 * models are registered as additional models, so the model manager bakes them for
 * {@link ScrollIconOverride}. The pictures are read when the pack opens (each resource reload).
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CustomIconImagePack implements PackResources {
    private static final String ID = "myspellsaddon_spell_icons";
    private static final String DIR = "item/cc_spell_icons/";
    /** Client resource pack format of this game version. */
    private static final int PACK_FORMAT = 15;

    /** Each file of the pack by its path under {@code assets/myspellsaddon/}. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    /**
     * All files are built here, in memory. A picture whose PNG is null is skipped, so no model
     * points at a missing texture. Each model uses item/generated as its parent, with layer0 set
     * to that picture's texture.
     */
    private CustomIconImagePack() {
        for (SpellIconImages.Image image : SpellIconImages.images()) {
            byte[] png = SpellIconImages.png(SpellIconImages.PREFIX + image.name());
            if (png == null) continue;
            files.put("textures/" + DIR + image.name() + ".png", png);
            files.put("models/" + DIR + image.name() + ".json", ("{\"parent\":\"minecraft:item/generated\","
                    + "\"textures\":{\"layer0\":\"myspellsaddon:" + DIR + image.name() + "\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Where the model of the picture {@code name} is baked. */
    public static ResourceLocation modelLocation(String name) {
        // Must name the same path as the model file written in the constructor, or the registered
        // model has nothing to load.
        return new ResourceLocation("myspellsaddon", DIR + name);
    }

    /** Adds this pack to the client's resources, above the mods' own. */
    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // Only client resources get this pack; data packs get nothing.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        // The supplier builds a new pack, and so rereads the pictures, each time the pack is
        // opened. TOP puts it above the other packs, so its files win on a shared path.
        event.addRepositorySource(packs -> packs.accept(Pack.m_245429_(ID, Component.m_237113_("Custom spell icons"),
                true, id -> new CustomIconImagePack(), PackType.CLIENT_RESOURCES, Pack.Position.TOP, PackSource.f_10528_)));
    }

    /** Has a model baked for every picture, though no item names it. */
    @SubscribeEvent
    public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        // Registers each picture's model under modelLocation, the same location that is looked up
        // later.
        for (SpellIconImages.Image image : SpellIconImages.images()) {
            event.register(modelLocation(image.name()));
        }
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... path) {
        // The pack holds no files outside its assets, so this returns null for every path.
        return null;
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        // Keys are paths under assets/myspellsaddon/, matching a location's path, for example
        // "textures/item/cc_spell_icons/star.png". Any other namespace or pack type gives null.
        byte[] data = type == PackType.CLIENT_RESOURCES && location.m_135827_().equals("myspellsaddon")
                ? files.get(location.m_135815_()) : null;
        // Each call opens a new stream over the same bytes, so a resource can be read more than
        // once.
        return data == null ? null : () -> new ByteArrayInputStream(data);
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, PackResources.ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !namespace.equals("myspellsaddon")) return;
        files.forEach((file, data) -> {
            // Lists only files below the asked folder. For example, "models/item" matches
            // "models/item/cc_spell_icons/star.json" but not "models/itemx.json".
            if (file.startsWith(path + "/")) {
                output.accept(new ResourceLocation(namespace, file), () -> new ByteArrayInputStream(data));
            }
        });
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        // The only namespace this pack serves, and only for client resources.
        return type == PackType.CLIENT_RESOURCES ? Set.of("myspellsaddon") : Set.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) {
        // Only the pack metadata section is answered; every other section gives null.
        return serializer == PackMetadataSection.f_10366_
                ? (T) new PackMetadataSection(Component.m_237113_("Pictures of config/cc spell icons"), PACK_FORMAT) : null;
    }

    @Override
    public String m_5542_() {
        return ID;
    }

    /**
     * Nothing to release: every file is an in-memory byte array.
     */
    @Override
    public void close() {
    }
}
