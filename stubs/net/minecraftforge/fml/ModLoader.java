// Stand-in for Forge's mod loader (net.minecraftforge.fml.ModLoader, Forge), not the real code.
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Host entry point: boots the vanilla registries, finds the {@code @Mod} classes and the
 * {@code @Mod.EventBusSubscriber} classes on the class path, constructs the mods, registers the
 * subscribers by bus and side, fills the registries and posts the setup events.
 */
public class ModLoader {
    private static Map<String, Object> mods;

    /** Loads every mod once; later calls give the same mods. */
    public static synchronized Map<String, Object> load(Dist dist) {
        if (mods != null) return mods;
        FMLEnvironment.dist = dist;
        Bootstrap.m_135870_();
        List<Class<?>> classes = scanClassPath();
        Map<String, Object> loaded = new LinkedHashMap<>();
        // All mods share this one MOD bus, unlike Forge, which gives each mod its own bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            loaded.put(mod.value(), construct(c));
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber is registered only when its modid names a mod loaded above. Forge
            // instead falls back to the mod that owns the class when modid is left out.
            if (sub == null || !loaded.containsKey(sub.modid())) continue;
            if (!Arrays.asList(sub.value()).contains(dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new FMLClientSetupEvent());
            loadClientResources(modBus);
        }
        mods = Collections.unmodifiableMap(loaded);
        return mods;
    }

    /** Host entry point: the client's resource reload (F3+T in the game), once the mods are loaded. */
    public static synchronized void reloadClientResources() {
        loadClientResources(FMLJavaModLoadingContext.get().getModEventBus());
    }

    /**
     * The client's resource load: the mods' resource packs (TOP ones first), particle providers into
     * the particle engine, entity renderer providers, the additional models, baking (mods may modify
     * the result), then the renderers.
     */
    private static void loadClientResources(IEventBus modBus) {
        Minecraft mc = Minecraft.m_91087_();
        AddPackFindersEvent finders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
        modBus.post(finders);
        List<PackResources> packs = new ArrayList<>();
        for (Pack pack : finders.packs()) {
            if (pack.position() == Pack.Position.TOP) packs.add(0, pack.open());
            else packs.add(pack.open());
        }
        mc.setResourcePacks(packs);
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        ModelEvent.RegisterAdditional additional = new ModelEvent.RegisterAdditional();
        modBus.post(additional);
        Map<ResourceLocation, BakedModel> baked = mc.m_91304_().bake(additional.models());
        modBus.post(new ModelEvent.ModifyBakingResult(baked));
        mc.m_91304_().apply(baked);
        modBus.post(new ModelEvent.BakingCompleted(mc.m_91304_()));
        mc.m_91290_().createRenderers(renderers.providers());
    }

    private static Object construct(Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + c.getName(), e);
        }
    }

    private static List<Class<?>> scanClassPath() {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader cl = ModLoader.class.getClassLoader();
        try {
            Enumeration<URL> roots = cl.getResources("");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only class-path roots that are folders are walked, so classes packed in jars are
                // never found here. Forge instead finds mods through their mod files.
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        String name = root.relativize(p).toString().replace('\\', '/');
                        name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                        if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
                        try {
                            out.add(Class.forName(name, false, cl));
                        } catch (ClassNotFoundException | LinkageError ignored) {
                            // Not loadable here; not a mod class.
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not scan the class path", e);
        }
        return out;
    }
}
