package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The spell pool of the Spell Maker in the spellbook mod's spell registry. Every template gets
 * {@link SpellMakerTemplates#TEMPLATE_POOL_SIZE} versions ({@code <id>_template}, then {@code _v1}
 * ...) of every id {@code ScrollCrafting.basePoolKey} can form: one per school when the template has
 * a school param, and for hybrid one per school, plain and hold-to-cast. SPELLS must be registered on
 * the mod event bus.
 */
public class ModSpells {
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "myspellsaddon");

    /**
     * This runs when the class loads, so only templates already in SpellMakerTemplates.all() at
     * that point get a pool.
     */
    public static final List<RegistryObject<AbstractSpell>> SPELL_MAKER_TEMPLATE_SPELLS = registerTemplateSpells();

    private static List<RegistryObject<AbstractSpell>> registerTemplateSpells() {
        List<RegistryObject<AbstractSpell>> out = new ArrayList<>();
        for (SpellMakerTemplate template : SpellMakerTemplates.all()) {
            // Hybrid is recognised by its id "hybrid" alone.
            boolean hybrid = template.id().equals("hybrid");
            boolean schooled = hybrid || template.params().stream().anyMatch(def -> def.type() == ParamType.SCHOOL);
            // A template with no school param gets a single null school, so the loops below still
            // register its versions once.
            List<String> schools = new ArrayList<>(schooled ? Arrays.asList(SchoolIds.ALL) : Collections.singletonList(null));
            // A template whose default school is not one of the listed schools still gets its pool.
            template.params().stream().filter(def -> def.type() == ParamType.SCHOOL && !hybrid)
                    .map(ParamDef::defaultValue).filter(id -> !schools.contains(id)).findFirst().ifPresent(schools::add);
            for (String school : schools) {
                // Only hybrid gets a hold-to-cast copy. With S schools and pool size P, hybrid
                // registers S × 2 × P spells and other schooled templates S × P.
                for (boolean hold : hybrid ? new boolean[]{false, true} : new boolean[]{false}) {
                    for (int v = 0; v < SpellMakerTemplates.TEMPLATE_POOL_SIZE; v++) {
                        GenericTemplateSpell spell = new GenericTemplateSpell(template, school, v, hold);
                        // Registered under the spell's resource path. Two versions forming the
                        // same path would clash in SPELLS.
                        out.add(SPELLS.register(spell.getSpellResource().m_135815_(), () -> spell));
                    }
                }
            }
        }
        // The returned list cannot be modified.
        return List.copyOf(out);
    }
}
