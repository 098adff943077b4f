/*
 * Groups spell templates into categories, each with the label shown to players. SpellTags compares
 * a template's category against several of these constants (movement, control, ground effects and
 * others) to derive its behaviour tags, so renaming or removing a constant changes which tags
 * templates receive.
 */
package com.example.myspellsaddon.spellmaker;

public enum TemplateCategory {
    MOVEMENT("Movement Skills"),
    RIDES("Rides & Vehicles (Seats, Swings, Launches)"),
    DRAWN("Drawn & Aim-Guided (Follows Your Look)"),
    ATTACK("Attack / Offense"),
    TARGET_REQUIRED("Target Required"),
    INSTANT_CAST("Instant Cast"),
    SUPPORT("Support & Healing"),
    DEFENSE("Defense (Shields, Walls & Counters)"),
    CONTROL("Crowd Control (Pulls, Holds & Snares)"),
    CURSES("Curses & Plagues (Spreading Debuffs)"),
    UTILITY("Utility (Buffs & Debuffs)"),
    CONSTELLATION("Constellations"),
    GEOMETRY("Geometry / Shapes & Patterns"),
    FRACTALS("Fractals & Recursion"),
    ORBITALS("Orbiting & Circling"),
    LASER("Lasers / Beams"),
    EXPLOSIVES("Bombs & Explosives"),
    DISASTERS("Natural Disasters (Storms, Waves, Eruptions)"),
    CHANCE("Chance & Chaos (Random Outcomes)"),
    SUMMON("Summons / Constructs"),
    MYTHIC("Mythic / Ultimate"),
    COMBO("Combos / Sequences"),
    TRICK_SHOT("Trick Shots (Boomerang, Bounce, Curve)"),
    UNIQUE("Unique / Gimmick"),
    ADVANCED("Advanced"),
    GROUND_EFFECTS("Ground Effects (Floor Traps & Hazards)"),
    BORDERLANDS("Borderlands-Inspired"),
    MELEE("Melee / Close Quarters"),
    CHANNELING("Channeling / Sustained"),
    HOLD_TO_CAST("Hold to Cast (Release to Stop)"),
    BOSS("Boss Mechanics (Raids & Dungeons)"),
    SIGNATURE("Signature Skills (Game & Anime Characters)"),
    CUSTOM("Custom (Made in the Template Coder)");

    private final String displayName;

    TemplateCategory(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the fixed label given in the constructor; it is separate from name(), which returns
     * the constant's identifier.
     */
    public String displayName() { return displayName; }
}
