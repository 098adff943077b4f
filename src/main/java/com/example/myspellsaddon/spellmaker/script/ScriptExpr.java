/*
 * Turns a text expression into a tree of lambdas by recursive descent, caches that tree by its
 * trimmed text, and evaluates it against an Env on every eval call. Parsing happens once per
 * distinct text, but world readings stay live on each run. Parsing steps down through or, and,
 * compare, sum, product, unary, postfix and atom, and each level builds closures over the nodes
 * below it. Values are Doubles, Booleans, Strings, Vec3s, entities or null. The helpers num, vec,
 * truthy and text decide how operators and functions treat each kind, and errors from either stage
 * surface as ScriptError.
 */
package com.example.myspellsaddon.spellmaker.script;

import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A small interpreter for the expression language every script value uses. It reads
 *  numbers, positions, entities and short text, does maths on them ({@code * + - /}), and builds
 *  them with {@code vec(x, y, z)}. The caster's position and look direction are ready to use as
 *  {@code pos} and {@code look}.
 *
 *  <p>Expressions are parsed once and cached. */
public final class ScriptExpr {

    /**
     * Holds only static members, so no instance is ever made.
     */
    private ScriptExpr() {}

    /** What an expression can see: the level, the caster, the spell's own values, and named
     *  variables. */
    public interface Env {
        /**
         * Function calls read the level for its random source on every call, and also use it for
         * enemy searches and aim points.
         */
        ServerLevel level();

        /**
         * Dereferenced directly by pos, look, eye and the direction functions, so it must be
         * present whenever an expression uses them.
         */
        LivingEntity caster();

        /**
         * Holds the raw text values that lookup falls back to for a bare name that is not a
         * variable.
         */
        ParamValues values();

        /** A named variable the surrounding script set, or null. */
        Object var(String name);
    }

    /**
     * Unchecked, so it passes up through the nested node lambdas; check turns it back into a
     * message.
     */
    public static final class ScriptError extends RuntimeException {
        public ScriptError(String message) {
            super(message);
        }
    }

    /** Evaluate an expression. Throws a {@link ScriptError} with a readable message if it's
     *  wrong. */
    public static Object eval(String source, Env env) {
        // Null and blank input both evaluate to null rather than failing, and trimming lets " 1+2"
        // and "1+2" share one cache entry.
        String src = source == null ? "" : source.trim();
        if (src.isEmpty()) return null;
        // A tree keeps no state between runs, so a cached node is reused with whatever Env each
        // call supplies.
        Node node = CACHE.get(src);
        if (node == null) {
            // A parse error throws before the put, so a bad expression is parsed again, and fails
            // again, on each call.
            node = parse(src);
            // Once more than 4000 entries are stored, the whole map is dropped and refilled from
            // later calls.
            if (CACHE.size() > 4000) CACHE.clear();
            CACHE.put(src, node);
        }
        return node.eval(env);
    }

    /** Check an expression parses, without running it. Returns null when it's fine, otherwise
     *  the message. */
    public static String check(String source) {
        // Parses without an Env and without caching, so only syntax is tested; unknown function
        // names, unknown variables and type mismatches appear only at eval time.
        try {
            String src = source == null ? "" : source.trim();
            if (!src.isEmpty()) parse(src);
            return null;
        } catch (ScriptError e) {
            return e.getMessage();
        }
    }

    // ===== Coercions the effects lean on ==================================

    public static double num(Object v, String what) {
        // Booleans count as 1 or 0 and numeric text is parsed after trimming, so "3" * 2 gives
        // 6.0; null, positions and other text throw, naming the caller's label.
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof Boolean b) return b ? 1.0 : 0.0;
        if (v instanceof String s) {
            try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) {}
        }
        throw new ScriptError(what + " should be a number, got " + describe(v));
    }

    /**
     * An entity stands in for its position, which lets add, dist and the vector functions take a
     * target directly; numbers and text are rejected.
     */
    public static Vec3 vec(Object v, String what) {
        if (v instanceof Vec3 vec) return vec;
        if (v instanceof Entity e)  return e.m_20182_();
        throw new ScriptError(what + " should be a position, got " + describe(v));
    }

    /**
     * Null, false, zero, empty text and "false" in any case are false; an entity uses the same
     * test as the alive function; any other object, such as a position, is true.
     */
    public static boolean truthy(Object v) {
        if (v == null) return false;
        if (v instanceof Boolean b) return b;
        if (v instanceof Number n)  return n.doubleValue() != 0;
        if (v instanceof Entity e)  return e.m_6084_();
        if (v instanceof String s)  return !s.isEmpty() && !s.equalsIgnoreCase("false");
        return true;
    }

    /** Read a value back as text. Whole numbers drop their {@code .0} so a reading says
     *  {@code "12"} and not {@code "12.0"}. */
    public static String text(Object v) {
        if (v == null) return "";
        // Only Doubles are shortened: 12.0 becomes "12" and 2.5 stays "2.5"; Booleans and other
        // values print with String.valueOf.
        if (v instanceof Double d && d == Math.rint(d)) return String.valueOf(d.longValue());
        return String.valueOf(v);
    }

    /**
     * Used only in error messages; text is quoted so that empty or spaced strings stay visible.
     */
    static String describe(Object v) {
        if (v == null)          return "nothing";
        if (v instanceof Vec3)   return "a position";
        if (v instanceof Entity) return "an entity";
        if (v instanceof String s) return "\"" + s + "\"";
        return String.valueOf(v);
    }

    // ===== Parsing -> a tree evaluated fresh ==============================

    private interface Node { Object eval(Env env); }

    /**
     * Keyed by trimmed source; a concurrent map lets eval read and write it from more than one
     * thread.
     */
    private static final Map<String, Node> CACHE = new ConcurrentHashMap<>();

    /**
     * Text shaped like a namespaced id, such as minecraft:stone, or a hex colour of 3 to 8 digits,
     * is returned as is before the grammar runs, since ':' and '#' are not tokens and would throw.
     */
    private static Node parse(String src) {
        // An id or colour stands for itself as plain text.
        if (src.matches("[a-z0-9_.\\-]+:[a-z0-9_./\\-]+") || src.matches("#[0-9A-Fa-f]{3,8}")) {
            // The lambda captures src, so the cached node returns that exact string each time.
            return env -> src;
        }
        Parser p = new Parser(src);
        // Starts at the lowest-precedence rule; each rule returns at the first token it does not
        // recognise.
        Node root = p.or();
        p.skipSpace();
        // Leftover text means parsing stopped early: "1 2" parses 1 and leaves "2", which is
        // reported here rather than dropped.
        if (p.pos < src.length()) {
            throw new ScriptError("unexpected \"" + src.substring(p.pos) + "\" in \"" + src + "\"");
        }
        return root;
    }

    /**
     * A single-use cursor over one string; pos only moves forward, and each rule leaves it just
     * past what it consumed.
     */
    private static final class Parser {
        final String src;
        int pos;
        Parser(String src) { this.src = src; }

        void skipSpace() { while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++; }

        /**
         * Skips whitespace, then consumes the token only if it matches at pos; on no match pos
         * stays after the skipped space, which is harmless because each rule skips space first.
         */
        boolean eat(String token) {
            skipSpace();
            if (src.startsWith(token, pos)) {
                char first = token.charAt(0);
                // Word operators ("not", "and") must not swallow the start of an identifier.
                if (Character.isLetter(first) && pos + token.length() < src.length()) {
                    char next = src.charAt(pos + token.length());
                    // This keeps "order" from being read as "or" plus "der"; a word token at the
                    // very end of the text needs no such check.
                    if (Character.isLetterOrDigit(next) || next == '_') return false;
                }
                pos += token.length();
                return true;
            }
            return false;
        }

        /**
         * A left-associative chain of || or "or" over and(); Java's || short-circuits, so the
         * right side is not evaluated when the left is truthy, and the result is a Boolean.
         */
        Node or() {
            Node left = and();
            while (true) {
                if (eat("||") || eat("or")) {
                    // Copies into effectively final locals, so the lambda captures this step's
                    // left and not the variable reassigned on the next pass.
                    Node l = left, r = and();
                    left = env -> truthy(l.eval(env)) || truthy(r.eval(env));
                } else return left;
            }
        }

        /**
         * Binds tighter than or, so "a or b and c" means a or (b and c), and it short-circuits the
         * same way.
         */
        Node and() {
            Node left = compare();
            while (true) {
                if (eat("&&") || eat("and")) {
                    Node l = left, r = compare();
                    left = env -> truthy(l.eval(env)) && truthy(r.eval(env));
                } else return left;
            }
        }

        /**
         * Allows at most one comparison per level, so in "1 < 2 < 3" the trailing "< 3" is left
         * over and parse reports it as unexpected.
         */
        Node compare() {
            Node left = sum();
            // Two-character operators come first, so "<=" is not taken as "<" followed by a stray
            // "=".
            for (String op : new String[]{"<=", ">=", "==", "!=", "<", ">"}) {
                if (eat(op)) {
                    Node l = left, r = sum();
                    return env -> compareValues(op, l.eval(env), r.eval(env));
                }
            }
            return left;
        }

        /**
         * Left-associative: "10 - 3 - 2" builds add(add(10, 3, -1), 2, -1), which is 5 and not 9.
         */
        Node sum() {
            Node left = product();
            while (true) {
                if (eat("+"))      { Node l = left, r = product(); left = env -> add(l.eval(env), r.eval(env), 1); }
                else if (eat("-")) { Node l = left, r = product(); left = env -> add(l.eval(env), r.eval(env), -1); }
                else return left;
            }
        }

        /**
         * Binds tighter than sum, so "1 + 2 * 3" is 7; it is left-associative, so "8 / 4 / 2" is
         * 1.
         */
        Node product() {
            Node left = unary();
            while (true) {
                if (eat("*"))      { Node l = left, r = unary(); left = env -> mul(l.eval(env), r.eval(env)); }
                else if (eat("/")) { Node l = left, r = unary(); left = env -> div(l.eval(env), r.eval(env)); }
                else return left;
            }
        }

        /**
         * Negation multiplies by -1.0 so that it also flips positions through mul; "!" and "not"
         * always yield a Boolean.
         */
        Node unary() {
            if (eat("-")) { Node n = unary(); return env -> mul(n.eval(env), -1.0); }
            if (eat("!") || eat("not")) { Node n = unary(); return env -> !truthy(n.eval(env)); }
            // Field access binds before unary operators, so "-target.x" negates the x value.
            return postfix(atom());
        }

        /** A {@code .field} after any value - {@code target.pos}, {@code caster.velocity}. */
        Node postfix(Node node) {
            while (true) {
                skipSpace();
                if (pos >= src.length() || src.charAt(pos) != '.') return node;
                // A dot not followed by a letter ends the chain and is left for the caller to
                // reject; fields chain, as in caster.pos.x.
                if (pos + 1 >= src.length() || !Character.isLetter(src.charAt(pos + 1))) return node;
                pos++;
                String field = ident();
                Node base = node;
                node = env -> field(base.eval(env), field);
            }
        }

        /**
         * Callers invoke it only when the current character is a letter or underscore, so the
         * result is never empty.
         */
        String ident() {
            int start = pos;
            while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
            return src.substring(start, pos);
        }

        Node atom() {
            skipSpace();
            // Reached for inputs like "1 +", where an operator expected an operand.
            if (pos >= src.length()) throw new ScriptError("\"" + src + "\" ends too early");
            char c = src.charAt(pos);

            if (c == '(') {
                pos++;
                Node inner = or();
                if (!eat(")")) throw new ScriptError("missing ) in \"" + src + "\"");
                return inner;
            }
            if (c == '\'' || c == '"') {
                // Text runs to the next quote of the same kind, with no escapes; the other kind
                // can appear inside, as in "it's".
                int end = src.indexOf(c, pos + 1);
                if (end < 0) throw new ScriptError("unclosed text in \"" + src + "\"");
                String lit = src.substring(pos + 1, end);
                pos = end + 1;
                return env -> lit;
            }
            // Digits and dots are scanned greedily and parsed together, so ".5" is 0.5 while
            // "1.2.3" or a lone "." fails as a bad number; there is no exponent or sign here.
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) pos++;
                double value;
                try { value = Double.parseDouble(src.substring(start, pos)); }
                catch (NumberFormatException e) { throw new ScriptError("bad number in \"" + src + "\""); }
                // The number is parsed once, and the node returns the same value on each run.
                return env -> value;
            }
            if (Character.isLetter(c) || c == '_') {
                String name = ident();
                // A name followed by '(' is a call, with spaces allowed between them; the function
                // name is resolved only when the node runs.
                if (eat("(")) {
                    List<Node> args = new ArrayList<>();
                    if (!eat(")")) {
                        // Each argument is a full expression, so commas inside nested parentheses
                        // belong to the inner call.
                        do { args.add(or()); } while (eat(","));
                        if (!eat(")")) throw new ScriptError("missing ) after " + name + "(...");
                    }
                    return call(name, args);
                }
                // true, false, null and none are fixed words that variables cannot shadow; any
                // other bare name is looked up again on each evaluation.
                return switch (name) {
                    case "true"  -> env -> Boolean.TRUE;
                    case "false" -> env -> Boolean.FALSE;
                    case "null", "none" -> env -> null;
                    default -> env -> lookup(name, env);
                };
            }
            throw new ScriptError("unexpected '" + c + "' in \"" + src + "\"");
        }
    }

    // ===== Values -> live forms ===========================================

    /** A bare name reads, in order of precedence: a variable, then the caster's own live
     *  position and facing, then the spell's values (as a number, a boolean or text). */
    private static Object lookup(String name, Env env) {
        // A variable holding null cannot be told apart from an unset one, so it falls through to
        // the names below.
        Object variable = env.var(name);
        if (variable != null) return variable;
        LivingEntity caster = env.caster();
        return switch (name) {
            case "caster" -> caster;
            case "pos"    -> caster.m_20182_();
            case "look"   -> caster.m_20154_();
            case "eye"    -> SpellMakerUtil.castOrigin(caster);
            default -> {
                // Spell values arrive as text: "2.5" becomes 2.5, "TRUE" becomes Boolean true,
                // other text stays text, and a missing value gives null.
                String byName = env.values().getRaw(name, null);
                if (byName == null) yield null;
                try { yield Double.parseDouble(byName.trim()); }
                catch (NumberFormatException notANumber) {
                    if (byName.equalsIgnoreCase("true") || byName.equalsIgnoreCase("false")) {
                        yield Boolean.parseBoolean(byName);
                    }
                    yield byName;
                }
            }
        };
    }

    /**
     * Positions offer x, y, z and length; entities offer positions, size, velocity and health.
     * Health and maxHealth are 0.0 for entities that are not living, and any other base, including
     * a number or null, throws.
     */
    private static Object field(Object base, String field) {
        if (base instanceof Vec3 v) {
            return switch (field) {
                case "x" -> v.f_82479_;
                case "y" -> v.f_82480_;
                case "z" -> v.f_82481_;
                case "len", "length" -> v.m_82553_();
                default -> throw new ScriptError("a position has no ." + field);
            };
        }
        if (base instanceof Entity e) {
            return switch (field) {
                case "pos" -> e.m_20182_();
                case "eye" -> e.m_146892_();
                case "x" -> e.m_20185_();
                case "y" -> e.m_20186_();
                case "z" -> e.m_20189_();
                case "center" -> e.m_20191_().m_82399_();
                case "look"   -> e.m_20154_();
                case "velocity" -> e.m_20184_();
                // The cast makes the result a Double like the other numbers rather than a Float,
                // which text relies on to drop the ".0".
                case "height" -> (double) e.m_20206_();
                case "width"  -> (double) e.m_20205_();
                case "health" -> e instanceof LivingEntity le ? (double) le.m_21223_() : 0.0;
                case "maxHealth" -> e instanceof LivingEntity le ? (double) le.m_21233_() : 0.0;
                default -> throw new ScriptError("an entity has no ." + field);
            };
        }
        throw new ScriptError("can't read ." + field + " of " + describe(base));
    }

    /**
     * Equality is numeric when either side is a number, so 2 == "2" is true and a number against
     * null is unequal, while a number against non-numeric text throws from num. Otherwise it uses
     * equals, and null equals only null.
     */
    private static Object compareValues(String op, Object a, Object b) {
        if (op.equals("==") || op.equals("!=")) {
            boolean equal;
            if (a instanceof Number || b instanceof Number) {
                equal = a != null && b != null && num(a, "value") == num(b, "value");
            } else {
                equal = a == null ? b == null : a.equals(b);
            }
            return op.equals("==") ? equal : !equal;
        }
        // Ordering always needs numbers; booleans count as 1 or 0 and numeric text is parsed, so
        // "10" > 9 is true.
        double x = num(a, "left side of " + op);
        double y = num(b, "right side of " + op);
        return switch (op) {
            case "<"  -> x < y;
            case ">"  -> x > y;
            case "<=" -> x <= y;
            default   -> x >= y;
        };
    }

    /**
     * sign is +1 for + and -1 for -.
     */
    private static Object add(Object a, Object b, int sign) {
        // Positions (and entities, by their position) add and subtract as vectors.
        if (a instanceof Vec3 || b instanceof Vec3 || a instanceof Entity || b instanceof Entity) {
            Vec3 x = vec(a, "left side"), y = vec(b, "right side");
            return sign > 0 ? x.m_82549_(y) : x.m_82546_(y);
        }
        // Text joins on +.
        if (sign > 0 && (a instanceof String || b instanceof String)) return text(a) + text(b);
        // Subtraction of text falls through to numbers: "3" - 1 gives 2.0, while "3" + 1 joins to
        // "31".
        return num(a, "left side") + sign * num(b, "right side");
    }

    /**
     * Scales a position by a number on either side; two positions have no product, so vec * vec
     * throws when num reads the second one.
     */
    private static Object mul(Object a, Object b) {
        if (a instanceof Vec3 v) return v.m_82490_(num(b, "multiplier"));
        if (b instanceof Vec3 v) return v.m_82490_(num(a, "multiplier"));
        return num(a, "left side") * num(b, "right side");
    }

    /**
     * The divisor is read first, so positions can be divided by a number but not by a position;
     * zero throws instead of giving infinity or NaN.
     */
    private static Object div(Object a, Object b) {
        double d = num(b, "divisor");
        if (d == 0) throw new ScriptError("divided by zero");
        if (a instanceof Vec3 v) return v.m_82490_(1.0 / d);
        return num(a, "left side") / d;
    }

    // ===== Functions ======================================================

    private static Node call(String name, List<Node> argNodes) {
        // Arguments are evaluated left to right on every run and then dispatched by name, so an
        // unknown function fails only at this point.
        return env -> {
            Object[] args = new Object[argNodes.size()];
            for (int i = 0; i < args.length; i++) args[i] = argNodes.get(i).eval(env);
            return callFunction(name, args, env);
        };
    }

    /**
     * Checks only a minimum; arguments beyond the count are not rejected.
     */
    private static void need(String fn, Object[] args, int count) {
        if (args.length < count) {
            throw new ScriptError(fn + "(...) needs " + count + " value" + (count == 1 ? "" : "s"));
        }
    }

    /**
     * The level, its random source and the caster are fetched before dispatch, so even sin(30)
     * needs a level in the Env.
     */
    private static Object callFunction(String fn, Object[] args, Env env) {
        ServerLevel level = env.level();
        RandomSource rand = level.f_46441_;
        LivingEntity caster = env.caster();

        switch (fn) {
            // --- building positions ---
            case "vec" -> { need(fn, args, 3); return new Vec3(num(args[0], "x"), num(args[1], "y"), num(args[2], "z")); }
            // ahead keeps the vertical part of the look vector, while forward, back, left and
            // right use the flattened forward; each takes an optional distance that defaults to 1.
            case "ahead" -> { return caster.m_20154_().m_82490_(args.length > 0 ? num(args[0], "distance") : 1); }
            case "up"    -> { return new Vec3(0, args.length > 0 ? num(args[0], "distance") : 1, 0); }
            case "forward" -> { return SpellFx.flatForward(caster).m_82490_(args.length > 0 ? num(args[0], "distance") : 1); }
            // right turns the flat forward (fx, 0, fz) to (-fz, 0, fx), and left turns it to (fz,
            // 0, -fx); for a forward of (0, 0, 1), right gives (-1, 0, 0).
            case "right" -> { Vec3 f = SpellFx.flatForward(caster); return new Vec3(-f.f_82481_, 0, f.f_82479_).m_82490_(args.length > 0 ? num(args[0], "distance") : 1); }
            case "left"  -> { Vec3 f = SpellFx.flatForward(caster); return new Vec3(f.f_82481_, 0, -f.f_82479_).m_82490_(args.length > 0 ? num(args[0], "distance") : 1); }
            case "back"  -> { return SpellFx.flatForward(caster).m_82490_(-(args.length > 0 ? num(args[0], "distance") : 1)); }
            case "down"  -> { return new Vec3(0, -(args.length > 0 ? num(args[0], "distance") : 1), 0); }
            case "aim" -> {
                // aim, look_point, aim_ground and target share a default range of 24 when none is
                // given.
                float range = args.length > 0 ? (float) num(args[0], "range") : 24f;
                return DrawnSpellUtil.enemyAimPoint(level, caster, range);
            }
            case "look_point" -> {
                float range = args.length > 0 ? (float) num(args[0], "range") : 24f;
                return DrawnSpellUtil.lookPoint(level, caster, range);
            }
            case "aim_ground" -> {
                float range = args.length > 0 ? (float) num(args[0], "range") : 24f;
                return DrawnSpellUtil.enemyGroundPoint(level, caster, range);
            }
            case "ground" -> {
                need(fn, args, 1);
                return SpellMakerUtil.groundSnap(level, caster, vec(args[0], "position"));
            }
            case "target" -> {
                float range = args.length > 0 ? (float) num(args[0], "range") : 24f;
                return DrawnSpellUtil.aimedEnemy(level, caster, range);
            }
            case "nearest_enemy" -> {
                need(fn, args, 2);
                Vec3 pos = vec(args[0], "position");
                List<LivingEntity> found = DrawnSpellUtil.enemiesNear(level, caster, pos, num(args[1], "radius"));
                // Returns the entity nearest to pos, or null when the search finds nobody, which
                // truthy treats as false.
                return found.stream().min(Comparator.comparingDouble(e -> e.m_20238_(pos))).orElse(null);
            }
            case "enemies" -> {
                need(fn, args, 2);
                // Returns the count as a Double so it works with the arithmetic and comparison
                // operators.
                return (double) DrawnSpellUtil.enemiesNear(level, caster, vec(args[0], "position"), num(args[1], "radius")).size();
            }
            // Never throws: no argument or a non-entity gives false.
            case "alive" -> { return args.length > 0 && args[0] instanceof Entity e && e.m_6084_(); }

            // --- vector maths ---
            case "circle" -> {
                need(fn, args, 2);
                // Angles are in degrees; 0 points along +x and 90 along +z, on the flat plane.
                double a = Math.toRadians(num(args[0], "angle")), radius = num(args[1], "radius");
                return new Vec3(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            }
            case "ring" -> {
                // ring(index, count, radius): evenly spaced points on a flat circle.
                need(fn, args, 3);
                // The angle is index/count of a full turn, so ring(1, 4, 2) is 90 degrees, about
                // (0, 0, 2); count is floored at 1 to avoid dividing by zero.
                double a = Math.PI * 2 * num(args[0], "index") / Math.max(1, num(args[1], "count"));
                double radius = num(args[2], "radius");
                return new Vec3(Math.cos(a) * radius, 0, Math.sin(a) * radius);
            }
            case "lerp" -> {
                need(fn, args, 3);
                double t = num(args[2], "t");
                // Interpolates positions when either end is a position and numbers otherwise; in
                // the numeric branch t is not clamped, so t = 2 goes past the end.
                if (args[0] instanceof Vec3 || args[1] instanceof Vec3) {
                    return vec(args[0], "start").m_165921_(vec(args[1], "end"), t);
                }
                double a = num(args[0], "start"), b = num(args[1], "end");
                return a + (b - a) * t;
            }
            case "dir" -> {
                need(fn, args, 2);
                Vec3 d = vec(args[1], "second position").m_82546_(vec(args[0], "first position"));
                // Gives the unit vector from the first position to the second, falling back to the
                // caster's look vector when the two points nearly coincide.
                return d.m_82556_() < 1.0e-8 ? caster.m_20154_() : d.m_82541_();
            }
            case "dot" -> { need(fn, args, 2); return vec(args[0], "first vector").m_82526_(vec(args[1], "second vector")); }
            case "cross" -> { need(fn, args, 2); return vec(args[0], "first vector").m_82537_(vec(args[1], "second vector")); }
            case "norm" -> {
                need(fn, args, 1);
                Vec3 v = vec(args[0], "vector");
                // A near-zero vector returns the Vec3.f_82478_ constant instead of being
                // normalised.
                return v.m_82556_() < 1.0e-8 ? Vec3.f_82478_ : v.m_82541_();
            }
            case "len" -> { need(fn, args, 1); return vec(args[0], "vector").m_82553_(); }
            case "dist" -> {
                need(fn, args, 2);
                return vec(args[0], "first position").m_82554_(vec(args[1], "second position"));
            }
            case "rotate" -> {
                need(fn, args, 2);
                // Both angles are negated before conversion to radians, and pitch is applied after
                // yaw only when a third argument is present.
                Vec3 v = vec(args[0], "vector").m_82524_((float) Math.toRadians(-num(args[1], "yaw")));
                if (args.length > 2) v = v.m_82496_((float) Math.toRadians(-num(args[2], "pitch")));
                return v;
            }

            // --- randomness and picking ---
            case "random" -> {
                double lo = args.length > 0 ? num(args[0], "min") : 0;
                double hi = args.length > 1 ? num(args[1], "max") : 1;
                // Bounds default to 0 and 1, and the random draw is scaled across hi - lo; with lo
                // above hi the range runs backwards.
                return lo + rand.m_188500_() * (hi - lo);
            }
            case "randint" -> {
                need(fn, args, 2);
                int lo = (int) Math.floor(num(args[0], "min"));
                int hi = (int) Math.floor(num(args[1], "max"));
                // Both bounds are floored and inclusive: randint(1, 3) passes hi - lo + 1, which
                // is 3, to the random source and adds lo. If hi is not above lo, the result is lo.
                return hi <= lo ? (double) lo : (double) (lo + rand.m_188503_(hi - lo + 1));
            }
            // percent is on a 0 to 100 scale: chance(25) compares a random draw times 100 against
            // 25.
            case "chance" -> { need(fn, args, 1); return rand.m_188500_() * 100.0 < num(args[0], "percent"); }
            // Returns one of its arguments, of any kind; every argument has already been evaluated
            // even though only one is kept.
            case "choose" -> { need(fn, args, 1); return args[rand.m_188503_(args.length)]; }
            case "random_dir" -> {
                // Height y comes from a draw mapped by *2 - 1, and the flat radius r = sqrt(1 -
                // y*y) gives the vector a length of 1.
                double a = rand.m_188500_() * Math.PI * 2;
                double y = rand.m_188500_() * 2 - 1;
                double r = Math.sqrt(1 - y * y);
                return new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
            }
            case "random_offset" -> {
                // A random flat offset spread evenly inside a radius.
                double reach = args.length > 0 ? num(args[0], "radius") : 1;
                double a = rand.m_188500_() * Math.PI * 2;
                // Taking the square root of the draw spreads points by area; a plain draw would
                // bunch them near the centre.
                double r = reach * Math.sqrt(rand.m_188500_());
                return new Vec3(Math.cos(a) * r, 0, Math.sin(a) * r);
            }

            // --- plain maths ---
            case "sin"  -> { need(fn, args, 1); return Math.sin(Math.toRadians(num(args[0], "angle"))); }
            // sin and cos take degrees, so sin(30) is about 0.5.
            case "cos"  -> { need(fn, args, 1); return Math.cos(Math.toRadians(num(args[0], "angle"))); }
            case "abs"  -> { need(fn, args, 1); return Math.abs(num(args[0], "value")); }
            // Negative input is clamped to 0, so sqrt(-4) is 0 rather than NaN.
            case "sqrt" -> { need(fn, args, 1); return Math.sqrt(Math.max(0, num(args[0], "value"))); }
            case "floor" -> { need(fn, args, 1); return Math.floor(num(args[0], "value")); }
            case "ceil"  -> { need(fn, args, 1); return Math.ceil(num(args[0], "value")); }
            // Math.round returns a long, which is cast back so the result is a Double like the
            // others.
            case "round" -> { need(fn, args, 1); return (double) Math.round(num(args[0], "value")); }
            case "sign"  -> { need(fn, args, 1); return Math.signum(num(args[0], "value")); }
            case "pow"   -> { need(fn, args, 2); return Math.pow(num(args[0], "base"), num(args[1], "power")); }
            case "mod"   -> {
                need(fn, args, 2);
                double d = num(args[1], "divisor");
                if (d == 0) throw new ScriptError("mod by zero");
                double m = num(args[0], "value") % d;
                // The result is never negative: mod(-1, 3) gives -1 % 3 = -1, and adding 3 gives
                // 2.
                return m < 0 ? m + Math.abs(d) : m;
            }
            case "min" -> { need(fn, args, 2); return Math.min(num(args[0], "a"), num(args[1], "b")); }
            case "max" -> { need(fn, args, 2); return Math.max(num(args[0], "a"), num(args[1], "b")); }
            case "clamp" -> {
                need(fn, args, 3);
                double lo = num(args[1], "min"), hi = num(args[2], "max"), v = num(args[0], "value");
                // When min exceeds max the result is min, so clamp(5, 10, 0) is 10.
                return Math.max(lo, Math.min(hi, v));
            }

            // --- live world readings ---
            case "time" -> { return (double) level.m_46467_(); }
            case "health_pct" -> {
                // Defaults to the caster when there is no argument or a non-entity is passed; a
                // non-living entity or zero max health gives 0.0 instead of dividing by zero.
                Entity who = args.length > 0 && args[0] instanceof Entity e ? e : caster;
                return who instanceof LivingEntity le && le.m_21233_() > 0
                        ? 100.0 * le.m_21223_() / le.m_21233_() : 0.0;
            }
            default -> throw new ScriptError("no function called " + fn + "(...)");
        }
    }
}
