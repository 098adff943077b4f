/*
 * Checks that loading the client mods gives an instance of the main mod class under
 * "myspellsaddon" and that eight particle ids in that namespace resolve in the particle registry.
 */
package com.example.myspellsaddon;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

class ModStartTest {
    @Test
    void loaderConstructsTheModAndItsParticleTypesAreRegistered() {
        assertInstanceOf(MySpellsAddon.class, ModLoader.load(Dist.CLIENT).get("myspellsaddon"));
        for (String id : new String[] {"custom_smoke", "shockwave", "fiery_smoke", "toxic_gas",
                "cryo_explosion", "abyssal_shroud", "image", "tinted"}) {
            // The id is the failure message, so a missing particle type is named in the report.
            assertNotNull(ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("myspellsaddon", id)), id);
        }
    }
}
