/*
 * Interprets a tree of ScriptNode actions by passing continuations. cast builds one Run for the
 * whole cast and a root Scope, runList walks a list of nodes, and run dispatches each node by its
 * type string and calls the continuation it was given once the node is finished. A node that
 * finishes during that same call lets runList keep looping. A node that finishes later, from a
 * scheduler callback, restarts runList at the next index itself. Run holds state shared by every
 * branch of one cast (action counter, start tick, one-time error flag), while each Scope holds a
 * variable map that branch() copies for sub-blocks.
 */
package com.example.myspellsaddon.spellmaker.script;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemporaryBlocks;
import com.example.myspellsaddon.spellmaker.templates.EntitySpellUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plays a spell script: a tree of action nodes run in order. Sequences run one after another,
 * {@code wait} pauses using {@link DelayedTaskScheduler} ticks without freezing the game, and
 * {@code every}/{@code repeat} run over time. A node finishes by calling its continuation, so
 * anything that happens later (waits, delayed bursts, per-tick loops) picks up where the script
 * left off.
 *
 * <p>Caps stop a mistake from becoming a runaway loop: a step budget for the whole cast, a time
 * limit, and {@code repeat}'s count limit. Script errors are reported to the caster once and end
 * only the sequence they occur in. Nothing more runs once the caster is dead or removed.</p>
 */
public final class ScriptRunner {

    /**
     * Counts every node that run() handles, control nodes included, across all branches of one
     * cast. Once the counter reaches this value, alive() refuses further work.
     */
    private static final int MAX_ACTIONS = 20000;
    /**
     * Measured from Run.startTick against the level's m_46467_() value, so waits and loops that
     * run past it end silently.
     */
    private static final int MAX_TICKS = 6000; // 5 minutes at 20 ticks per second

    private ScriptRunner() {}

    /** One cast in progress. */
    private static final class Run {
        final ServerLevel level;
        final LivingEntity caster;
        final ParamValues values;
        /**
         * Level tick read at construction. alive() compares later reads against it to enforce
         * MAX_TICKS.
         */
        final long startTick;
        /** Scripted actions run so far this cast. */
        int actions;
        /**
         * Set by report() the first time it messages the caster. Any later errors in this cast are
         * dropped.
         */
        boolean errorShown;
        /** Props this cast spawned. */
        final List<SpellVisualProp> props = new ArrayList<>();
        Run(ServerLevel level, LivingEntity caster, ParamValues values) {
            this.level = level;
            this.caster = caster;
            this.values = values;
            this.startTick = level.m_46467_();
        }
    }

    /**
     * Variables visible to a node. {@link #branch()} gives a sub-block its own copy of the current
     * variables, so assignments inside it do not leak into the enclosing block.
     */
    private static final class Scope implements ScriptExpr.Env {
        final Run run;
        /**
         * Owned by this scope only. branch() copies it, but sequence, if, chance, random_one,
         * if_else and repeat reuse the caller's scope, so assignments made inside them stay
         * visible afterwards.
         */
        final Map<String, Object> vars;

        Scope(Run run, Map<String, Object> vars) {
            this.run = run;
            this.vars = vars;
        }

        Scope branch() {
            // A shallow copy: new names and reassignments stay in the child, but the values
            // themselves, such as entities and props, are the same objects.
            return new Scope(run, new HashMap<>(vars));
        }

        @Override
        public Object var(String name) {
            // Unknown names give null, which vec() and entity() treat as a missing target and end
            // the branch on.
            return vars.get(name);
        }

        @Override
        public ServerLevel level() {
            return run.level;
        }

        @Override
        public LivingEntity caster() {
            return run.caster;
        }

        @Override
        public ParamValues values() {
            return run.values;
        }
    }

    /**
     * Thrown by {@code stop} and by missing targets: ends the branch it is in without reporting
     * an error — the rest of the cast carries on.
     */
    private static final class StopBranch extends RuntimeException {
        StopBranch() {
            // No stack trace: used for control flow, never a failure.
            super(null, null, false, false);
        }
    }

    /**
     * Starts running a script. Waiting blocks continue over later game ticks (see the class
     * description), guarded by the step/time caps.
     */
    public static void cast(ServerLevel level, LivingEntity caster, ParamValues values,
                            List<ScriptNode> root) {
        Run run = new Run(level, caster, values);
        Scope scope = new Scope(run, new HashMap<>());
        // The top-level continuation does nothing. The cast is over once the root list completes,
        // stops, or is cut off by the caps.
        runList(root, 0, scope, () -> {});
    }

    private static boolean alive(Scope scope) {
        Run run = scope.run;
        // All four conditions must hold. Once one fails, runList and repeatStep return without
        // calling their continuation, while everyStep calls its continuation instead.
        return run.caster.m_6084_() && !run.caster.m_213877_()
                && run.level.m_46467_() - run.startTick <= MAX_TICKS
                && run.actions < MAX_ACTIONS;
    }

    // ----- control flow -----

    private static void runList(List<ScriptNode> nodes, int index, Scope scope, Runnable done) {
        // Runs nodes from index onward and calls done after the last one completes. If a node
        // calls its continuation during run(), sync is set and the for loop moves on. If it calls
        // it later, after async is set, the continuation re-enters runList at next. This keeps
        // plain sequences iterative while still letting waits resume where they left off.
        for (int i = index; i < nodes.size(); i++) {
            if (!alive(scope)) return;
            int next = i + 1;
            // Single-element arrays so the continuation lambda can read and write these flags.
            boolean[] sync = {false};
            boolean[] async = {false};
            boolean[] stop = {false};
            try {
                run(nodes.get(i), scope, () -> {
                    if (async[0]) runList(nodes, next, scope, done);
                    else sync[0] = true;
                });
            } catch (StopBranch end) {
                stop[0] = true; // stop: the branch ends, the rest of the spell continues
            } catch (ScriptExpr.ScriptError | ClassCastException | IllegalArgumentException e) {
                // Wrong types and bad arguments surface as these exceptions, and the message
                // reaches the caster through report().
                report(scope, nodes.get(i), e.getMessage());
                stop[0] = true; // this abandons one sequence, not the whole cast
            }
            // From here on, a continuation call counts as late, so it resumes the list itself
            // instead of setting sync.
            async[0] = true;
            if (stop[0] || !sync[0]) return; // abandoned, or continuation happens from a callback
        }
        // Reached only when every remaining node completed synchronously. A StopBranch thrown by
        // done here is outside this method's try and is not caught by it.
        done.run();
    }

    /** Reports a template failure to the caster — once per cast, so a broken loop cannot spam. */
    private static void report(Scope scope, ScriptNode node, String error) {
        Run run = scope.run;
        if (!run.errorShown && run.caster instanceof Player player) {
            run.errorShown = true;
            // Falls back to the raw type string when ScriptNodeTypes has no entry for it.
            ScriptNodeTypes.Type type = ScriptNodeTypes.get(node.type);
            player.m_5661_(Component.m_237113_(
                    "Template error in \"" + (type == null ? node.type : type.label()) + "\": " + error),
                    false);
        }
    }

    // ----- argument access -----

    private static Object ev(Scope scope, ScriptNode node, String field) {
        // Arguments are expressions evaluated against the current scope on every call, so reading
        // the same field twice evaluates it twice.
        return ScriptExpr.eval(node.arg(field), scope);
    }

    private static double num(Scope scope, ScriptNode node, String field) {
        // The label, such as damage.amount, names the argument in conversion errors.
        return ScriptExpr.num(ev(scope, node, field), node.type + "." + field);
    }

    private static Vec3 vec(Scope scope, ScriptNode node, String field) {
        Object value = ev(scope, node, field);
        if (value == null) throw new StopBranch(); // a position that is not there quietly ends the branch
        return ScriptExpr.vec(value, node.type + "." + field);
    }

    private static boolean bool(Scope scope, ScriptNode node, String field) {
        return ScriptExpr.truthy(ev(scope, node, field));
    }

    private static String str(Scope scope, ScriptNode node, String field) {
        return ScriptExpr.text(ev(scope, node, field));
    }

    /** An entity reference whose entity is still there and alive; drops the branch otherwise. */
    private static Entity entity(Scope scope, ScriptNode node, String field) {
        Object value = ev(scope, node, field);
        if (value instanceof Entity entity && entity.m_6084_()) return entity;
        if (value == null || value instanceof Entity) throw new StopBranch(); // the target is gone
        // Any other non-null value is a script error rather than a quiet stop, for example a
        // number given where an entity is expected.
        throw new ScriptExpr.ScriptError(field + " should be an entity, got " + ScriptExpr.describe(value));
    }

    /** A variable name argument, or the fallback when it is blank. */
    private static String varName(ScriptNode node, String field, String fallback) {
        String name = node.arg(field).trim();
        // Surrounding whitespace is trimmed, and a blank name gives the fallback. For example, set
        // with an empty name stores into value.
        return name.isEmpty() ? fallback : name;
    }

    private static void later(Runnable action, int ticks) {
        // Zero or negative delays run the action at once on the current call stack, so wait 0
        // counts as a synchronous finish in runList.
        if (ticks <= 0) action.run();
        else DelayedTaskScheduler.schedule(action, ticks);
    }

    /** Runs a sub-block; a {@code stop} inside it ends only that sub-block. */
    private static void branch(List<ScriptNode> children, Scope scope, Runnable done) {
        // Swallows any StopBranch that escapes runList, such as one thrown by done at its end. The
        // construct's own continuation is then not run either.
        try {
            runList(children, 0, scope, done);
        } catch (StopBranch ignored) {
            // stop: ends the branch, does not signal completion of the construct
        }
    }

    // ----- actions -----

    private static void run(ScriptNode node, Scope scope, Runnable done) {
        // Counted before dispatch, so control nodes and nodes that go on to fail still use up the
        // step budget.
        scope.run.actions++;
        Run run = scope.run;
        ServerLevel level = run.level;
        LivingEntity caster = run.caster;
        // Each case must call done once when it finishes, either now or from a later callback.
        // Cases that throw leave it uncalled, which ends the enclosing list.
        switch (node.type) {
            // --- control flow ---
            case "sequence" -> runList(node.children, 0, scope, done);
            case "parallel" -> {
                // An empty parallel completes at once. Otherwise done runs when the last child's
                // own continuation fires.
                if (node.children.isEmpty()) { done.run(); return; }
                // Counts unfinished children. A child that stops never decrements it, so the
                // parallel block then never completes.
                int[] left = {node.children.size()};
                for (ScriptNode child : node.children) {
                    // Each child gets its own copied scope so that assignments made by siblings do
                    // not collide.
                    branch(List.of(child), scope.branch(), () -> {
                        if (--left[0] == 0) done.run();
                    });
                }
            }
            case "repeat" -> {
                // Count is clamped to 0..500 and truncated: 2.7 gives 2 and 900 gives 500. The
                // interval is at least 0 ticks.
                int count = (int) Math.max(0, Math.min(500, num(scope, node, "count")));
                int interval = (int) Math.max(0, num(scope, node, "interval"));
                // The loop variable defaults to i and lives in the caller's scope, so its last
                // value stays visible after the loop.
                repeatStep(node, scope, varName(node, "var", "i"), 0, count, interval, done);
            }
            // Fractional ticks are truncated, and 0 or less continues immediately through later().
            case "wait" -> later(done, (int) Math.max(0, num(scope, node, "ticks")));
            case "every" -> {
                // The interval is at least 1 tick so the loop always advances. A duration below 0
                // becomes 0, which ends the loop before the body runs even once.
                int interval = (int) Math.max(1, num(scope, node, "interval"));
                int duration = (int) Math.max(0, num(scope, node, "duration"));
                everyStep(node, scope, varName(node, "var", "t"), 0, interval, duration,
                        bool(scope, node, "stopOnCrouch"), done);
            }
            case "random_one" -> {
                if (node.children.isEmpty()) { done.run(); return; }
                // Picks one child index with the level's random source. That child runs in the
                // caller's scope.
                int pick = level.f_46441_.m_188503_(node.children.size());
                runList(List.of(node.children.get(pick)), 0, scope, done);
            }
            case "chance" -> {
                // The children share the caller's scope. On a failed roll the node finishes at
                // once without running them.
                if (level.f_46441_.m_188500_() * 100D < num(scope, node, "percent")) {
                    runList(node.children, 0, scope, done);
                } else done.run();
            }
            case "if" -> {
                // Runs the children as a sequence in the same scope, and a false condition
                // finishes immediately.
                if (bool(scope, node, "condition")) runList(node.children, 0, scope, done);
                else done.run();
            }
            case "if_else" -> {
                // Child 0 is the true branch and child 1 the false branch. With a false condition
                // and only one child, nothing runs and the node finishes.
                int which = bool(scope, node, "condition") ? 0 : 1;
                if (which < node.children.size()) {
                    runList(List.of(node.children.get(which)), 0, scope, done);
                } else done.run();
            }
            case "for_each_enemy" -> {
                // A missing center stops the branch before any search is made.
                Vec3 center = vec(scope, node, "center");
                List<LivingEntity> enemies = new ArrayList<>(
                        DrawnSpellUtil.enemiesNear(level, caster, center, num(scope, node, "radius")));
                // Enemies are ordered by their m_20238_(center) value before the limit is applied,
                // so the limit keeps the first ones in that order.
                enemies.sort(Comparator.comparingDouble(e -> e.m_20238_(center)));
                int limit = (int) Math.max(0, num(scope, node, "limit"));
                // limit 0 empties the list and the node finishes at once. If 7 enemies are found
                // and the limit is 3, the first 3 are kept.
                if (enemies.size() > limit) enemies = enemies.subList(0, limit);
                // The default variable is e. oneByOne chains the bodies one after another;
                // otherwise they all start together.
                forEach(node, scope, varName(node, "var", "e"), new ArrayList<Object>(enemies),
                        bool(scope, node, "oneByOne"), 0, done);
            }
            case "at_points" -> {
                List<Vec3> pts = new ArrayList<>(points(node, scope));
                // Each point starts i × stagger ticks after the first. With stagger 5 and 4
                // points, bodies start at 0, 5, 10 and 15 ticks.
                int gap = (int) Math.max(0, num(scope, node, "stagger"));
                String var = varName(node, "var", "p");
                if (pts.isEmpty()) { done.run(); return; }
                int[] left = {pts.size()};
                for (int i = 0; i < pts.size(); i++) {
                    Scope point = scope.branch();
                    point.vars.put(var, pts.get(i));
                    // n holds the point's index as a double, so the third point gets 2.0.
                    point.vars.put("n", (double) i);
                    // With stagger 0, every body starts during this call. The node completes once
                    // all bodies have finished.
                    later(() -> branch(node.children, point, () -> {
                        if (--left[0] == 0) done.run();
                    }), i * gap);
                }
            }
            // Caught by the enclosing runList, which abandons that list without calling its
            // continuation.
            case "stop" -> throw new StopBranch();
            // --- plumbing ---
            case "set" -> {
                // Stores the evaluated value, null included, in the current scope, under value
                // when no name is given. Inside a copied scope (parallel, loops, at_points) the
                // assignment disappears when that copy is dropped.
                scope.vars.put(varName(node, "name", "value"), ev(scope, node, "value"));
                done.run();
            }
            case "pick_target" -> {
                // Tries the aimed enemy within range first. The near/radius fallback is used only
                // when that finds nothing and near is given.
                LivingEntity target = DrawnSpellUtil.aimedEnemy(level, caster,
                        (float) num(scope, node, "range"));
                if (target == null && !node.arg("near").isBlank()) {
                    Vec3 origin = vec(scope, node, "near");
                    target = DrawnSpellUtil.enemiesNear(level, caster, origin, num(scope, node, "radius"))
                            .stream().min(Comparator.comparingDouble(e -> e.m_20238_(origin))).orElse(null);
                }
                // If neither search finds a target, the branch stops, so later nodes never see an
                // unset target variable.
                if (target == null) throw new StopBranch();
                scope.vars.put(varName(node, "name", "target"), target);
                done.run();
            }
            // --- damage and afflictions ---
            case "damage" -> {
                // A live entity that is not a LivingEntity is skipped quietly. A missing or dead
                // one stops the branch.
                if (entity(scope, node, "target") instanceof LivingEntity le) {
                    hurt(run, le, num(scope, node, "amount"));
                }
                done.run();
            }
            case "damage_area" -> {
                double amount = num(scope, node, "amount");
                // The amount is read once before the search and applied to every enemy found.
                // hurt() skips the caster and amounts of 0 or less.
                for (LivingEntity le : DrawnSpellUtil.enemiesNear(level, caster,
                        vec(scope, node, "center"), num(scope, node, "radius"))) hurt(run, le, amount);
                done.run();
            }
            case "damage_line" -> {
                double amount = num(scope, node, "amount");
                // Each LivingEntity that SpellFx.line returns for from, to and width is hurt by
                // the same amount.
                for (LivingEntity le : SpellFx.line(level, caster, vec(scope, node, "from"),
                        vec(scope, node, "to"), num(scope, node, "width"))) hurt(run, le, amount);
                done.run();
            }
            case "explode" -> {
                // The radius has a floor of 0.1. The cast's school is passed along with the amount
                // and push.
                SpellFx.explode(level, caster, run.values, vec(scope, node, "at"),
                        Math.max(0.1, num(scope, node, "radius")), (float) num(scope, node, "amount"),
                        school(run), num(scope, node, "push"));
                done.run();
            }
            case "effect" -> {
                if (entity(scope, node, "target") instanceof LivingEntity le) {
                    // effect() builds a new instance on every call, so each target gets its own.
                    le.m_7292_(effect(scope, node));
                }
                done.run();
            }
            case "effect_area" -> {
                for (LivingEntity le : DrawnSpellUtil.enemiesNear(level, caster,
                        vec(scope, node, "center"), num(scope, node, "radius"))) {
                    // A fresh MobEffectInstance is built, with its arguments re-evaluated, for
                    // each enemy.
                    le.m_7292_(effect(scope, node));
                }
                done.run();
            }
            case "freeze" -> {
                Entity target = entity(scope, node, "target");
                // frozen ticks thaw by two per tick, hence 40 per second
                int freeze = target.m_146891_() + (int) Math.max(1, num(scope, node, "seconds") * 40);
                // Takes the larger of the new total and m_146888_(). For example, 2 seconds adds
                // 80 to m_146891_().
                target.m_146917_(Math.max(target.m_146888_(), freeze));
                done.run();
            }
            case "lifesteal" -> {
                if (entity(scope, node, "target") instanceof LivingEntity le) {
                    float before = le.m_21223_();
                    hurt(run, le, num(scope, node, "amount"));
                    // Only the drop in m_21223_() counts, with the after value floored at 0. With
                    // 10 before, 4 after and percent 50, lost is 6 and the caster's m_5634_
                    // receives 3.
                    float lost = Math.max(0, before - Math.max(0, le.m_21223_()));
                    caster.m_5634_((float) (lost * Math.max(0, num(scope, node, "percent")) / 100D));
                }
                done.run();
            }
            // --- creatures ---
            case "heal" -> {
                if (entity(scope, node, "target") instanceof LivingEntity le) {
                    // Negative amounts are clamped to 0.
                    le.m_5634_((float) Math.max(0, num(scope, node, "amount")));
                }
                done.run();
            }
            case "ignite" -> {
                // seconds is truncated, with a floor of 1.
                entity(scope, node, "target").m_20254_((int) Math.max(1, num(scope, node, "seconds")));
                done.run();
            }
            case "knockback" -> {
                Entity target = entity(scope, node, "target");
                Vec3 dir = vec(scope, node, "direction");
                // With away set, the direction is recomputed from the target's m_20182_() and the
                // given vector, so the argument acts as a point to push away from.
                if (bool(scope, node, "away")) dir = target.m_20182_().m_82546_(dir);
                // Only x and z are kept, so strength gives a horizontal push while lift sets the
                // vertical part directly.
                Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
                // A near-zero flat vector becomes zero instead of being normalised, so a target
                // standing exactly on the point gets only lift.
                Vec3 unit = flat.m_82556_() < 1.0E-6 ? Vec3.f_82478_ : flat.m_82541_();
                double strength = num(scope, node, "strength");
                push(target, new Vec3(unit.f_82479_ * strength, num(scope, node, "lift"),
                        unit.f_82481_ * strength));
                done.run();
            }
            case "launch" -> {
                Entity target = entity(scope, node, "target");
                // Keeps the current x and z velocity and replaces only the vertical part with
                // power.
                push(target, new Vec3(target.m_20184_().f_82479_, num(scope, node, "power"),
                        target.m_20184_().f_82481_));
                done.run();
            }
            case "pull" -> {
                Entity target = entity(scope, node, "target");
                Vec3 to = vec(scope, node, "to");
                Vec3 toward = to.m_82546_(target.m_20182_());
                // The magnitude becomes strength whatever the distance. A target already at the
                // point gets zero velocity.
                push(target, toward.m_82556_() < 1.0E-6 ? Vec3.f_82478_
                        : toward.m_82541_().m_82490_(num(scope, node, "strength")));
                done.run();
            }
            case "teleport" -> {
                Entity target = entity(scope, node, "target");
                Vec3 to = vec(scope, node, "to");
                target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                // Fall distance is cleared, as push() does.
                target.f_19789_ = 0;
                done.run();
            }
            case "dash" -> {
                // velocity() decides direction and speed, including the optional spread jitter.
                push(entity(scope, node, "target"), velocity(scope, node));
                done.run();
            }
            case "push_area" -> {
                Vec3 center = vec(scope, node, "center");
                double strength = num(scope, node, "strength");
                double lift = num(scope, node, "lift");
                for (LivingEntity le : DrawnSpellUtil.enemiesNear(level, caster, center,
                        num(scope, node, "radius"))) {
                    // The direction is the horizontal offset from center to each enemy, so every
                    // enemy is pushed outward with the same strength and lift.
                    Vec3 flat = new Vec3(le.m_20185_() - center.f_82479_, 0, le.m_20189_() - center.f_82481_);
                    Vec3 unit = flat.m_82556_() < 1.0E-6 ? Vec3.f_82478_ : flat.m_82541_();
                    push(le, new Vec3(unit.f_82479_ * strength, lift, unit.f_82481_ * strength));
                }
                done.run();
            }
            case "pull_area" -> {
                Vec3 center = vec(scope, node, "center");
                double strength = num(scope, node, "strength");
                for (LivingEntity le : DrawnSpellUtil.enemiesNear(level, caster, center,
                        num(scope, node, "radius"))) {
                    // Each enemy moves toward center at the same speed, whatever its distance.
                    Vec3 toward = center.m_82546_(le.m_20182_());
                    push(le, toward.m_82556_() < 1.0E-6 ? Vec3.f_82478_ : toward.m_82541_().m_82490_(strength));
                }
                done.run();
            }
            // --- effect drawing ---
            case "particles" -> {
                Vec3 at = vec(scope, node, "at");
                double spread = num(scope, node, "spread");
                // The single spread value is used for all three axes, and count is clamped to
                // 1..500.
                SpellParticles.send(level, particle(scope, node, "particle"), at.f_82479_, at.f_82480_,
                        at.f_82481_, (int) Math.max(1, Math.min(500, num(scope, node, "count"))),
                        spread, spread, spread, num(scope, node, "speed"));
                done.run();
            }
            case "particle_line" -> {
                Vec3 from = vec(scope, node, "from");
                Vec3 to = vec(scope, node, "to");
                // Steps scale with the from–to length. Points 10 apart at density 4 give 40 steps,
                // and the result is clamped to 2..400.
                int steps = (int) Math.max(2, Math.min(400, from.m_82554_(to) * num(scope, node, "density")));
                SpellMakerUtil.spawnParticleLine(level, particle(scope, node, "particle"), from, to, steps);
                done.run();
            }
            case "particle_ring" -> {
                // The point count is clamped to 3..200.
                SpellMakerUtil.spawnParticleRing(level, particle(scope, node, "particle"),
                        vec(scope, node, "center"), num(scope, node, "radius"),
                        (int) Math.max(3, Math.min(200, num(scope, node, "points"))));
                done.run();
            }
            case "beam" -> {
                // The beam's settings come from the node's own arguments, mapped onto beam parameter keys.
                Map<String, String> beam = new HashMap<>();
                // style and impact are taken as trimmed raw text, not evaluated as expressions.
                beam.put("beamStyle", node.arg("style").trim());
                beam.put("beamColor", str(scope, node, "color"));
                beam.put("beamWidth", str(scope, node, "width"));
                beam.put("beamTicks", str(scope, node, "ticks"));
                // Optional knobs are copied only when non-blank, under beam plus the capitalised
                // name; taperStart becomes beamTaperStart.
                for (String knob : new String[]{"taper", "endColor", "pulse", "taperStart",
                        "strands", "sparkles", "sparkleParticle", "count", "impact", "impactSize"}) {
                    if (!node.arg(knob).isBlank()) {
                        beam.put("beam" + Character.toUpperCase(knob.charAt(0)) + knob.substring(1),
                                knob.equals("impact") ? node.arg(knob).trim() : str(scope, node, knob));
                    }
                }
                beam.put("beamKeepParticles", "false");
                // The beam reads the ParamValues built above, not the cast's values, and runs from
                // from to to.
                BeamFx.pathWith(new ParamValues(beam), level,
                        List.of(vec(scope, node, "from"), vec(scope, node, "to")), BeamFx.SMOOTH);
                done.run();
            }
            // --- temporary scenery ---
            case "prop" -> {
                Vec3 at = vec(scope, node, "at");
                // An `item` argument naming a parameter takes the item from that parameter;
                // anything else is evaluated as the item id.
                String itemArg = node.arg("item").trim();
                boolean namesParam = run.values.getRaw(itemArg, null) != null;
                // When itemArg names a parameter, that key is handed to spawn with the fixed
                // snowball id in the item slot. Otherwise the evaluated id is stored under a
                // private key.
                String itemKey = namesParam ? itemArg : "__scriptPropItem";
                String item = namesParam
                        ? "minecraft:snowball" : str(scope, node, "item");
                // The lifetime is at least 1.
                int life = (int) Math.max(1, num(scope, node, "lifetime"));
                SpellVisualProp prop = SpellVisualProp.spawn(level, at, run.values, itemKey, item, life);
                // facing is optional. When given, the prop is placed again at at, facing that
                // vector.
                if (!node.arg("facing").isBlank()) prop.place(at, vec(scope, node, "facing"));
                run.props.add(prop);
                // The default variable name is prop.
                scope.vars.put(varName(node, "name", "prop"), prop);
                done.run();
            }
            case "prop_move" -> {
                // A blank facing passes null to place().
                prop(scope, node).place(vec(scope, node, "to"),
                        node.arg("facing").isBlank() ? null : vec(scope, node, "facing"));
                done.run();
            }
            case "prop_travel" -> {
                SpellVisualProp prop = prop(scope, node);
                // Travel starts from the prop's current position, read once here.
                Vec3 from = prop.m_20182_();
                Vec3 to = vec(scope, node, "to");
                int ticks = (int) Math.max(1, num(scope, node, "ticks"));
                double rise = num(scope, node, "arc");
                boolean wait = bool(scope, node, "wait");
                boolean remove = bool(scope, node, "remove");
                ParticleOptions trail =
                        node.arg("trail").isBlank() ? null : particle(scope, node, "trail");
                // The landing runs in its own scope with `hit` set.
                Scope onArrival = scope.branch();
                // With wait, the enclosing list resumes only after the landing children finish.
                // Without it, their completion leads nowhere.
                Runnable after = wait ? done : () -> {};
                // onArrival is copied before the flight, so variables set in the enclosing scope
                // during the flight are not seen by the landing children.
                SpellFx.arc(level, null, from, to, ticks, rise, (point, step) -> {
                    if (!prop.m_6084_()) return; // the prop is gone
                    // The prop faces its destination along the way.
                    prop.place(point, to.m_82546_(point));
                    if (trail != null) SpellParticles.send(level, trail, point.f_82479_,
                            point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0);
                }, landed -> {
                    // The landing still runs if the prop died mid-flight; only the per-step moves
                    // are skipped.
                    if (remove) prop.m_146870_();
                    onArrival.vars.put("hit", landed);
                    branch(node.children, onArrival, after);
                });
                if (!wait) done.run(); // the next steps proceed without waiting for the landing
            }
            case "prop_remove" -> {
                // A name that does not hold a prop is ignored rather than stopping the branch,
                // unlike prop_move and prop_travel.
                if (scope.vars.get(varName(node, "name", "prop")) instanceof SpellVisualProp prop) {
                    prop.m_146870_();
                }
                done.run();
            }
            // --- entities and special ---
            case "sound" -> {
                SpellMakerUtil.playSoundId(level, vec(scope, node, "at"), str(scope, node, "sound"),
                        (float) num(scope, node, "volume"), (float) num(scope, node, "pitch"));
                done.run();
            }
            case "spawn_entity" -> {
                // lifetime is at least 0 and allySeconds at least 1. The 4f literal and the cast's
                // school are passed on every spawn.
                Entity spawned = EntitySpellUtil.spawn(level, caster,
                        ResourceLocation.m_135820_(str(scope, node, "entity")),
                        vec(scope, node, "at"), velocity(scope, node),
                        (int) Math.max(0, num(scope, node, "lifetime")),
                        (int) Math.max(1, num(scope, node, "allySeconds")), 4f, school(run));
                String name = node.arg("name").trim();
                // The spawned entity is stored only when a name is given and the spawn returned an
                // entity.
                if (!name.isEmpty() && spawned != null) scope.vars.put(name, spawned);
                done.run();
            }
            case "remove_entity" -> {
                Object value = ev(scope, node, "target");
                // Players are never removed, and values that are not entities are ignored.
                if (value instanceof Entity entity && !(entity instanceof Player)) entity.m_146870_();
                done.run();
            }
            case "temp_block" -> {
                BlockState state = block(str(scope, node, "block"));
                // Each temp_block gets its own TemporaryBlocks, so its revert covers only this
                // placement.
                TemporaryBlocks temporary = new TemporaryBlocks(level);
                if (temporary.place(BlockPos.m_274446_(vec(scope, node, "at")), state)) {
                    // The revert is scheduled only when placement succeeded, after seconds × 20
                    // ticks with a floor of 1. For example, 1.5 seconds gives 30.
                    DelayedTaskScheduler.schedule(temporary::revertAll,
                            (int) Math.max(1, num(scope, node, "seconds") * 20));
                }
                done.run();
            }
            case "message" -> {
                if (caster instanceof Player player) {
                    // The text goes through fillText, so {expressions} are evaluated in the
                    // current scope.
                    player.m_5661_(Component.m_237113_(fillText(scope, node.arg("text"))), true);
                }
                done.run();
            }
            // Unknown node type.
            default -> throw new ScriptExpr.ScriptError("unknown action " + node.type);
        }
    }

    // ----- repetition and iteration -----

    private static void repeatStep(ScriptNode node, Scope scope, String var,
                                   int index, int count, int interval, Runnable done) {
        // Runs iterations from index onward in the caller's scope, setting var to the iteration
        // number as a double. If the body completes during the call and interval is 0, sync lets
        // the for loop continue. Otherwise the body's continuation schedules iteration next
        // through later(), or runs done after the last one. With count 3 and interval 10, bodies
        // start at 0, 10 and 20 ticks, then done runs as soon as the third body completes.
        for (int i = index; i < count; i++) {
            // Checked before every iteration, so the caps end a repeat without calling done.
            if (!alive(scope)) return;
            scope.vars.put(var, (double) i);
            int next = i + 1;
            boolean[] sync = {false};
            boolean[] async = {false};
            // Finished right away with no interval: keep looping here; otherwise continue from the callback.
            runList(node.children, 0, scope, () -> {
                if (!async[0] && interval == 0) sync[0] = true;
                else if (next < count) {
                    later(() -> repeatStep(node, scope, var, next, count, interval, done), interval);
                } else done.run();
            });
            async[0] = true;
            // A body that stops never calls its continuation, so the repeat ends here without
            // done.
            if (!sync[0]) return;
        }
        // Reached for count 0, or when every iteration finished synchronously with interval 0.
        done.run();
    }

    /**
     * Runs the body once per interval, starting at elapsed 0, while elapsed is below duration.
     * Each run gets a fresh copied scope with var set to the elapsed ticks. Bodies are started but
     * not awaited, and the next step is scheduled interval ticks after each start. With interval 5
     * and duration 20, the body runs at 0, 5, 10 and 15, then done is called at 20.
     */
    private static void everyStep(ScriptNode node, Scope scope, String var, int elapsed,
                                  int interval, int duration, boolean stopOnCrouch, Runnable done) {
        // A failed cap also calls done here, unlike runList and repeatStep.
        if (!alive(scope) || elapsed >= duration) { done.run(); return; }
        // With stopOnCrouch, crouching ends the loop once the first few ticks have passed.
        if (stopOnCrouch && elapsed > 6 && scope.run.caster.m_6144_()) { done.run(); return; }
        Scope tick = scope.branch();
        tick.vars.put(var, (double) elapsed);
        branch(node.children, tick, () -> {}); // per-tick loops do not wait for their iterations
        DelayedTaskScheduler.schedule(
                () -> everyStep(node, scope, var, elapsed + interval, interval, duration, stopOnCrouch, done),
                interval);
    }

    private static void forEach(ScriptNode node, Scope scope, String var, List<Object> list,
                                boolean oneByOne, int index, Runnable done) {
        // An empty list, or an index past the end, finishes at once.
        if (list.isEmpty() || index >= list.size()) { done.run(); return; }
        // oneByOne starts item index+1 only from the previous body's continuation, so a body that
        // stops ends the whole walk without done.
        if (oneByOne) {
            Scope turn = scope.branch();
            turn.vars.put(var, list.get(index));
            branch(node.children, turn, () -> forEach(node, scope, var, list, true, index + 1, done));
        } else {
            // All bodies start now, each in its own copied scope. done runs when the last one
            // completes, and never if any of them stops.
            int[] left = {list.size()};
            for (Object item : list) {
                Scope arm = scope.branch();
                arm.vars.put(var, item);
                branch(node.children, arm, () -> { if (--left[0] == 0) done.run(); });
            }
        }
    }

    // ----- patterns of points for at_points -----

    private static List<Vec3> points(ScriptNode node, Scope scope) {
        // Unknown or blank shapes fall through to the circle case.
        String pattern = node.arg("shape").trim().toLowerCase(Locale.ROOT);
        Vec3 center = vec(scope, node, "center");
        // count is clamped to 1..200, so every shape yields at least one point.
        int count = (int) Math.max(1, Math.min(200, num(scope, node, "count")));
        double radius = num(scope, node, "radius");
        List<Vec3> out = new ArrayList<>();
        switch (pattern) {
            case "line" -> {
                Vec3 to = vec(scope, node, "to");
                for (int i = 0; i < count; i++) {
                    // Points are spaced evenly from center to to, both ends included; count 3
                    // gives fractions 0, 0.5 and 1.
                    out.add(count == 1 ? center : center.m_165921_(to, i / (double) (count - 1)));
                }
            }
            case "random" -> {
                for (int i = 0; i < count; i++) {
                    double angle = scope.run.level.f_46441_.m_188500_() * Math.PI * 2;
                    // The square root of the random draw spreads points over the disc's area
                    // instead of bunching them near the center.
                    double distance = radius * Math.sqrt(scope.run.level.f_46441_.m_188500_());
                    out.add(center.m_82520_(Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
                }
            }
            case "grid" -> {
                // Points fill a side × side square row by row, with offsets spanning
                // -radius..+radius. Count 5 gives side 3, x offsets -r, 0 and r, and rows at z -r
                // and 0.
                int side = (int) Math.ceil(Math.sqrt(count));
                for (int i = 0; i < count; i++) {
                    double u = side == 1 ? 0 : (i % side) / (double) (side - 1) - 0.5;
                    double v = side == 1 ? 0 : (i / side) / (double) (side - 1) - 0.5;
                    out.add(center.m_82520_(u * 2 * radius, 0, v * 2 * radius));
                }
            }
            case "spiral" -> {
                double golden = 2.39996; // golden angle: even radial fill
                for (int i = 0; i < count; i++) {
                    double angle = i * golden;
                    // Distance grows with the square root of (i + 0.5) / count, so the last point
                    // sits just inside radius.
                    double distance = radius * Math.sqrt((i + 0.5) / count);
                    out.add(center.m_82520_(Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
                }
            }
            default -> { // "circle" : an even ring
                for (int i = 0; i < count; i++) {
                    // Angles step by i/count of a full turn, so count 4 gives quarter turns.
                    double angle = i / (double) count * Math.PI * 2;
                    out.add(center.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
                }
            }
        }
        return out;
    }

    // ----- helpers -----

    private static String school(Run run) {
        // The fallback school applies when the cast's parameters give none.
        return run.values.getString("school", "irons_spellbooks:evocation");
    }

    private static void hurt(Run run, LivingEntity target, double amount) {
        // The caster is never hurt by its own script, and amounts of 0 or less are ignored.
        if (target == run.caster || amount <= 0) return;
        target.f_19802_ = 0;
        SpellMakerUtil.applyDamage(run.level, run.caster, run.caster, target,
                (float) amount, school(run), run.values);
    }

    /** An effect from the registry; an unknown id is a {@link ScriptExpr.ScriptError}. */
    private static MobEffectInstance effect(Scope scope, ScriptNode node) {
        ResourceLocation id = ResourceLocation.m_135820_(str(scope, node, "effect"));
        // A null id is handled like an unknown effect.
        MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) {
            // The field is evaluated again to build the message.
            throw new ScriptExpr.ScriptError("no effect called " + str(scope, node, "effect"));
        }
        // Seconds become ticks at 20 per second, with a floor of 1; 3 seconds gives 60. The
        // amplifier is truncated and at least 0.
        return new MobEffectInstance(effect,
                (int) Math.max(1, num(scope, node, "seconds") * 20),
                (int) Math.max(0, num(scope, node, "amplifier")));
    }

    /** A particle id, with the node's color/size when given; unknown ids fall back to a default particle. */
    private static ParticleOptions particle(Scope scope, ScriptNode node, String field) {
        ResourceLocation id = ResourceLocation.m_135820_(str(scope, node, field));
        ParamValues values = scope.run.values;
        // Overrides are built only when color or size is given. The missing one then comes from
        // the cast's parameters, defaulting to empty and 1.
        if (!node.arg("color").isBlank() || !node.arg("size").isBlank()) {
            Map<String, String> overrides = new HashMap<>();
            overrides.put("particleColor",
                    node.arg("color").isBlank() ? scope.run.values.getRaw("particleColor", "") : str(scope, node, "color"));
            overrides.put("particleSize",
                    node.arg("size").isBlank() ? scope.run.values.getRaw("particleSize", "1") : str(scope, node, "size"));
            // The override map replaces the cast's values entirely for this particle.
            values = new ParamValues(overrides);
        }
        ParticleOptions options = SpellMakerUtil.resolveParticle(id, values, "");
        // A null result falls back to ParticleTypes.f_123797_.
        return options != null ? options : ParticleTypes.f_123797_;
    }

    /** A velocity: a direction, or a number read as a speed along the caster's gaze. */
    private static Vec3 velocity(Scope scope, ScriptNode node) {
        Object value = ev(scope, node, "velocity");
        // Null gives zero velocity and a number scales the caster's m_20154_() vector. Anything
        // else must convert to a vector.
        Vec3 base = value == null ? Vec3.f_82478_
                : value instanceof Number speed
                ? scope.run.caster.m_20154_().m_82490_(speed.doubleValue())
                : ScriptExpr.vec(value, node.type + ".velocity");
        double spread = node.arg("spread").isBlank() ? 0 : num(scope, node, "spread");
        // Jitter applies only for a positive spread and a non-zero base, which also avoids
        // dividing by a zero magnitude.
        if (!(spread > 0 && base.m_82556_() > 1.0E-8)) return base;
        // Random jitter on the direction, keeping the original speed.
        double mag = base.m_82553_();
        RandomSource rng = scope.run.level.f_46441_;
        // Each axis of the unit direction gets an offset within ±spread, then the result is
        // normalised again. A base of (0, 0, 2) with spread 0.1 keeps magnitude 2 with a slightly
        // tilted direction.
        Vec3 jittered = base.m_82490_(1 / mag).m_82520_(
                (rng.m_188500_() * 2 - 1) * spread,
                (rng.m_188500_() * 2 - 1) * spread,
                (rng.m_188500_() * 2 - 1) * spread).m_82541_();
        return jittered.m_82490_(mag);
    }

    /** Sets the entity's velocity, marks it for syncing and resets its fall distance. */
    private static void push(Entity entity, Vec3 velocity) {
        entity.m_20256_(velocity);
        entity.f_19864_ = true;
        entity.f_19789_ = 0;
    }

    /** A prop reference that is ALIVE; drops the branch otherwise — same rule as
     *  {@link #entity}, plus the case of a name that was never declared. */
    private static SpellVisualProp prop(Scope scope, ScriptNode node) {
        // Reads the name argument, defaulting to prop.
        String name = varName(node, "name", "prop");
        if (scope.vars.get(name) instanceof SpellVisualProp prop && prop.m_6084_()) {
            return prop;
        }
        throw new StopBranch(); // the prop is missing or removed
    }

    /** A block state from a block item or block id; unknown ids give a default block. */
    private static BlockState block(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // Item ids are tried first, so a block item resolves to its block's default state.
        // Otherwise the block registry is tried.
        Object entry = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
        if (entry instanceof BlockItem blockItem) return blockItem.m_40614_().m_49966_();
        Block block = location == null ? null : ForgeRegistries.BLOCKS.getValue(location);
        // Unknown or unparsable ids fall back to Blocks.f_50058_.
        return block != null ? block.m_49966_() : Blocks.f_50058_.m_49966_();
    }

    /** Replaces each {expression} in a message with its evaluated value. */
    private static String fillText(Scope scope, String raw) {
        StringBuilder out = new StringBuilder();
        // After an opening brace with no closing one, the rest of the text is copied literally. A
        // lone } before any { is copied as plain text.
        for (int i = 0; i < raw.length(); ) {
            int open = raw.indexOf('{', i);
            int close = open < 0 ? -1 : raw.indexOf('}', open);
            if (close < 0) {
                out.append(raw, i, raw.length());
                break;
            }
            out.append(raw, i, open);
            // The text between the braces is evaluated in the current scope; {a{b} evaluates a{b.
            Object value = ScriptExpr.eval(raw.substring(open + 1, close), scope);
            if (value instanceof Number n) {
                double d = n.doubleValue();
                // Whole numbers print without decimals and others with two, so 3.0 gives 3 and 2.5
                // gives 2.50.
                out.append(d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d));
            } else if (value instanceof Vec3 v) {
                // Vectors print with one decimal per axis.
                out.append(String.format(Locale.ROOT, "(%.1f, %.1f, %.1f)", v.f_82479_, v.f_82480_, v.f_82481_));
            } else if (value instanceof Entity e) {
                out.append(e.m_7755_().getString());
            } else {
                // Other values, null included, go through StringBuilder.append(Object), so null
                // prints as null.
                out.append(value);
            }
            i = close + 1;
        }
        return out.toString();
    }
}
