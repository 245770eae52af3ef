/*
 * Reads and writes a set of XML-backed items on an owner object. readExtras walks every element
 * with one tag, copies seven attributes into a new i through seven setters, collects the items in
 * insertion order and hands the set to the owner in one call. writeExtras gets the owner's set
 * back and appends one child element per item under the first container element. Every setter and
 * getter is reached through a call site that is linked on first use by bC and cached per slot in
 * Linkage.cells, so later calls skip linking, and a failed link is replayed on every later call.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class b
extends XmlConfigMapper {
    static {
        LoggerFactory.getLogger(b.class);
    }

    /**
     * Builds one i per matching element, in document order, and passes the whole set to the owner
     * only after the loop ends. If any setter throws part way through, applyStep is never reached
     * and the owner receives nothing from this call.
     */
    @Override
    final void readExtras(n owner, Document document) {
        // A LinkedHashSet keeps insertion order, and items equal under i's equals and hashCode are
        // kept only once.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        // getElementsByTagName matches at any depth and returns elements in document order. With
        // no matches the loop is skipped and applyStep still runs with an empty set.
        NodeList nodeList = document.getElementsByTagName(q$m.v(""));
        int index = 0;
        while (index < nodeList.getLength()) {
            Element element = (Element)nodeList.item(index);
            // DOM getAttribute returns an empty string rather than null for an absent attribute,
            // so each setter always receives a non-null String.
            String value1 = element.getAttribute(q$m.v(""));
            String value2 = element.getAttribute(q$m.v(""));
            String value3 = element.getAttribute(q$m.v(""));
            String value4 = element.getAttribute(q$m.v(""));
            String value5 = element.getAttribute(q$m.v(""));
            String value6 = element.getAttribute(q$m.v(""));
            String value7 = element.getAttribute(q$m.v(""));
            i item = new i();
            // The seven setters run in a fixed order, and each value is paired with the attribute
            // read at the same position above. Swapping two calls would silently store attributes
            // in the wrong fields.
            applyField0(item, value1);
            applyField1(item, value2);
            applyField2(item, value3);
            applyField3(item, value4);
            applyField4(item, value5);
            applyField5(item, value6);
            applyField6(item, value7);
            linkedHashSet.add(item);
            ++index;
        }
        applyStep(owner, linkedHashSet);
    }

    /**
     * Reads the owner's set through fieldsOf and creates one child element per item, in the set's
     * iteration order. Each child is filled before it is appended to the container.
     */
    @Override
    final void writeExtras(n owner, Document document) {
        Set set = fieldsOf(owner);
        // item(0) returns null when no such element exists. In that case the first appendChild
        // throws NullPointerException if the set is non-empty, so the container must already be in
        // the document.
        Element container = (Element)document.getElementsByTagName(d$q.L("")).item(0);
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            i item = (i)iterator.next();
            Element child = document.createElement(d$q.L(""));
            // Each writer.a call receives a name from d$q.L and a value read from item, always in
            // the same order.
            es.zensavia.transport.util.b.a writer = new es.zensavia.transport.util.b.a(document, child);
            writer.a(d$q.L(""), readField9(item));
            writer.a(d$q.L(""), readField10(item));
            writer.a(d$q.L(""), readField11(item));
            writer.a(d$q.L(""), readField12(item));
            writer.a(d$q.L(""), readField13(item));
            String text = readField14(item);
            // StringUtils.isNotEmpty is false for both null and "", so the entry written below
            // appears only when readField14 returns at least one character.
            if (StringUtils.isNotEmpty(text)) {
                writer.a(d$q.L(""), readField15(item));
            }
            writer.a(d$q.L(""), readField16(item));
            // The child is attached only after all of its entries are written.
            container.appendChild(child);
        }
    }

    // Bootstrap for the call sites below: decodes the target descriptor with the key and links it.
    private static Object bC(Object lookup, Object key, Object type, Object descriptor) {
        MethodHandle handle;
        try {
            // The four state words start at zero on every call, so the stream mixed into the
            // descriptor depends only on the key and the character position.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            // The key's first eight chars are packed in pairs into four ints, with the odd-indexed
            // char in the high half. A key shorter than eight chars throws
            // ArrayIndexOutOfBoundsException, which surfaces as BootstrapMethodError.
            int[] keyWords = new int[4];
            char[] keyChars = key instanceof char[] ? (char[])key : ((String)key).toCharArray();
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            // A String descriptor is copied by toCharArray, but a char[] descriptor is decoded in
            // place, so the caller's array is overwritten.
            char[] chars = descriptor instanceof char[] ? (char[])descriptor : ((String)descriptor).toCharArray();
            int length = chars.length;
            int position = 0;
            while (position < length) {
                // At the start of each block of eight chars, 48 mixing rounds refresh all four
                // states. The states carry over between blocks, so each block gets fresh values.
                if (position % 8 == 0) {
                    int round = 0;
                    while (round <= 47) {
                        // Each round cycles through the key words with round % 4 and adds the
                        // round number, so all four words feed every block.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
                        ++round;
                    }
                }
                // The position inside the block picks the state. Even positions XOR the top 16
                // bits, odd positions the low 16 bits, and positions 4 to 7 reuse the states of 0
                // to 3. For example, position 9 is refreshed at 8, and 9 % 8 = 1 selects state1's
                // low half.
                switch (position % 8) {
                    case 0: {
                        chars[position] = (char)(state0 >> 16 ^ chars[position]);
                        break;
                    }
                    case 1: {
                        chars[position] = (char)(state1 ^ chars[position]);
                        break;
                    }
                    case 2: {
                        chars[position] = (char)(state2 >> 16 ^ chars[position]);
                        break;
                    }
                    case 3: {
                        chars[position] = (char)(state3 ^ chars[position]);
                        break;
                    }
                    case 4: {
                        chars[position] = (char)(state0 >> 16 ^ chars[position]);
                        break;
                    }
                    case 5: {
                        chars[position] = (char)(state1 ^ chars[position]);
                        break;
                    }
                    case 6: {
                        chars[position] = (char)(state2 >> 16 ^ chars[position]);
                        break;
                    }
                    case 7: {
                        chars[position] = (char)(state3 ^ chars[position]);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                ++position;
            }
            // Decoded layout: chars[1] is the class-name length L, with the name at 2..L+1.
            // chars[L+2] is the method-name length M, with the name starting at L+3, and the
            // descriptor runs from L+M+3 to the end. With L=5 and M=3, the class name is 2..6, the
            // method name 8..10, and the descriptor starts at 11.
            Class<?> clazz = Class.forName(new String(chars, 2, chars[1]));
            // One value of chars[0] selects findStatic, and any other value selects findVirtual.
            // The descriptor is resolved with b's class loader, and lookup rights come from the
            // caller-supplied Lookup.
            MethodHandle found = chars[0] == '\u00b8' ? ((MethodHandles.Lookup)lookup).findStatic(clazz, new String(chars, chars[1] + 3, (int)chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader())) : ((MethodHandles.Lookup)lookup).findVirtual(clazz, new String(chars, chars[1] + 3, (int)chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader()));
            // asType adapts the found handle to the call-site type, for example widening concrete
            // parameter types to Object. If the types cannot be converted it throws
            // WrongMethodTypeException, which is caught below.
            handle = found.asType((MethodType)type);
        }
        catch (Exception exception) {
            // Any Exception becomes a BootstrapMethodError with no cause. Errors are not caught
            // here, so a LinkageError from class loading reaches the caller unchanged.
            throw new BootstrapMethodError();
        }
        // ConstantCallSite fixes the target, so the handle is bound for the life of the class.
        return new ConstantCallSite(handle);
    }

    /**
     * Slot 0 of Linkage.cells. On first use it links a site of type (Object,Object)void through
     * bC. A LinkageError during linking is stored in the slot, so every later call throws that
     * same error instead of retrying.
     */
    private static void applyField0(Object target, Object value) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes its arguments to bC in order, so the second and fourth
                // arguments become bC's key and descriptor.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            // Linkage.pass rethrows whatever the target threw, checked or not, without wrapping
            // it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches a handle to bC, shared by every call site in the class. A
     * ReflectiveOperationException is turned into a LinkageError by Linkage.failure so it can be
     * cached and replayed like the other failures.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(b.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * The type (Object,Object,Object,Object)Object matches bC's declared signature, so findStatic
     * can locate it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Shared by the eight setter-style sites in slots 0 and 2 to 8.
     */
    private static MethodType setterType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Same pattern as applyField0, using slot 2. Each method owns its own slot, so the linked
     * sites never overwrite one another.
     */
    private static void applyField1(Object target, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 3; same lazy link and exact invoke as applyField0.
     */
    private static void applyField2(Object target, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 4; same lazy link and exact invoke as applyField0.
     */
    private static void applyField3(Object target, Object value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5; same lazy link and exact invoke as applyField0.
     */
    private static void applyField4(Object target, Object value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6; same lazy link and exact invoke as applyField0.
     */
    private static void applyField5(Object target, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 7, the last of the seven attribute setters used by readExtras.
     */
    private static void applyField6(Object target, Object value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 8. It has the setter shape, but readExtras calls it with the owner and the finished
     * set.
     */
    private static void applyStep(Object target, Object value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(target, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9, linked with type (Object)Set and called by writeExtras to obtain the items to write.
     */
    private static Set fieldsOf(Object target) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // The cast in front of invokeExact is part of the exact call type (Object)Set.
            // Removing it or casting to another type would throw WrongMethodTypeException.
            return (Set)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used only by slot 9.
     */
    private static MethodType setType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Set.class, parameters);
    }

    /**
     * Slot 10, the first of eight getter sites (slots 10 to 17), each linked with type
     * (Object)String.
     */
    private static String readField9(Object target) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // The String cast makes the exact call type (Object)String, matching getterType.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 10 to 17.
     */
    private static MethodType getterType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 11; same getter pattern as readField9.
     */
    private static String readField10(Object target) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 12; same getter pattern as readField9.
     */
    private static String readField11(Object target) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 13; same getter pattern as readField9.
     */
    private static String readField12(Object target) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14; same getter pattern as readField9.
     */
    private static String readField13(Object target) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15. writeExtras uses its result only to decide whether to write one entry.
     */
    private static String readField14(Object target) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16; its value is written only when readField14 returned a non-empty string.
     */
    private static String readField15(Object target) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17, the last slot in cells.
     */
    private static String readField16(Object target) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType(), ""), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is remembered and rethrown.
    private static final class Linkage {
        /**
         * Eighteen slots, indices 0 to 17: 0 and 2 to 8 for setters, 1 for the handle to bC, 9 for
         * fieldsOf, and 10 to 17 for getters. Any new site needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a value only into an empty slot, and the method then returns
         * whatever the slot holds. A thread that loses a race drops its own result, success or
         * failure, and uses the winner's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown again as the same instance on every call, so a bad link fails
         * the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals arguments[2], the requested type. Errors pass through as they are, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The bootstrap must take at least two parameters, the first being
                // MethodHandles.Lookup. bC declares Object there, so bC would be rejected here.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap's result is passed through an identity handle for the class in
                // arguments[2], so invoke converts or casts it to that class. A ClassCastException
                // is wrapped below.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError, that cause is returned. Otherwise the exception
         * is mapped to the matching Error subclass, defaulting to IncompatibleClassChangeError.
         * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
         * cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(thrown.getMessage());
            }
            incompatibleClassChangeError.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Through type erasure the cast to T is unchecked, so the original throwable is rethrown
         * unchanged even if it is checked. The declared return type lets callers write throw
         * pass(t) to end a branch.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
