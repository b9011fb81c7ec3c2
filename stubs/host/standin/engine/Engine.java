// Stand-in for the game engine (libSLES, libpngJBT, librenderer_glesl: native code, not rebuilt).
// The Shadow* classes beside this one route every native method here: each call is logged with
// its arguments, and answered from a table (a fixed value or a function of the arguments) or, by
// default, with the engine's idle answer. It draws nothing and plays nothing.
package standin.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public final class Engine {
    /** One native call: its name and its arguments (char arrays as Strings, other arrays copied). */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                Object a = args[i];
                sb.append(a instanceof String ? "\"" + a + "\""
                        : a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]"
                        : a instanceof int[] ? "int[" + ((int[]) a).length + "]" : String.valueOf(a));
            }
            return sb.append(')').toString();
        }
    }

    /** The engine's answers when nothing asks for anything: -1 where the code reads -1 as idle. */
    private static final Map<String, Function<Object[], Object>> IDLE = Map.of(
            "nativeGetNewsActionRequest", a -> -1,
            "nateiveRequestGiftCreditTextureIndex", a -> -1,
            "CheckLoadSoundRequest", a -> -1,
            "CheckArtistURLMove", a -> -1,
            "nativeGetGameFlg", a -> -1,
            "nativeCheckMSelectIconLoad", a -> -1,
            "GetJSONRequest", a -> -1,
            "nativeGetBluetoothData", a -> (Integer) a[0] == 140 ? -1 : 0,
            "GetUpdateType", a -> "SHA-256");

    /** Hand-offs after which the engine reports the batch ready (1), unless a run set the answer. */
    private static final Map<String, String> READY = Map.of(
            "nativeSetRootSytemFontCreating", "nativeCheckRootSytemFontCreating",
            "nativeSetALLSytemFontCreating", "nativeCheckALLSytemFontCreating");

    private static final Map<String, Function<Object[], Object>> answers = new ConcurrentHashMap<>();
    private static final List<Call> log = new CopyOnWriteArrayList<>();

    private Engine() {
    }

    /** Forgets every answer that was set and the call log. */
    public static void reset() {
        answers.clear();
        log.clear();
    }

    public static void answer(String name, Object value) {
        answers.put(name, a -> value);
    }

    public static void answer(String name, Function<Object[], Object> fn) {
        answers.put(name, fn);
    }

    /** Answers first to the next call of name, then for every later call. */
    public static void answerOnce(String name, Object first, Object then) {
        AtomicBoolean given = new AtomicBoolean();
        answers.put(name, a -> given.getAndSet(true) ? then : first);
    }

    public static List<Call> log() {
        return log;
    }

    public static List<Call> calls(String name) {
        List<Call> out = new ArrayList<>();
        for (Call c : log) {
            if (c.name.equals(name)) out.add(c);
        }
        return out;
    }

    private static Object call(String name, Object[] args) {
        Object[] kept = args.clone();
        for (int i = 0; i < kept.length; i++) {
            Object a = kept[i];
            if (a instanceof char[]) kept[i] = new String((char[]) a);
            else if (a instanceof byte[]) kept[i] = ((byte[]) a).clone();
            else if (a instanceof int[]) kept[i] = ((int[]) a).clone();
        }
        log.add(new Call(name, kept));
        if (READY.containsKey(name)) answers.putIfAbsent(READY.get(name), a -> 1);
        Function<Object[], Object> fn = answers.get(name);
        if (fn == null) fn = IDLE.get(name);
        return fn == null ? null : fn.apply(kept);
    }

    static void v(String name, Object... args) {
        call(name, args);
    }

    static int i(String name, Object... args) {
        Object r = call(name, args);
        return r == null ? 0 : ((Number) r).intValue();
    }

    static long j(String name, Object... args) {
        Object r = call(name, args);
        return r == null ? 0 : ((Number) r).longValue();
    }

    static float f(String name, Object... args) {
        Object r = call(name, args);
        return r == null ? 0 : ((Number) r).floatValue();
    }

    static boolean z(String name, Object... args) {
        Object r = call(name, args);
        return r != null && (Boolean) r;
    }

    static String s(String name, Object... args) {
        Object r = call(name, args);
        return r == null ? "" : (String) r;
    }
}
