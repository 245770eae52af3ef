package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pools the {@link Semaphore} objects used for data admission control.
 * <p>
 * Every registered {@link k} gets an entry in this registry under its key. This registry provides methods to try to
 * acquire the semaphore related to a key, and to release the same semaphore again.
 */
public class j {

    /** The SLF4J logger, initialized using the enclosing class. */
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(j.class);

    private static final Logger legacyLog = Logger.getLogger(q$m.v(""));

    /** Private object used in the synchronized block in {@link #b(java.lang.String)}. */
    private Object lock = new Object();

    /** Map used to track the semaphore registry. */
    private Map<String, Semaphore> semaphores;

    private Map<String, k> entries;

    /**
     * Prevents instantiation of the <code>j</code> singleton.
     */
    private j() {
        // Builds the registry for semaphores
        semaphores = new ConcurrentHashMap<String, Semaphore>();
        // Builds the registry for entries
        entries = new ConcurrentHashMap<String, k>();
    }

    /**
     * <p>
     * This method is implemented following the Lazy Holder idiom for static fields.
     * </p>
     *
     * @return The singleton instance of this class.
     */
    public static j a() {
        return InstanceHolder.instance;
    }

    /**
     * Registers <i>all</i> the {@link k} in a given list, creating an entry in the {@link #semaphores} map.
     *
     * @param list
     *            A list with entries to register.
     * @param triggerEnabled
     *            Enables the extra semaphore handling for matching entries.
     */
    public final void a(List<k> list, boolean triggerEnabled) {
        Iterator<k> it = list.iterator();
        while (it.hasNext()) {
            k entry = it.next();
            String key = keyOf(entry);
            entries.put(key, entry);
            semaphores.put(key, new Semaphore(1));

            if (triggerEnabled && sameText(q$m.v(""), triggerOf(entry))) {
                acquire(semaphores.get(key));
            }
        }
    }

    /**
     * Returns the entry for a given identifier.
     *
     * @param key
     *            A key that identifies the entry to be returned.
     * @return The found {@link k} or <code>null</code> if none was found
     *         for the given key.
     */
    public final k a(String key) {
        return entries.get(key);
    }

    public final k a(String key, k entry) {
        return entries.put(key, entry);
    }

    /**
     * Checks whether the registered entry for a given {@link k} accepts it, and whether its registered code matches
     * the received data.
     *
     * @param received
     *            The entry which access is checked.
     * @param data
     *            The received data.
     * @return <code>true</code> if the registered entry accepts the given one and its code matches the received data,
     *         or <code>false</code> otherwise.
     */
    public final boolean a(k received, n data) {
        k registered;
        if ((registered = entries.get(receivedKey(received))) == null) {
            return false;
        }
        if (!accepts(registered, received)) {
            return false;
        }
        String rcvType;

        int registeredCode = codeOf(registered);
        int rcvCode;
        if (intValue(kindOf(received)) == 1) {
            rcvCode = contentsOf(data).hashCode();
            rcvType = d$q.L("");
        }
        else {
            rcvCode = transfersOf(data).hashCode();
            rcvType = d$q.L("");
        }

        if (registeredCode == rcvCode) {
            return true;
        }
        else {
            log.warn(d$q.L(""));
            legacyLog.warn(toText(append13(append14(append15(append16(append17(append18(append19(append20(append21(append22(append23(append24(new StringBuilder(d$q.L("")),
                    text25(received)),
                    d$q.L("")),
                    rcvType), d$q.L("")),
                    text26(data)),
                    d$q.L("")),
                    text27(data)),
                    d$q.L("")),
                    text28(data)),
                    d$q.L("")),
                    text29(data)),
                    d$q.L("")))
            );
            return false;
        }
    }

    /**
     * Tries to acquire a {@link Semaphore} for a given key.
     *
     * @param key
     *            The key for the {@link Semaphore} to acquire in the {@link #semaphores} pool.
     * @return <code>true</code> if the semaphore was acquired, otherwise <code>false</code>.
     */
    public final boolean b(String key) {
        Semaphore s;
        if ((s = semaphores.get(key)) == null) {
            // Creates the semaphore on first use; the map is checked again under the lock.
            synchronized (lock) {
                s = semaphores.get(key);
                if (s == null) {
                    s = new Semaphore(1);
                    semaphores.put(key, s);
                }
            }
        }
        log.debug(q$m.v(""), key);
        if (tryAcquire(s)) {
            log.debug(q$m.v(""), key);
            return true;
        }
        else {
            log.debug(q$m.v(""), key);
            return false;
        }
    }

    /**
     * Releases the {@link Semaphore} for a given key.
     *
     * @param key
     *            The key for the {@link Semaphore} to release in the {@link #semaphores} pool.
     */
    public final void c(String key) {
        Semaphore s = semaphores.get(key);
        if (s == null) {
            log.warn(d$q.L(""), key);
            return;
        }
        release(s);
        log.debug(d$q.L(""), key);
    }

    /**
     * Checks whether the {@link Semaphore} for a given key is busy.
     *
     * @param key
     *            The key for the {@link Semaphore} to check in the {@link #semaphores} pool.
     * @return <code>true</code> if the {@link Semaphore} for the given key is busy (counter at zero), or
     *         <code>false</code> if there is no {@link Semaphore} for the specified key, or if it exists
     *         and its counter is not zero.
     */
    public final boolean d(String key) {
        Semaphore s = semaphores.get(key);
        if (s == null) {
            log.warn(d$q.L(""), key);
            return false;
        }
        return availablePermits(s) == 0;
    }

    /**
     * Releases the {@link Semaphore} for the given key when it is busy.
     *
     * @param key
     *            The key for the {@link Semaphore} to release.
     */
    public synchronized final void e(String key) {
        if (d(key)) {
            c(key);
        }
    }

    /**
     * This is for holding the singleton instance in a thread safe fashion.
     */
    private static final class InstanceHolder {
        private InstanceHolder() {
        }
        /** The singleton instance of this class. */
        private static final j instance = new j();
    }

    /**
     * Bootstrap for the call sites: decodes the target class, method name and descriptor held in {@code spec}
     * with {@code key} and binds the found method to a constant call site.
     */
    private static Object Wy(Object lookup, Object key, Object type, Object spec) {
        try {
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int[] keys = new int[4];
            char[] keyChars;
            try {
                keyChars = (char[]) key;
            } catch (Exception notChars) {
                keyChars = ((String) key).toCharArray();
            }
            keys[0] = keyChars[1] << 16 | keyChars[0];
            keys[1] = keyChars[3] << 16 | keyChars[2];
            keys[2] = keyChars[5] << 16 | keyChars[4];
            keys[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                data = (char[]) spec;
            } catch (Exception notChars) {
                data = ((String) spec).toCharArray();
            }
            int length = data.length;
            for (int index = 0; index < length; index++) {
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keys[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keys[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keys[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keys[round % 4] + round);
                    }
                }
                switch (index % 8) {
                    case 0:
                    case 4:
                        data[index] = (char) (s0 >> 16 ^ data[index]);
                        break;
                    case 1:
                    case 5:
                        data[index] = (char) (s1 ^ data[index]);
                        break;
                    case 2:
                    case 6:
                        data[index] = (char) (s2 >> 16 ^ data[index]);
                        break;
                    case 3:
                    case 7:
                        data[index] = (char) (s3 ^ data[index]);
                        break;
                    default:
                        break;
                }
            }
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            String name = new String(data, data[1] + 3, data[data[1] + 2]);
            int descriptorStart = data[1] + data[data[1] + 2] + 3;
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart), j.class.getClassLoader());
            MethodHandle found;
            switch (data[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner, name, methodType);
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, methodType);
                    break;
            }
            return new ConstantCallSite(found.asType((MethodType) type));
        } catch (Exception failure) {
            throw new BootstrapMethodError();
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(j.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /** Links the call site kept in the given cell on first use and returns it. */
    private static CallSite callSite(int cell, MethodType type) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type, ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType objectToString() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    private static MethodType objectsToBoolean() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class, Object.class});
    }

    private static MethodType objectToVoid() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class});
    }

    private static MethodType objectToInt() {
        return MethodType.methodType(int.class, new Class<?>[] {Object.class});
    }

    private static MethodType objectToInteger() {
        return MethodType.methodType(Integer.class, new Class<?>[] {Object.class});
    }

    private static MethodType objectToSet() {
        return MethodType.methodType(Set.class, new Class<?>[] {Object.class});
    }

    private static MethodType objectsToBuilder() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }

    private static MethodType objectToBoolean() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class});
    }

    private static String keyOf(Object p0) {
        try {
            return (String) callSite(2, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean sameText(Object p0, Object p1) {
        try {
            return (boolean) callSite(3, objectsToBoolean()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String triggerOf(Object p0) {
        try {
            return (String) callSite(4, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void acquire(Object p0) {
        try {
            callSite(5, objectToVoid()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String receivedKey(Object p0) {
        try {
            return (String) callSite(6, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean accepts(Object p0, Object p1) {
        try {
            return (boolean) callSite(7, objectsToBoolean()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int codeOf(Object p0) {
        try {
            return (int) callSite(8, objectToInt()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int intValue(Object p0) {
        try {
            return (int) callSite(9, objectToInt()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Integer kindOf(Object p0) {
        try {
            return (Integer) callSite(10, objectToInteger()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Set contentsOf(Object p0) {
        try {
            return (Set) callSite(11, objectToSet()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Set transfersOf(Object p0) {
        try {
            return (Set) callSite(12, objectToSet()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String toText(Object p0) {
        try {
            return (String) callSite(13, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append13(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(14, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append14(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(15, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append15(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(16, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append16(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(17, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append17(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(18, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append18(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(19, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append19(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(20, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append20(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(21, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append21(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(22, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append22(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(23, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append23(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(24, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append24(Object p0, Object p1) {
        try {
            return (StringBuilder) callSite(25, objectsToBuilder()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text25(Object p0) {
        try {
            return (String) callSite(26, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text26(Object p0) {
        try {
            return (String) callSite(27, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text27(Object p0) {
        try {
            return (String) callSite(28, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text28(Object p0) {
        try {
            return (String) callSite(29, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text29(Object p0) {
        try {
            return (String) callSite(30, objectToString()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean tryAcquire(Object p0) {
        try {
            return (boolean) callSite(31, objectToBoolean()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void release(Object p0) {
        try {
            callSite(32, objectToVoid()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int availablePermits(Object p0) {
        try {
            return (int) callSite(33, objectToInt()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Keeps, per cell, the linked call site or handle, or the error raised while linking it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
