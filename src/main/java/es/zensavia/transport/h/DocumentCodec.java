/*
 * Reads each matching element of a DOM document, takes four of its attributes, fills a new c
 * through four setters and stores the resulting set on the config. Writing goes the other way: it
 * loads the set and appends one child element per entry. Each of those property accesses goes
 * through a private helper. On its first call the helper links a call site through a bootstrap
 * handle and keeps it in a slot of Linkage.cells, so later calls reuse it. Linking failures are
 * kept in the same slot and thrown again on every later call.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the parameter elements of a DOM Document into a set of {@link c} and writes them back.
 */
public class DocumentCodec extends XmlConfigMapper {

    static {
        LoggerFactory.getLogger(DocumentCodec.class);
    }

    /**
     * Builds a new set per call, so repeated reads replace rather than extend what storeAll
     * receives.
     */
    @Override
    final void readExtras(n config, Document doc) {
        // LinkedHashSet keeps document order, and entries that c's own equals and hashCode treat
        // as equal are kept once.
        Set<c> parameters = new LinkedHashSet<>();
        NodeList elements = doc.getElementsByTagName(d$q.L(""));
        for (int pos = 0; pos < elements.getLength(); pos++) {
            // The cast holds because getElementsByTagName returns only Element nodes, visited in
            // document order.
            Element element = (Element) elements.item(pos);
            // Under DOM, getAttribute returns an empty string rather than null for a missing
            // attribute, so the bind helpers never receive null from here. The reads have no side
            // effects, so their order differs from the binding order without consequence.
            String second = element.getAttribute(d$q.L(""));
            String first = element.getAttribute(d$q.L(""));
            String third = element.getAttribute(d$q.L(""));
            String fourth = element.getAttribute(d$q.L(""));
            // Each bind call below links its own call site on first use, so the first element read
            // pays the linking cost for all four.
            c parameter = new c();
            bindFirst(parameter, first);
            bindSecond(parameter, second);
            bindThird(parameter, third);
            bindFourth(parameter, fourth);
            parameters.add(parameter);
        }
        // The set is handed over once after the loop, and a document with no matching elements
        // stores an empty set.
        storeAll(config, parameters);
    }

    @Override
    final void writeExtras(n config, Document doc) {
        Set<c> parameters = loadAll(config);
        // Only the first matching element receives children; if there is none, item(0) returns
        // null and appendChild fails as soon as the set has an entry.
        Element container = (Element) doc.getElementsByTagName(q$m.v("")).item(0);
        for (c entry : parameters) {
            Element child = doc.createElement(q$m.v(""));
            es.zensavia.transport.util.b.a writer = new es.zensavia.transport.util.b.a(doc, child);
            writer.a(q$m.v(""), valueOne(entry));
            writer.a(q$m.v(""), valueTwo(entry));
            // StringUtils.isNotEmpty treats null and "" alike, so the third value is written only
            // when valueOptional returns at least one character.
            String optional = valueOptional(entry);
            if (StringUtils.isNotEmpty(optional)) {
                writer.a(q$m.v(""), valueThree(entry));
            }
            writer.a(q$m.v(""), valueFour(entry));
            // Children are appended after their values are set, so they appear in the set's
            // iteration order.
            container.appendChild(child);
        }
    }

    /**
     * Bootstrap method: decodes owner class, method name and descriptor from info
     * with the key in name, and links a static or virtual handle of the given type.
     */
    private static Object cy(Object caller, Object name, Object type, Object info) {
        // The call site is built only after every step below succeeds.
        MethodHandle handle;
        try {
            int h0 = 0;
            int h1 = 0;
            int h2 = 0;
            int h3 = 0;
            int[] key = new int[4];
            // The key comes from the first eight characters of name, two per int, with the
            // odd-indexed character in the high 16 bits. For example, characters 0 and 1 give
            // key[0] = chars[1] << 16 | chars[0]. A shorter name throws
            // ArrayIndexOutOfBoundsException, which the catch turns into BootstrapMethodError.
            char[] keyChars = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            // When info is a char[], the transform below overwrites that array in place; a String
            // is first copied by toCharArray.
            char[] data = info instanceof char[] ? (char[]) info : ((String) info).toCharArray();
            int length = data.length;
            for (int pos = 0; pos < length; pos++) {
                // Every eight characters the four state words advance 48 rounds, each round mixing
                // in key[round % 4] plus the round number.
                if (pos % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[round % 4] + round);
                        h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[round % 4] + round);
                        h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[round % 4] + round);
                        h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Each character is XORed with 16 bits of a state word: the high half of h0 or h2,
                // or the low half of h1 or h3. The (char) cast keeps only the low 16 bits, and
                // positions 4 to 7 reuse the same words as 0 to 3.
                switch (pos % 8) {
                    case 0:
                        data[pos] = (char) (h0 >> 16 ^ data[pos]);
                        break;
                    case 1:
                        data[pos] = (char) (h1 ^ data[pos]);
                        break;
                    case 2:
                        data[pos] = (char) (h2 >> 16 ^ data[pos]);
                        break;
                    case 3:
                        data[pos] = (char) (h3 ^ data[pos]);
                        break;
                    case 4:
                        data[pos] = (char) (h0 >> 16 ^ data[pos]);
                        break;
                    case 5:
                        data[pos] = (char) (h1 ^ data[pos]);
                        break;
                    case 6:
                        data[pos] = (char) (h2 >> 16 ^ data[pos]);
                        break;
                    case 7:
                        data[pos] = (char) (h3 ^ data[pos]);
                        break;
                    default:
                        break;
                }
            }
            // The result has this layout: data[0] chooses the lookup kind, and data[1] is the
            // owner-name length L. The owner name starts at index 2, data[L+2] is the method-name
            // length M, the name starts at L+3 and the descriptor runs from L+M+3 to the end. For
            // example, with L = 5 and data[7] = 3, the owner is chars 2 to 6, the name is chars 8
            // to 10 and the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            int nameStart = data[1] + 3;
            int nameLength = data[data[1] + 2];
            int descriptorStart = data[1] + data[data[1] + 2] + 3;
            // The descriptor's types are resolved through this class's loader, not the caller's.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart),
                    DocumentCodec.class.getClassLoader());
            MethodHandle found;
            switch (data[0]) {
                case '\u00b8':
                    found = ((MethodHandles.Lookup) caller)
                            .findStatic(owner, new String(data, nameStart, nameLength), methodType);
                    break;
                default:
                    found = ((MethodHandles.Lookup) caller)
                            .findVirtual(owner, new String(data, nameStart, nameLength), methodType);
                    break;
            }
            // asType adapts the found handle to the call-site type, for example
            // (Object,Object)void. An incompatible type throws here and is turned into
            // BootstrapMethodError like every other Exception in this block.
            handle = found.asType((MethodType) type);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite keeps this target for good, so the slot that caches it never needs
        // relinking.
        return new ConstantCallSite(handle);
    }

    private static void bindFirst(Object target, Object value) {
        // Slot 0 belongs to this helper alone. Its call site is requested with voidType, so the
        // target must accept (Object,Object) and return nothing.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Keeping the LinkageError means later calls rethrow it at once instead of
                // retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static type to equal the target's type exactly; two Object
        // arguments and no used result match voidType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable, checked ones included, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle that every other slot's linking depends on, so it is
     * looked up once and shared.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup is for a static method of this class with bootstrapType's signature:
                // four Object parameters returning Object.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DocumentCodec.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException rfe) {
                // Reflective exceptions become the matching LinkageError first, because a slot
                // stores only LinkageError failures.
                linked = Linkage.keep(1, null, Linkage.failure(rfe));
            } catch (LinkageError le) {
                linked = Linkage.keep(1, null, le);
            }
        }
        // If the lookup failed, get throws the kept error here, so every helper that asks for the
        // bootstrap handle fails the same way.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType voidType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }

    /**
     * Same pattern as bindFirst, using slot 2.
     */
    private static void bindSecond(Object target, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void bindThird(Object target, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void bindFourth(Object target, Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the config and the whole set, using slot 5 and the same two-argument void type as the
     * setters.
     */
    private static void storeAll(Object target, Object value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6 uses setType, so the target must return Set for a single Object argument; the cast is
     * needed for invokeExact's return type.
     */
    private static Set loadAll(Object source) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setType() {
        return MethodType.methodType(Set.class, Object.class);
    }

    /**
     * Slots 7 to 11 all use stringType, and each helper links its own site even though the types
     * match.
     */
    private static String valueOne(Object source) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    private static String valueTwo(Object source) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String valueOptional(Object source) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String valueThree(Object source) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String valueFour(Object source) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily linked call sites and handles, one cell per site, keeping a link failure to rethrow it.
     */
    private static final class Linkage {
        /**
         * The twelve cells cover slots 0 to 11 used above; a new helper needs a free index, and
         * the array must grow if there is none.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);
        final Object value;
        final LinkageError failure;

        Linkage(Object value, LinkageError failure) {
            this.value = value;
            this.failure = failure;
        }

        /**
         * compareAndSet stores only into an empty cell, so among threads that link at once the
         * first stored result wins. Each caller then reads back that one result rather than its
         * own.
         */
        static Linkage keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cell holds either a value or a failure; the failure is thrown every time, never
         * cleared.
         */
        Object get() {
            if (this.failure != null) {
                throw this.failure;
            }
            return this.value;
        }

        /**
         * arguments[2] is the requested MethodType. The site is accepted only if it is a CallSite
         * whose target has exactly that type.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!CallSite.class.cast(callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (final Error internalError) {
                throw internalError;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first. Its result
                // is passed through identity on the class in arguments[2], which casts it to that
                // type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error internalError) {
                throw internalError;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * selects IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes
         * a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * T is erased, so the cast is unchecked and any Throwable escapes as thrown. The method
         * never returns; its declared RuntimeException return only lets callers write throw
         * pass(...).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
