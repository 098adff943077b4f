/*
 * Sends beam and impact visuals for custom spells to nearby clients, and holds the Spell Maker
 * settings and ready-made presets that drive them. A caller passes points to path, line or
 * pathWith; the style and visual values are read from ParamValues, clamped, and packed into one
 * BeamPacket sent to players near the beam. The boolean result tells the caller whether to hide
 * its own particle trail. Static counters, shared by every level, cap packets per server tick and
 * let withoutBeams switch beams off. onServerTick resets the cap at the start of each tick.
 */
package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.network.BeamPacket;
import com.example.myspellsaddon.network.ModNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Beam rendering for custom spells.
 *
 *  <p>When an effect's <b>Beam Style</b> is set to something other than Particles, a beam
 * packet is sent to nearby players describing a beam through the effect's points, and the
 * caller is told whether to hide its own particle trail. The visual knobs are per-effect
 * <b>Spell Maker settings</b>; {@link #PRESETS} offers ready-made combinations of them.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeamFx {
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private BeamFx() {}

	// ---- styles -----------------------------------------------------------------

	public static final String STYLE_KEY = "beamStyle";
	/**
	 * Display names of the beam styles, matched by styleIndex ignoring case. Each name's array
	 * position is its int code, so the order must stay in step with the constants below. For
	 * example, "Pulse Stream" sits at index 7, which is DASHED.
	 */
	public static final String[] STYLES = {
		"Particles", "Smooth Beam", "Lightning", "Light Pillar", "Item Texture",
		"Helix", "Wave", "Pulse Stream", "Orbs", "Comet", "Flame",
		"Twisting Ribbons", "Vortex Rings", "Aurora",
	};
	/**
	 * Style codes, equal to positions in STYLES. PARTICLES (0) means no beam and is also what
	 * styleIndex returns for an unknown name.
	 */
	public static final int PARTICLES = 0, SMOOTH = 1, LIGHTNING = 2, PILLAR = 3, TEXTURE = 4,
		HELIX = 5, WAVE = 6, DASHED = 7, ORBS = 8, COMET = 9, FLAME = 10,
		RIBBONS = 11, RINGS = 12, AURORA = 13;

	// ---- impact effects (applied where the beam lands) -------------------------

	public static final String IMPACT_KEY = "beamImpact";
	/**
	 * Impact names. The array position is the impact code sent in the packet, and
	 * impactDescription switches on the same numbers. Index 0, "None", means no impact: impactAt
	 * returns early for any type at or below 0.
	 */
	public static final String[] IMPACTS = {
		"None", "Flash", "Ring Burst", "Starburst", "Shockwave", "Spark Spray",
		"Rune Circle", "Light Column", "Explosion", "Ground Cracks", "Spark Fountain",
	};

	/** Impact burst at {@code point}, oriented along the incoming {@code direction}
	 * (straight down when the direction is zero), sent without a connecting beam. */
	public static void impactAt(ServerLevel level, Vec3 point, Vec3 direction, int impactType,
		int color, int coreColor, float impactSize, int impactTicks, String sparkleParticle) {
		// Each impact burst uses one slot of the same per-tick budget that pathWith draws on. Once
		// 160 packets have gone out this tick, further bursts are dropped silently.
		if (impactType <= 0 || level == null || sentThisTick >= BUDGET_PER_TICK) return;
		sentThisTick++;
		// A direction whose squared size is below 1.0E-8 counts as zero and falls back to straight
		// down. Any other direction is scaled to unit length, so the 0.3 offset below is always
		// 0.3 blocks.
		Vec3 dir = direction.m_82556_() < 1.0E-8 ? new Vec3(0, -1, 0) : direction.m_82541_();
		// Two close points give the renderer a well-defined beam direction for the fan.
		List<Vec3> pts = List.of(point.m_82546_(dir.m_82490_(0.3)), point);
		// Arguments follow the same order as in pathWith. The style is IMPACT_ONLY, and the beam
		// itself has fixed values: width 0.1, glow 1, no jitter or branches, 1 tick, no texture,
		// no taper or pulse, 1 strand and no sparkles. The burst colour reuses color. 0xFFFFFFFF
		// fills the fade-to and sparkle colour slots, the same value parseColor returns for a
		// blank field.
		BeamPacket packet = new BeamPacket(IMPACT_ONLY, pts,
			color, coreColor, 0.1f, 1f, 0f, 0, 1, "",
			level.f_46441_.m_188505_(), 0f, 0xFFFFFFFF, 0f, 0f, 1, 0, sparkleParticle, true,
			0, 1f, impactType, impactSize, color, impactTicks, 0xFFFFFFFF);
		// Forge delivers the packet to players within 96 blocks of the hit point who are in the
		// level's dimension.
		ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
			point.f_82479_, point.f_82480_, point.f_82481_, 96.0, level.m_46472_())), packet);
	}

	// ---- presets -----------------------------------------------------------------

	/** The Beam category's editor fields, with the given default style and glow color. */
	public static List<ParamDef> params(String defaultStyle, String defaultColor) {
		// The list order is the editor order, and applyPreset walks this list to reset defaults.
		// Keys must match the strings pathWith reads; a key present here but never read has no
		// visual effect. The impact field uses the BEAM_STYLE type, as the style field does.
		return List.of(
			new ParamDef(STYLE_KEY, ParamType.BEAM_STYLE, defaultStyle, "Beam Style"),
			new ParamDef("beamColor", ParamType.COLOR, defaultColor, "Beam Glow Color"),
			new ParamDef("beamCoreColor", ParamType.COLOR, "#FFFFFF", "Beam Core Color"),
			ParamDef.floatParam("beamWidth", 0.15f, "Beam Width"),
			ParamDef.floatParam("beamGlow", 3.0f, "Beam Glow Size (x width)"),
			ParamDef.floatParam("beamJitter", 0.35f, "Jaggedness / Helix & Wave Size / Aurora Height"),
			ParamDef.intParam("beamBranches", 2, "Lightning Branches"),
			ParamDef.intParam("beamTicks", 5, "Beam Linger (ticks)"),
			// ---- universal options ----
			ParamDef.floatParam("beamTaper", 0f, "Beam Taper at End (0 = even, 1 = to a point)"),
			ParamDef.floatParam("beamTaperStart", 0f, "Beam Taper at Start (both at 1 = a slash shape)"),
			ParamDef.intParam("beamStrands", 1, "Beam Strands (parallel streaks, 1-5)"),
			ParamDef.intParam("beamSparkles", 0, "Beam Sparkles per Tick (0 = none)"),
			ParamDef.particleParam("beamSparkleParticle", "minecraft:end_rod", "Beam Sparkle Particle"),
			ParamDef.boolParam("beamSparkleTint", true, "Tint Sparkles to the Beam's Colors"),
			new ParamDef("beamSparkleColor", ParamType.COLOR, "", "Sparkle Color (blank = the beam's colors)"),
			new ParamDef("beamEndColor", ParamType.COLOR, "", "Beam Fade-To Color (blank = none)"),
			ParamDef.floatParam("beamPulse", 0f, "Beam Pulse (0 = steady)"),
			// ---- orb / pulse behavior ----
			ParamDef.intParam("beamCount", 0, "Orbs / Pulses Count (0 = fill the beam, 1 = one single orb)"),
			ParamDef.floatParam("beamFlowSpeed", 1.0f, "Flow Speed (orbs, pulses, twists)"),
			// ---- impact: what happens where the beam lands ----
			new ParamDef(IMPACT_KEY, ParamType.BEAM_STYLE, "None", "Impact Effect (where the beam lands)"),
			ParamDef.floatParam("beamImpactSize", 1.5f, "Impact Size"),
			new ParamDef("beamImpactColor", ParamType.COLOR, "", "Impact Color (blank = beam colors)"),
			ParamDef.intParam("beamImpactTicks", 12, "Impact Duration (ticks)"),
			ParamDef.itemParam("beamTexture", "minecraft:blaze_rod", "Beam Texture (Item Texture style)"),
			ParamDef.boolParam("beamKeepParticles", false, "Keep Particles Too")
		);
	}

	/** Full parameter list with the default style and color. */
	public static List<ParamDef> params() { return params("Particles", "#66CCFF"); }

	/** A one-click Beam look: a name, a description and the settings it writes. */
	public record Preset(String name, String description, Map<String, String> settings) {}

	/** Packet style value for an impact burst with no beam. */
	public static final int IMPACT_ONLY = -1;

	/**
	 * A public, mutable list filled once by the static block below. Presets appear in the order
	 * preset() was called.
	 */
	public static final List<Preset> PRESETS = new java.util.ArrayList<>();
	static { // name, description, settings (applied on top of the prefixed defaults)
		// Each preset starts from look(), which sets the five base keys. Extra put calls then add
		// the style-specific values. All values are stored as strings, the same form applyPreset
		// writes through setRaw.
		preset("Classic Laser", "A clean, even glowing laser.",
			look("Smooth Beam", "#66CCFF", "#FFFFFF", 0.15f, 3.0f));
		var fadingRay = look("Smooth Beam", "#FF8A1E", "#FFF2A0", 0.2f, 3.0f);
		fadingRay.put("beamTaper", "1"); fadingRay.put("beamEndColor", "#C21E00");
		preset("Fading Ray", "Hot orange ray that narrows and reddens toward its tip.", fadingRay);
		var energySlash = look("Smooth Beam", "#33FF66", "#FFFFFF", 0.25f, 3.0f);
		// Tapering both ends to 1 gives the thin-thick-thin slash described in the taper-start
		// label.
		energySlash.put("beamTaper", "1"); energySlash.put("beamTaperStart", "1");
		energySlash.put("beamStrands", "3"); energySlash.put("beamSparkles", "4");
		energySlash.put("beamTicks", "8");
		energySlash.put("beamSparkleParticle", "minecraft:glow"); energySlash.put("beamSparkleTint", "true");
		preset("Energy Slash", "Thin-thick-thin slash with three streaks and sparkles (best on curved effects).", energySlash);

		var lightningBolt = look("Lightning", "#9FD7FF", "#FFFFFF", 0.12f, 3.0f);
		lightningBolt.put("beamJitter", "0.45"); lightningBolt.put("beamBranches", "3");
		lightningBolt.put("beamTicks", "4");
		preset("Lightning Bolt", "Jagged crackling bolt with side branches.", lightningBolt);
		var arcaneStorm = look("Lightning", "#B266FF", "#F2E0FF", 0.1f, 4.0f);
		arcaneStorm.put("beamJitter", "0.7"); arcaneStorm.put("beamBranches", "5");
		arcaneStorm.put("beamSparkles", "2");
		preset("Arcane Storm", "Wild purple lightning that throws sparks.", arcaneStorm);

		var holyPillar = look("Light Pillar", "#FFE38A", "#FFFFFF", 0.4f, 3.5f);
		holyPillar.put("beamTicks", "12");
		preset("Holy Pillar", "Golden light that shoots out and fades toward the far end.", holyPillar);

		var voidBeam = look("Smooth Beam", "#7A2BFF", "#E6CCFF", 0.22f, 3.5f);
		voidBeam.put("beamPulse", "1"); voidBeam.put("beamEndColor", "#1A0033");
		preset("Void Beam", "Throbbing purple beam darkening into the void.", voidBeam);
		var plasmaStream = look("Smooth Beam", "#FF3DF5", "#FFFFFF", 0.18f, 3.0f);
		plasmaStream.put("beamPulse", "0.6"); plasmaStream.put("beamStrands", "2");
		plasmaStream.put("beamSparkles", "2");
		preset("Plasma Stream", "Pink plasma with a twin streak and sparks.", plasmaStream);
		var frostRay = look("Smooth Beam", "#8FF3FF", "#FFFFFF", 0.18f, 3.0f);
		frostRay.put("beamTaper", "0.6"); frostRay.put("beamEndColor", "#3A7BFF");
		frostRay.put("beamSparkles", "3"); frostRay.put("beamSparkleParticle", "minecraft:snowflake");
		frostRay.put("beamSparkleTint", "true");
		preset("Frost Ray", "Icy beam fading to deep blue, shedding frost sparkles.", frostRay);
		var sunLance = look("Smooth Beam", "#FFB000", "#FFFFFF", 0.35f, 4.0f);
		sunLance.put("beamTaper", "0.8"); sunLance.put("beamSparkles", "2");
		preset("Sun Lance", "Thick blazing lance of sunlight.", sunLance);
		var toxicSpray = look("Smooth Beam", "#7CFF00", "#E8FFB0", 0.2f, 3.0f);
		toxicSpray.put("beamTaper", "1"); toxicSpray.put("beamEndColor", "#2F6B00");
		toxicSpray.put("beamStrands", "2"); toxicSpray.put("beamSparkles", "3");
		toxicSpray.put("beamSparkleParticle", "minecraft:item_slime");
		toxicSpray.put("beamSparkleTint", "false");
		preset("Toxic Spray", "Acid-green spray that thins and darkens as it goes.", toxicSpray);
		var bloodTether = look("Smooth Beam", "#B3001B", "#FF6680", 0.1f, 2.5f);
		bloodTether.put("beamTaper", "0.3"); bloodTether.put("beamPulse", "0.4");
		preset("Blood Tether", "Thin pulsing red tether.", bloodTether);
		var sniperTrace = look("Smooth Beam", "#FFFFFF", "#FFFFFF", 0.08f, 5.0f);
		sniperTrace.put("beamTicks", "3");
		preset("Sniper Trace", "A quick, thin white line that vanishes almost at once.", sniperTrace);
		var blazeRodChain = look("Item Texture", "#FFAA33", "#FFFFFF", 0.2f, 2.0f);
		blazeRodChain.put("beamTexture", "minecraft:blaze_rod");
		preset("Blaze Rod Chain", "The blaze rod texture lined up along the beam (pick another item after).", blazeRodChain);

		var dnaHelix = look("Helix", "#33E0FF", "#FFFFFF", 0.12f, 3.0f);
		dnaHelix.put("beamEndColor", "#FF4FD8"); dnaHelix.put("beamStrands", "2");
		preset("DNA Helix", "Two cyan-to-pink strands twisting around each other.", dnaHelix);
		var dragonCoil = look("Helix", "#FF5A1F", "#FFE0A0", 0.14f, 3.5f);
		dragonCoil.put("beamStrands", "3"); dragonCoil.put("beamSparkles", "3");
		dragonCoil.put("beamEndColor", "#FFC21E");
		dragonCoil.put("beamSparkleParticle", "minecraft:flame"); dragonCoil.put("beamSparkleTint", "false");
		preset("Dragon Coil", "Three fiery strands coiling forward, throwing embers.", dragonCoil);
		var thunderCoil = look("Helix", "#FFE34D", "#FFFFFF", 0.1f, 3.0f);
		thunderCoil.put("beamStrands", "2"); thunderCoil.put("beamJitter", "0.6");
		thunderCoil.put("beamPulse", "0.6");
		preset("Thunder Coil", "Wide yellow coil that crackles with a pulse.", thunderCoil);

		var spiritWave = look("Wave", "#2EF2C2", "#E0FFF7", 0.15f, 3.0f);
		spiritWave.put("beamTaper", "0.5");
		preset("Spirit Wave", "Teal ripple drifting outward.", spiritWave);
		var sonicWave = look("Wave", "#BFE6FF", "#FFFFFF", 0.12f, 4.0f);
		sonicWave.put("beamPulse", "1"); sonicWave.put("beamStrands", "2");
		preset("Sonic Wave", "Pale twin ripples that throb like sound.", sonicWave);
		var natureVine = look("Wave", "#5BD13B", "#E6FFC7", 0.14f, 2.5f);
		natureVine.put("beamEndColor", "#7A5230"); natureVine.put("beamJitter", "0.5");
		preset("Nature Vine", "Green ripple browning toward the tip like a vine.", natureVine);

		preset("Pulse Cannon", "Blue energy pulses firing down the line.",
			look("Pulse Stream", "#3D8BFF", "#FFFFFF", 0.18f, 3.0f));
		var tracerRounds = look("Pulse Stream", "#FFD84D", "#FFFFFF", 0.07f, 2.5f);
		tracerRounds.put("beamTicks", "4");
		preset("Tracer Rounds", "Quick thin yellow tracers.", tracerRounds);
		var heartbeatLine = look("Pulse Stream", "#FF2E2E", "#FFB3B3", 0.14f, 3.0f);
		heartbeatLine.put("beamPulse", "0.8");
		preset("Heartbeat Line", "Red pulses beating along the beam.", heartbeatLine);

		preset("Plasma Bolts", "Pink plasma orbs streaming toward the target.",
			look("Orbs", "#FF3DF5", "#FFFFFF", 0.22f, 3.0f));
		var soulChain = look("Orbs", "#58F0FF", "#E8FFFF", 0.2f, 3.0f);
		soulChain.put("beamEndColor", "#2E64FF"); soulChain.put("beamSparkles", "2");
		soulChain.put("beamSparkleParticle", "minecraft:soul"); soulChain.put("beamSparkleTint", "false");
		preset("Soul Chain", "Pale soul orbs linked along the beam.", soulChain);
		var emberTrail = look("Orbs", "#FF8A1E", "#FFF2A0", 0.18f, 3.0f);
		emberTrail.put("beamSparkles", "3"); emberTrail.put("beamSparkleParticle", "minecraft:lava");
		emberTrail.put("beamSparkleTint", "false");
		preset("Ember Trail", "Glowing embers rolling down the line, shedding sparks.", emberTrail);

		var rainbowRay = look("Smooth Beam", "#FF2E2E", "#FFFFFF", 0.2f, 3.0f);
		rainbowRay.put("beamEndColor", "#8A2EFF"); rainbowRay.put("beamStrands", "3");
		preset("Rainbow Ray", "Red fading to violet across three streaks.", rainbowRay);
		var iceLance = look("Smooth Beam", "#A6E8FF", "#FFFFFF", 0.22f, 3.0f);
		iceLance.put("beamTaperStart", "0.4"); iceLance.put("beamTaper", "1");
		iceLance.put("beamSparkles", "2");
		preset("Ice Lance", "A sharp lance of ice, pointed at the tip.", iceLance);
		var shadowLash = look("Smooth Beam", "#5A1A8A", "#B07CFF", 0.3f, 4.5f);
		shadowLash.put("beamPulse", "0.5"); shadowLash.put("beamTaper", "0.4");
		preset("Shadow Lash", "Heavy dark-violet lash with a slow throb.", shadowLash);
		var felLightning = look("Lightning", "#4DFF6A", "#E6FFE9", 0.1f, 3.0f);
		felLightning.put("beamJitter", "0.35"); felLightning.put("beamBranches", "2");
		felLightning.put("beamSparkles", "2"); felLightning.put("beamSparkleParticle", "minecraft:electric_spark");
		felLightning.put("beamSparkleTint", "true");
		preset("Fel Lightning", "Sickly green lightning.", felLightning);
		var abyssPillar = look("Light Pillar", "#8A2EFF", "#E6CCFF", 0.5f, 4.0f);
		abyssPillar.put("beamTicks", "14"); abyssPillar.put("beamSparkles", "3");
		abyssPillar.put("beamSparkleParticle", "minecraft:portal"); abyssPillar.put("beamSparkleTint", "false");
		preset("Abyss Pillar", "A purple pillar of light from below, shedding motes.", abyssPillar);

		// ---- orbs, comets, flame, ribbons, rings, aurora and impacts ----
		var fireballShot = look("Orbs", "#FF6A1E", "#FFF2A0", 0.3f, 3.5f);
		// A beamCount of 1 gives a single orb, per the count label. The beamImpact key is the same
		// string as IMPACT_KEY, so "Explosion" is looked up by impactIndex when the beam is sent.
		fireballShot.put("beamCount", "1"); fireballShot.put("beamTicks", "10");
		fireballShot.put("beamImpact", "Explosion");
		preset("Fireball Shot", "A single blazing orb that flies down the beam and bursts at the end.", fireballShot);
		var blueComet = look("Comet", "#3DA5FF", "#FFFFFF", 0.28f, 3.5f);
		blueComet.put("beamEndColor", "#B8F0FF"); blueComet.put("beamTicks", "8");
		blueComet.put("beamImpact", "Ring Burst");
		preset("Blue Comet", "A bright blue head with a ragged streaming tail.", blueComet);
		var arcaneMissile = look("Comet", "#C23BFF", "#FFD6FF", 0.25f, 3.5f);
		arcaneMissile.put("beamImpact", "Starburst"); arcaneMissile.put("beamSparkles", "2");
		preset("Arcane Missile", "A violet comet that bursts into rays.", arcaneMissile);
		var dragonBreath = look("Flame", "#FF5A00", "#FFE680", 0.3f, 3.0f);
		dragonBreath.put("beamEndColor", "#B01000"); dragonBreath.put("beamSparkles", "3");
		dragonBreath.put("beamSparkleParticle", "minecraft:flame"); dragonBreath.put("beamSparkleTint", "false");
		preset("Dragon Breath", "A roaring ragged stream of fire throwing embers.", dragonBreath);
		var spiritFire = look("Flame", "#2EFF9A", "#E0FFF0", 0.25f, 3.0f);
		spiritFire.put("beamEndColor", "#0A7A55");
		preset("Spirit Fire", "Ghostly green flames.", spiritFire);
		var solarRibbons = look("Twisting Ribbons", "#FF9A1E", "#FFF2A0", 0.18f, 3.0f);
		solarRibbons.put("beamStrands", "3"); solarRibbons.put("beamEndColor", "#FF3A1E");
		solarRibbons.put("beamImpact", "Explosion");
		preset("Solar Ribbons", "Three fiery ribbons swirling together into a blast.", solarRibbons);
		var auroraTwist = look("Twisting Ribbons", "#7CF9FF", "#FFFFFF", 0.16f, 3.0f);
		auroraTwist.put("beamStrands", "2"); auroraTwist.put("beamEndColor", "#C06BFF");
		preset("Aurora Twist", "Cyan-to-violet ribbons twining like an aurora.", auroraTwist);
		var sonicVortex = look("Vortex Rings", "#5CE1FF", "#FFFFFF", 0.14f, 3.0f);
		sonicVortex.put("beamImpact", "Shockwave");
		preset("Sonic Vortex", "Rings rippling down the beam, slamming into a shockwave.", sonicVortex);
		var summoningRay = look("Light Pillar", "#FFD84D", "#FFFFFF", 0.35f, 3.5f);
		// Overrides the default impact size of 1.5 and duration of 12 ticks with a larger, longer
		// rune circle.
		summoningRay.put("beamImpact", "Rune Circle"); summoningRay.put("beamImpactSize", "2.5");
		summoningRay.put("beamImpactTicks", "24");
		preset("Summoning Ray", "A golden ray that brands a magic circle where it lands.", summoningRay);
		var orbitalMarker = look("Smooth Beam", "#FF2E6A", "#FFFFFF", 0.12f, 3.0f);
		orbitalMarker.put("beamImpact", "Light Column"); orbitalMarker.put("beamImpactSize", "2");
		preset("Orbital Marker", "A thin red laser that calls down a column of light.", orbitalMarker);
		var northernLights = look("Aurora", "#FF3DF5", "#FFFFFF", 0.12f, 3.0f);
		northernLights.put("beamEndColor", "#2EF2A0"); northernLights.put("beamJitter", "0.8");
		preset("Northern Lights", "Pink-to-green aurora rays rising from a glowing line.", northernLights);
		var earthsplitter = look("Smooth Beam", "#B57CFF", "#F2E6FF", 0.18f, 3.0f);
		earthsplitter.put("beamTaper", "0.4"); earthsplitter.put("beamImpact", "Ground Cracks");
		earthsplitter.put("beamImpactSize", "2"); earthsplitter.put("beamImpactTicks", "40");
		preset("Earthsplitter", "A violet beam that splits the ground open with glowing cracks.", earthsplitter);
		var forgeSparks = look("Pulse Stream", "#FFB52E", "#FFF6D0", 0.12f, 3.0f);
		forgeSparks.put("beamImpact", "Spark Fountain"); forgeSparks.put("beamImpactSize", "1.5");
		forgeSparks.put("beamImpactTicks", "20");
		preset("Forge Sparks", "Golden pulses that throw a fountain of sparks off whatever they hit.", forgeSparks);

		// Resets the style to Particles. Through path(), whose fallback is also PARTICLES,
		// pathWith then returns false, so the effect's own particles draw again.
		preset("Back to Particles", "Turns the beam off and uses the effect's particles again.",
			look("Particles", "#66CCFF", "#FFFFFF", 0.15f, 3.0f));
	}

	/**
	 * Builds the base settings map. A LinkedHashMap keeps insertion order, so applyPreset writes
	 * keys in the order they were put. Floats become text through String.valueOf; for example,
	 * 0.15f becomes "0.15".
	 */
	private static Map<String, String> look(String style, String color, String core, float width, float glow) {
		var m = new java.util.LinkedHashMap<String, String>();
		m.put(STYLE_KEY, style); m.put("beamColor", color); m.put("beamCoreColor", core);
		m.put("beamWidth", String.valueOf(width)); m.put("beamGlow", String.valueOf(glow));
		return m;
	}
	/**
	 * Appends to PRESETS. Only the static block calls it.
	 */
	private static void preset(String name, String description, Map<String, String> settings) {
		PRESETS.add(new Preset(name, description, settings));
	}

	/** Applies a preset: resets every Beam parameter to its default (except the texture and
	 * the keep-particles flag), then writes the preset's settings on top. */
	public static void applyPreset(ParamValues values, String prefix, Preset preset) {
		// Uses the no-argument defaults, so the style resets to "Particles" and the glow colour to
		// "#66CCFF". Both are overwritten by any preset built with look().
		for (ParamDef def : params()) {
			// Skips these two keys so the user's chosen texture item and keep-particles choice
			// survive a preset change. "Blaze Rod Chain" still sets beamTexture explicitly through
			// its settings.
			if (def.key().equals("beamTexture") || def.key().equals("beamKeepParticles")) continue;
			// Every key gets the prefix, so several effects can hold separate Beam settings in one
			// ParamValues.
			values.setRaw(prefix + def.key(), def.defaultValue());
		}
		// Runs after the reset, so preset values win. Any Beam key the preset leaves out ends at
		// its default rather than at its earlier value.
		preset.settings().forEach((k, v) -> values.setRaw(prefix + k, v));
	}

	/** A short plain-language description of a beam style. */
	public static String styleDescription(String style) {
		// Unknown or null names go through styleIndex to PARTICLES and so reach the default text.
		return switch (styleIndex(style)) {
			case SMOOTH -> "A glowing laser with a bright core.";
			case LIGHTNING -> "Jagged, branching and flickering.";
			case PILLAR -> "Shoots out from the start and fades toward the far end.";
			case TEXTURE -> "The Beam Texture item or block stretched along the beam.";
			case HELIX -> "Strands spiraling around the beam's path (Strands sets how many, 2 by default).";
			case WAVE -> "A beam that ripples side to side as it travels.";
			case DASHED -> "Bright dashes of energy flowing along the beam.";
			case ORBS -> "Glowing orbs streaming down the beam (Orbs / Pulses Count = 1 for a single orb).";
			case COMET -> "A blazing head at the far end with a ragged tail trailing back.";
			case FLAME -> "A flickering, ragged tongue of fire licking along the path.";
			case RIBBONS -> "Wide flat ribbons swirling loosely around the path.";
			case RINGS -> "Rings of energy rippling down a thin core, like a vortex.";
			case AURORA -> "Northern lights: a bright glowing base with shimmering rays rising from it (Jaggedness sets their height).";
			default -> "No beam: the effect's normal particle line.";
		};
	}

	/** A short plain-language description of an impact effect. */
	public static String impactDescription(String impact) {
		// Cases are the positions in IMPACTS; for example, 4 is "Shockwave". A name that does not
		// match lands on the default.
		return switch (impactIndex(impact)) {
			case 1 -> "A bright flash that swells and fades.";
			case 2 -> "An expanding ring facing you, with a bright center.";
			case 3 -> "Sharp rays bursting out from the hit point.";
			case 4 -> "A flat ring racing out across the ground.";
			case 5 -> "A spray of sparks (uses the Sparkle Particle).";
			case 6 -> "A glowing magic circle with a star, spinning on the ground.";
			case 7 -> "A column of light shooting up from the hit point.";
			case 8 -> "Flash, swelling glow puffs and a ring of sparks all at once.";
			case 9 -> "Glowing cracks splitting across the floor or wall the beam hits (try a longer Impact Duration).";
			case 10 -> "A fountain of bright spark streaks spraying off the surface and falling back.";
			default -> "No impact effect.";
		};
	}

	/**
	 * Linear, case-insensitive search over the trimmed name. Null or an unmatched name gives 0,
	 * "None", so an unset field means no impact.
	 */
	public static int impactIndex(String name) {
		if (name != null) for (int i = 0; i < IMPACTS.length; i++)
			if (IMPACTS[i].equalsIgnoreCase(name.trim())) return i;
		return 0;
	}

	/**
	 * Works the same way as impactIndex but over STYLES. For example, " lightning " returns
	 * LIGHTNING (2), and "Laser" returns PARTICLES.
	 */
	public static int styleIndex(String name) {
		if (name != null) for (int i = 0; i < STYLES.length; i++)
			if (STYLES[i].equalsIgnoreCase(name.trim())) return i;
		return PARTICLES;
	}

	/**
	 * Turns "#RRGGBB", "0xRRGGBB", a bare "RRGGBB" or the three-digit short form into an RGB int,
	 * and returns fallback for anything else. A parsed colour is never above 0xFFFFFF, so a
	 * fallback of 0xFFFFFFFF can never be confused with a parsed colour.
	 */
	public static int parseColor(String text, int fallback) {
		if (text == null) return fallback;
		String t = text.trim().toLowerCase(Locale.ROOT);
		if (t.startsWith("#")) t = t.substring(1);
		else if (t.startsWith("0x")) t = t.substring(2);
		// Expands the short form by doubling each digit. For example, "#a3f" becomes "aa33ff",
		// which parses to 0xAA33FF.
		if (t.length() == 3) t = "" + t.charAt(0) + t.charAt(0) + t.charAt(1) + t.charAt(1) + t.charAt(2) + t.charAt(2);
		try {
			// Only six hex digits are accepted. An eight-digit value such as "#80FF0000", or a
			// blank string of length 0, returns fallback. Non-hex characters throw and are caught
			// below.
			return t.length() == 6 ? Integer.parseInt(t, 16) : fallback;
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	// ---- budget & suppression ----------------------------------------------------
	// At most BUDGET_PER_TICK beam packets are sent per server tick; while the
	// suppression counter is above zero, no beams are sent at all.

	private static final int BUDGET_PER_TICK = 160;
	/**
	 * The largest number of points one packet carries. Longer paths are resampled in pathWith.
	 */
	private static final int MAX_POINTS = 96;
	/**
	 * Packets sent so far in this server tick. Incremented by impactAt and pathWith, and reset by
	 * onServerTick.
	 */
	private static int sentThisTick = 0;
	/**
	 * Nesting depth of withoutBeams. Any value above zero makes pathWith return false at once.
	 */
	private static int suppressed = 0;

	/** Renders a straight beam line from -> to. Returns true when the caller should
	 * suppress the effect's particle trail for this segment. */
	public static boolean line(ServerLevel level, Vec3 from, Vec3 to) {
		// Two points give a straight beam. Style and settings come from the current spell context,
		// through path.
		return path(level, List.of(from, to));
	}

	/** Renders a beam through the points. Returns true when the caller should suppress
	 * the effect's own particle trail for this segment, because a beam now stands in for
	 * it (unless "keep particles" was ticked). */
	public static boolean path(ServerLevel level, List<Vec3> points) {
		// Reads settings from SpellCastContext.current(). With PARTICLES as the fallback, choosing
		// Particles means no beam and a false result.
		return pathWith(SpellCastContext.current(), level, points, PARTICLES);
	}

	/** {@link #path} with explicit parameter values, and a fallback style used when the
	 * values select Particles. */
	public static boolean pathWith(ParamValues source, ServerLevel level, List<Vec3> points, int fallbackStyle) {
		// Returns false, so the caller keeps its particle trail, when beams are suppressed, any
		// input is null, or there are fewer than two points to draw between.
		if (suppressed > 0 || source == null || level == null || points == null || points.size() < 2) return false;

		// A missing or unrecognised style reads as "Particles".
		int style = styleIndex(source.getString(STYLE_KEY, STYLES[0]));
		// A Particles choice is replaced by the caller's fallback. pathWith callers can therefore
		// force a beam even when the user picked Particles.
		if (style == PARTICLES) style = fallbackStyle;
		if (style == PARTICLES) return false;
		// With "Keep Particles Too" on, the effect's own particles stay alongside the beam.
		boolean suppress = !source.getBoolean("beamKeepParticles", false);

		// Over budget, no packet is sent, but the caller still gets the suppress answer. Its
		// particle trail is then hidden for this segment without a beam in its place.
		if (sentThisTick >= BUDGET_PER_TICK) return suppress;
		// Resample to at most MAX_POINTS evenly spread points.
		List<Vec3> pts = points;
		// Resampling picks evenly spaced source points and always keeps the first and last. For
		// example, with 191 points, index i maps to round(i × 190 / 95) = 2i, so every other point
		// is kept and i = 95 lands on point 190.
		if (pts.size() > MAX_POINTS) {
			pts = new ArrayList<>(MAX_POINTS);
			for (int i = 0; i < MAX_POINTS; i++)
				pts.add(points.get(Math.round(i * (points.size() - 1) / (float) (MAX_POINTS - 1))));
		}
		// Counted only once a packet is certain to be built and sent.
		sentThisTick++;

		// Width, glow, jitter, branches and ticks are clamped to 0.01–4, 1–12, 0–4, 0–8 and 1–200.
		// For example, a width of 10 is sent as 4. Taper, pulse, strands, sparkles, count, flow
		// speed and the impact values are passed unclamped. The texture is sent only for the Item
		// Texture style; otherwise it is empty. Blank colour fields become 0xFFFFFFFF through
		// parseColor.
		BeamPacket packet = new BeamPacket(
			style,
			pts,
			parseColor(source.getString("beamColor", "#66CCFF"), 0x66CCFF),
			parseColor(source.getString("beamCoreColor", "#FFFFFF"), 0xFFFFFF),
			Math.max(0.01f, Math.min(4.0f, source.getFloat("beamWidth", 0.15f))),
			Math.max(1.0f, Math.min(12.0f, source.getFloat("beamGlow", 3.0f))),
			Math.max(0.0f, Math.min(4.0f, source.getFloat("beamJitter", 0.35f))),
			Math.max(0, Math.min(8, source.getInt("beamBranches", 2))),
			Math.max(1, Math.min(200, source.getInt("beamTicks", 5))),
			style == TEXTURE ? source.getString("beamTexture", "minecraft:blaze_rod") : "",
			level.f_46441_.m_188505_(),
			source.getFloat("beamTaper", 0f),
			parseColor(source.getString("beamEndColor", ""), 0xFFFFFFFF),
			source.getFloat("beamPulse", 0f),
			source.getFloat("beamTaperStart", 0f),
			source.getInt("beamStrands", 1),
			source.getInt("beamSparkles", 0),
			source.getString("beamSparkleParticle", "minecraft:end_rod"),
			source.getBoolean("beamSparkleTint", true),
			source.getInt("beamCount", 0), source.getFloat("beamFlowSpeed", 1f),
			impactIndex(source.getString(IMPACT_KEY, "None")),
			source.getFloat("beamImpactSize", 1.5f),
			parseColor(source.getString("beamImpactColor", ""), 0xFFFFFFFF),
			source.getInt("beamImpactTicks", 12),
			parseColor(source.getString("beamSparkleColor", ""), 0xFFFFFFFF)
		);

		// Send to players near the beam's midpoint; the range grows with the beam's length.
		Vec3 a = pts.get(0), b = pts.get(pts.size() - 1);
		// The midpoint of the first and last points only. For a curved path this is the centre of
		// the chord, not of the curve.
		Vec3 mid = a.m_82549_(b).m_82490_(0.5);
		// Reach is 96 blocks plus half the end-to-end distance. For example, ends 40 blocks apart
		// give 96 + 20 = 116, so players near either end are still within range.
		double reach = 96.0 + a.m_82554_(b) * 0.5;
		ModNetwork.CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
			mid.f_82479_, mid.f_82480_, mid.f_82481_, reach, level.m_46472_())), packet);
		return suppress;
	}

	/** Runs a block with beam rendering suppressed. */
	public static void withoutBeams(Runnable work) {
		// A counter rather than a flag, so nested calls work. The finally block lowers it even if
		// work throws, which keeps an exception from leaving beams off for good.
		suppressed++;
		try {
			work.run();
		} finally {
			suppressed--;
		}
	}

	/**
	 * Registered on the Forge event bus by the class annotation. The budget resets in the START
	 * phase, so every packet sent during a tick counts toward that tick.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) sentThisTick = 0;
	}
}
