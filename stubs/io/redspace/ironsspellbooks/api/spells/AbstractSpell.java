// Stand-in for io.redspace.ironsspellbooks.api.spells.AbstractSpell (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** A spell of the spellbook mod. Subclasses name it, configure it and do its effect in {@link #onCast}. */
public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    /** The id as text, {@code namespace:path}. */
    public String getSpellId() {
        return getSpellResource().toString();
    }

    public MutableComponent getDisplayName(Player player) {
        return Component.m_237115_("spell." + getSpellResource().m_135827_() + "." + getSpellResource().m_135815_());
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public boolean allowLooting() {
        return true;
    }

    /** The animation the caster plays when the cast starts, by cast type. */
    public AnimationHolder getCastStartAnimation() {
        return switch (getCastType()) {
            case INSTANT -> new AnimationHolder("instant_projectile", true);
            case CONTINUOUS -> new AnimationHolder("continuous_thrust", false);
            case LONG -> new AnimationHolder("charge_arms", true);
            default -> AnimationHolder.none();
        };
    }

    /** The spell's effect; the base does nothing. */
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
    }

    /**
     * Host entry point: casts the spell as the mod does once a cast goes through. The casting client
     * (the local player standing for {@code player}) starts the cast animation from
     * {@link #getCastStartAnimation()}, then {@link #onCast} runs on the server.
     */
    public void castSpell(Level level, int spellLevel, ServerPlayer player, CastSource castSource) {
        LocalPlayer local = FMLEnvironment.dist.isClient() ? Minecraft.m_91087_().f_91074_ : null;
        if (local != null && local.serverPlayer() == player) {
            getCastStartAnimation().getForPlayer().ifPresent(a -> ClientSpellCastHelper.animatePlayerStart(local, a));
        }
        // The mod's castSpell also spends mana and starts the cooldown; this one only animates and
        // runs onCast.
        onCast(level, spellLevel, player, castSource, MagicData.getPlayerMagicData(player));
    }
}
