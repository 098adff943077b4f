// Stand-in for io.redspace.ironsspellbooks.api.magic.MagicData (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/** An entity's magic state (one per entity). The stand-in spells cost no mana, so it holds nothing yet. */
public class MagicData {
    private static final Map<LivingEntity, MagicData> BY_ENTITY = new WeakHashMap<>();

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        return BY_ENTITY.computeIfAbsent(entity, e -> new MagicData());
    }
}
