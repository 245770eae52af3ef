/*
 * Holds a mutable record of nine fields: a long number, an int type and flags, byte arrays for
 * data, nonce and checksum, a Date, and host and name strings. Plain accessors set and read these
 * fields. toString passes one StringBuilder through eighteen helper calls in a fixed order and
 * then turns it into a String with finish. On first use, each helper and finish link their target
 * by running the static bootstrap Lv through Linkage.site. Lv rebuilds an owner class, method name
 * and descriptor from a char sequence and a key. The resulting call site, or the linkage error, is
 * cached in that helper's cell of Linkage.cells, and the bootstrap handle itself is cached in cell
 * 1.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Instances are not synchronized. Every setter stores the reference it is given, and every getter
 * returns the stored reference, so callers share the arrays and the Date with the object.
 */
public final class d {
    private long number;
    private byte[] data;
    private int type;
    private int flags;
    private byte[] nonce;
    private byte[] checksum;
    private Date date;
    private String host;
    private String name;

    public final byte[] a() {
        return this.checksum;
    }

    public final void a(byte[] checksum) {
        this.checksum = checksum;
    }

    public final long b() {
        return this.number;
    }

    public final void a(long number) {
        this.number = number;
    }

    public final int c() {
        return this.type;
    }

    public final void a(int type) {
        this.type = type;
    }

    public final int d() {
        return this.flags;
    }

    public final void b(int flags) {
        this.flags = flags;
    }

    public final Date e() {
        return this.date;
    }

    public final void a(Date date) {
        this.date = date;
    }

    public final String f() {
        return this.host;
    }

    public final void a(String host) {
        this.host = host;
    }

    public final byte[] g() {
        return this.nonce;
    }

    public final void b(byte[] nonce) {
        this.nonce = nonce;
    }

    public final String h() {
        return this.name;
    }

    public final void b(String name) {
        this.name = name;
    }

    public final byte[] i() {
        return this.data;
    }

    public final void c(byte[] data) {
        this.data = data;
    }

    @Override
    public final String toString() {
        // The builder starts from an initial text. It then receives, in this order: number; a
        // label and data; a label and type; flags; nonce; checksum; date; host; and name, each
        // value after its own label. Last comes the closing brace character, before finish
        // converts the whole builder. Each helper returns the StringBuilder its call site yields,
        // and that result is the builder handed to the next helper.
        return finish(appendEnd(appendName(appendNameLabel(appendHost(appendHostLabel(appendDate(appendDateLabel(appendChecksum(appendChecksumLabel(appendNonce(appendNonceLabel(appendFlags(appendFlagsLabel(appendType(appendTypeLabel(appendData(appendDataLabel(appendNumber(new StringBuilder(q$m.v("")),
                number), q$m.v("")), data),
                q$m.v("")), type),
                q$m.v("")), flags),
                q$m.v("")), nonce),
                q$m.v("")), checksum),
                q$m.v("")), date),
                q$m.v("")), host),
                q$m.v("")), name), '}'));
    }

    // Bootstrap: decodes the encoded owner/name/descriptor with the key and links the target method.
    private static Object Lv(Object lookup, Object key, Object type, Object encoded) {
        // attempted is set to 2 before any work, so the loop body runs at most once. An exception
        // in the body ends the loop, and the method then throws a BootstrapMethodError that
        // carries no cause.
        int attempted = 0;
        Exception failure = null;
        while (attempted == 0) {
            MethodHandle handle;
            try {
                attempted = 2;
                int state0 = 0;
                int state1 = 0;
                int state2 = 0;
                int state3 = 0;
                int[] keyWords = new int[4];
                int keyConverted = 0;
                Exception keyError = null;
                char[] keyChars;
                // Accepts the key either as char[] or, after a failed cast, as String.
                while (true) {
                    // The cast to char[] is tried first. If it throws, keyConverted is already 2,
                    // so the next pass reads the key as a String instead. A key of any other type
                    // fails that cast, and a null key fails at the first index read below; both
                    // end in BootstrapMethodError.
                    if (keyConverted != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyConverted = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castError) {
                        keyError = castError;
                        continue;
                    }
                    break;
                }
                // Packs the first eight key chars into four ints, with each odd-indexed char in
                // the high 16 bits. For example, chars 0x0001 and 0x0002 give 0x00020001. A key
                // shorter than eight chars throws an index exception here, which leads to
                // BootstrapMethodError.
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];
                int encodedConverted = 0;
                Exception encodedError = null;
                char[] chars;
                // Accepts the encoded text in the same two forms. A char[] argument is rewritten
                // in place by the loop below, while a String yields a fresh array from
                // toCharArray.
                while (true) {
                    if (encodedConverted != 0) {
                        chars = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        encodedConverted += 2;
                        chars = (char[]) encoded;
                    } catch (Exception castError) {
                        encodedError = castError;
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                // Each char is XORed with 16 bits taken from the running state. XOR is its own
                // inverse, so running the same key over the output again restores the input.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // At every multiple of eight, four state words are stirred for 48 rounds.
                        // Each round adds key word round % 4 plus the round number. The states are
                        // never reset between blocks, so the mask for a char depends on its
                        // position as well as on the key.
                        for (int round = 0; round <= 47; round++) {
                            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    // Even positions take bits 16 to 31 of a state word, because the shift runs
                    // before the char cast. Odd positions take its low 16 bits. The states change
                    // only at multiples of eight, so positions 0 and 4 of a block get the same
                    // mask, as do 1 and 5, and so on.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (state1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (state3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // The decoded layout is: chars[0] is a kind selector, chars[1] is the owner name
                // length, and the owner name starts at index 2. For example, with chars[1] = 5 the
                // owner spans indices 2 to 6 and index 7 holds the method name length. If that
                // length is 3, the name spans 8 to 10 and the descriptor runs from 11 to the end.
                Class owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle target;
                // A selector value of 184 looks the method up with findStatic; every other value
                // uses findVirtual. In both cases the descriptor is parsed with the class loader
                // of d, so the classes it names must be visible from there.
                switch (chars[0]) {
                    case 184:
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the type the call site asked for. If the types
                // cannot be converted, it throws, and that again ends in BootstrapMethodError.
                handle = target.asType((MethodType) type);
            } catch (Exception linkError) {
                failure = linkError;
                continue;
            }
            // A ConstantCallSite fixes the target for good, so a linked call never resolves again.
            return new ConstantCallSite(handle);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Uses cell 0 with type (Object)String. The first call links the site; later calls only read
     * the cell. If linking fails, the LinkageError is stored, so every later call rethrows that
     * same error rather than trying again.
     */
    private static String finish(Object builder) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static types to match the site type exactly. Passing
            // the Object parameter and casting the result to String gives (Object)String, which is
            // the type site already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable, checked ones included, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links the bootstrap once and caches the handle in cell 1, which every helper needs before it
     * can create its own site. A reflective failure is first turned into the matching LinkageError
     * so it can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(d.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object return, the same shape as Lv's signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType toStringType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; the char argument is passed unboxed, matching appendCharType.
     */
    private static StringBuilder appendEnd(Object builder, char value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendCharType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The char parameter is primitive, so the invokeExact in appendEnd matches only because its
     * value is declared as char.
     */
    private static MethodType appendCharType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Character.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 3. Like every Object-valued helper, it shares the site type from appendObjectType, but
     * it keeps its own cell, so its target is linked separately.
     */
    private static StringBuilder appendName(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The receiving builder and the value are both typed Object. A linked target must therefore be
     * adaptable from Object, or asType in Lv fails.
     */
    private static MethodType appendObjectType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 4; it is invoked just before appendName in toString.
     */
    private static StringBuilder appendNameLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; it receives the host field.
     */
    private static StringBuilder appendHost(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; it runs just before appendHost.
     */
    private static StringBuilder appendHostLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; it receives the Date reference as an Object.
     */
    private static StringBuilder appendDate(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8.
     */
    private static StringBuilder appendDateLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; it receives the checksum array as an Object reference.
     */
    private static StringBuilder appendChecksum(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10.
     */
    private static StringBuilder appendChecksumLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; it receives the nonce array.
     */
    private static StringBuilder appendNonce(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12.
     */
    private static StringBuilder appendNonceLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; it takes a primitive int and uses the int site type from appendIntType.
     */
    private static StringBuilder appendFlags(Object builder, int value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the two int-valued helpers, appendFlags and appendType.
     */
    private static MethodType appendIntType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 14.
     */
    private static StringBuilder appendFlagsLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; it receives the type field as a primitive int.
     */
    private static StringBuilder appendType(Object builder, int value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16.
     */
    private static StringBuilder appendTypeLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; it receives the data array.
     */
    private static StringBuilder appendData(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18.
     */
    private static StringBuilder appendDataLabel(Object builder, Object value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; it is the first helper applied to the fresh builder, and it takes the number as a
     * primitive long.
     */
    private static StringBuilder appendNumber(Object builder, long value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The long parameter must stay primitive so that the invokeExact in appendNumber matches.
     */
    private static MethodType appendLongType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Long.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    // Caches each lazily linked call site or the error raised while linking it.
    private static final class Linkage {
        /**
         * Has exactly 20 slots, each used by one method: 0 for finish, 1 for the bootstrap handle,
         * and 2 to 19 for the append helpers. A slot stays null until its first link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        /**
         * Holds the linked object when error is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell. A thread that lost a race gets
         * back the stored entry, not its own, so all callers end up using one site or one error. A
         * cached error is permanent.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored LinkageError instead of returning. This lets a failed link surface
         * again at every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The arguments are the lookup, a name, the expected MethodType and a descriptor. Index 2
         * must be the MethodType, because the check below compares against it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // A site whose target type differs from the requested type is rejected. This
                    // keeps invokeExact in the callers from failing later with a less clear error.
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Accepts the bootstrap only if it has at least two parameters and its first is a Lookup.
         * It runs the bootstrap and sends the result through an identity handle for the class at
         * arguments[2], which converts the value to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the LinkageError for the same failure. A cause that is
         * already a LinkageError is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // Chains the underlying cause when one exists, and otherwise the reflective
                // exception itself, so the original trace is kept.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * The generic cast is erased, so any Throwable is thrown unchecked and leaves unchanged.
         * The method never returns. Its RuntimeException return type only lets callers write throw
         * pass(t) so the compiler accepts that the catch block ends there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
