/*
 * Holds one record as string fields, a raw date string and two sets of c and i elements, with
 * getters and setters around them. b() parses the date on demand, l() and the static a(Document)
 * report kind 1 or 2 from which of two things is present, m() scans element amounts, and
 * b(Document) prints a DOM tree to text. Nearly every library call goes through a private static
 * wrapper that links a call site once into a shared Linkage slot and then invokes it exactly.
 * Linking runs a bootstrap handle with qD's four-Object shape, which decodes the owner, name and
 * descriptor of the real target.
 */
package es.zensavia.transport.h;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class n implements Serializable {

    /**
     * Written to only in a(File), when building a parser or parsing the file fails, just before
     * the failure is rethrown.
     */
    private static final Logger log = LoggerFactory.getLogger(n.class);
    /**
     * l() expects exactly one of contents and transfers to be set. m() reads contents whenever it
     * is non-null and otherwise falls back to transfers.
     */
    private Set<c> contents;
    private Set<i> transfers;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    /**
     * Kept as the raw text handed to a(String). Nothing checks it on the way in, so a malformed
     * value only shows up when b() parses it.
     */
    private String date;
    private String field7;

    /**
     * Stores the text as given, null included. A null date makes b() return null rather than fail.
     */
    public final void a(String date) {
        this.date = date;
    }

    public final String a() {
        return this.date;
    }

    /**
     * Turns the stored date text into a Date with a SimpleDateFormat built fresh on each call. The
     * pattern is one of two, chosen by a two-argument boolean check on the date text.
     */
    public final Date b() {
        try {
            // A missing date is not an error here: callers get null and must handle it themselves.
            if (date == null) {
                return null;
            } else {
                // Default pattern, used unless the boolean check below returns true for this date.
                String pattern = d$q.L("");
                // bool0 takes a decoded string and the date text and returns a boolean. A true
                // result swaps in the second pattern before any parsing happens.
                if (bool0(d$q.L(""), date)) {
                    pattern = d$q.L("");
                }

                // A new SimpleDateFormat per call means no formatter state is shared between calls
                // or threads. Lenient or strict behaviour is whatever the default for that class
                // is, because nothing here changes it.
                return parseDate(new SimpleDateFormat(pattern), date);
            }
        } catch (ParseException exc) {
            // The checked ParseException becomes an unchecked IllegalStateException. Its message
            // is built from the offending date text between two decoded strings, and the original
            // exception stays attached as the cause.
            throw new IllegalStateException(
                    text2(
                        append3(
                            append4(new StringBuilder(d$q.L("")), date),
                            d$q.L("")
                        )
                    ),
                    exc
                );
        }
    }

    public final String c() {
        return field1;
    }

    public final void b(String field1) {
        this.field1 = field1;
    }

    public final String d() {
        return field2;
    }

    public final void c(String field2) {
        this.field2 = field2;
    }

    public final String e() {
        return field3;
    }

    public final void d(String field3) {
        this.field3 = field3;
    }

    public final String f() {
        return field4;
    }

    public final void e(String field4) {
        this.field4 = field4;
    }

    public final String g() {
        return field5;
    }

    public final void f(String field5) {
        this.field5 = field5;
    }

    public final String h() {
        return field6;
    }

    public final void g(String field6) {
        this.field6 = field6;
    }

    public final String i() {
        return field7;
    }

    public final void h(String field7) {
        this.field7 = field7;
    }

    /**
     * Returns the stored set itself, not a copy, so changes a caller makes to it are visible to
     * l(), m() and toString().
     */
    public final Set<c> j() {
        return contents;
    }

    /**
     * Stores the reference as passed. Setting a non-null set here while transfers is also set
     * makes l() throw.
     */
    public final void a(Set<c> contents) {
        this.contents = contents;
    }

    public final Set<i> k() {
        return transfers;
    }

    /**
     * Stores the reference as passed. m() falls back to this set only when contents is null.
     */
    public final void b(Set<i> transfers) {
        this.transfers = transfers;
    }

    /**
     * Classifies a parsed document by counting elements under two decoded tag names. Exactly one
     * of the two must occur, at least once.
     */
    public static int a(Document doc) {
        // getElementsByTagName searches the whole tree below the document, so matching elements at
        // any depth are counted.
        int s = doc.getElementsByTagName(q$m.v("")).getLength();
        int f = doc.getElementsByTagName(q$m.v("")).getLength();
        // For example, s = 3 and f = 0 gives 1, and s = 0 and f = 2 gives 2. Mixed counts such as
        // s = 2 and f = 1 reach the throw below, and so do s = 0 and f = 0.
        if (s > 0 && f == 0) {
            return 1;
        }
        if (f > 0 && s == 0) {
            return 2;
        }
        // Reached both when neither tag occurs and when both do, so callers cannot tell those two
        // cases apart from the exception type.
        throw new IllegalArgumentException(q$m.v(""));
    }

    /**
     * Parses the file into a DOM tree and hands it to a(Document), so the result and failure rules
     * are the same as that method's.
     */
    public static int a(File f) throws IOException {
        DocumentBuilder builder = null;
        Document doc = null;

        int result;
        try {
            // The builder comes from a shared helper. Its configuration is decided there, not in
            // this class.
            builder = es.zensavia.transport.util.k.a();
            // parseDocument rethrows whatever the linked target throws without wrapping it, so an
            // IOException from reading the file reaches this method's declared throws clause
            // unchanged.
            doc = parseDocument(builder, f);
            result = a(doc);
        } catch (ParserConfigurationException | SAXException exc) {
            log.error(text6(append7(append8(new StringBuilder(d$q.L("")), f), d$q.L(""))), exc);
            // Wrapping keeps the original exception as the cause. The IllegalArgumentException
            // from a(Document) for an unclassifiable tree is not caught here and passes through as
            // is.
            throw new IllegalArgumentException(exc);
        }

        return result;
    }

    /**
     * Instance counterpart of a(Document): it decides the kind from which set is populated rather
     * than from XML tags.
     */
    public final int l() {
        // The other set must be null, not merely empty. For example, contents of size 2 with
        // transfers set to an empty set falls through to the throw.
        if (contents != null && contents.size() > 0 && transfers == null) {
            return 1;
        } else if (transfers != null && transfers.size() > 0 && contents == null) {
            return 2;
        } else {
            // Also thrown when both sets are null, or when the one non-null set is empty.
            throw new IllegalArgumentException(q$m.v(""));
        }
    }

    /**
     * Renames the root element in place and serializes the whole tree to a string. The caller's
     * Document is changed by this call, not copied.
     */
    public static String b(Document doc) throws TransformerConfigurationException, TransformerException {
        Element el = doc.getDocumentElement();
        // renameNode keeps the root's existing namespace URI and changes only its qualified name,
        // so a namespaced root stays in the same namespace.
        doc.renameNode(el, el.getNamespaceURI(), d$q.L(""));
        // A new factory and transformer are made on every call, so no Transformer instance is
        // shared between calls.
        TransformerFactory factory = newTransformerFactory();
        Transformer trans = newTransformer(factory);
        // Two transformer settings are applied, each given as a decoded key and value pair. Both
        // must run before transform() below to affect the output.
        run9(trans, d$q.L(""), d$q.L(""));
        run12(trans, d$q.L(""), d$q.L(""));
        DOMSource source = new DOMSource(doc);
        // The output goes into memory, so the whole serialized tree is held in one string. Very
        // large documents cost memory in proportion to their size.
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        // Runs the transform of the DOM source into the writer. Any TransformerException from the
        // linked call passes through unwrapped to this method's throws clause.
        transform(trans, source, result);
        return writerToString(writer);
    }

    /**
     * Returns true as soon as any one element's parsed amount yields a negative comparison value,
     * and false if none does or the chosen set is empty.
     */
    public final boolean m() throws ParseException {
        // contents wins whenever it is non-null, even if it is empty. An empty contents set
        // returns false without transfers ever being looked at.
        if (this.contents != null) {
            Iterator iterator = this.contents.iterator();

            while (iterator.hasNext()) {
                c content = (c) iterator.next();
                // Each element's amount text goes through parseAmount and then a one-argument
                // int-returning call on the resulting BigDecimal. A ParseException from a
                // malformed amount stops the scan and is thrown to the caller.
                int comp = int15(parseAmount(text16(content)));
                // Short-circuits on the first negative result, so elements later in iteration
                // order are not parsed at all. For example, with amounts in order bad, negative, a
                // negative second element returns true before nothing else, while a bad first
                // element throws before the second is seen.
                if (comp < 0) {
                    return true;
                }
            }
        } else {
            // Reached whenever contents is null. The same parse-and-compare steps as the contents
            // branch are applied to each transfer.
            Iterator iterator = this.transfers.iterator();

            while (iterator.hasNext()) {
                i transfer = (i) iterator.next();
                int comp = int17(parseAmount(text18(transfer)));
                if (comp < 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds a single line from field1 to field6, the date, and the printed sets, with decoded
     * separators between the fields and a closing brace at the end.
     */
    @Override
    public String toString() {
        // A null set prints as nothing rather than as the word null, because it stays the empty
        // string here.
        String contentsText = "";
        String transfersText = "";
        if (this.contents != null) {
            contentsText = contents.toString();
        }

        if (this.transfers != null) {
            transfersText = transfers.toString();
        }

        // Arguments are evaluated innermost first, so text is appended in reading order: field1, a
        // separator, field2, and so on up to date. Then come a separator, the contents text, the
        // transfers text with no separator between them, and '}'. Every wrapper in the chain links
        // its own slot on first use.
        return text31(appendChar32(append33(append34(append35(append36(append29(append30(append27(append28(append25(append26(append23(append24(append21(append22(append19(append20(new StringBuilder(q$m.v("")), this.field1), q$m.v("")), this.field2), q$m.v("")), this.field3), q$m.v("")), this.field4), q$m.v("")), this.field5), q$m.v("")), this.field6), q$m.v("")), this.date), q$m.v("")), contentsText), transfersText), '}'));
    }

    /**
     * Builds a new DecimalFormat for every amount from a decoded pattern, so no format state is
     * shared between calls or threads.
     */
    private static BigDecimal parseAmount(String amount) throws ParseException {
        DecimalFormat format = new DecimalFormat(d$q.L(""));
        // A fresh symbols object starts from the default locale. Only the decimal separator is
        // overridden below, so other symbols such as the grouping character still follow that
        // locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forcing '.' makes an amount such as 12.50 parse the same way whatever the JVM's default
        // locale would use as its decimal mark.
        setDecimalSeparator(symbols, '.');
        // The symbols must be set on the format after the separator change and before parsing.
        // Otherwise parsing uses the symbols the format was built with.
        setDecimalFormatSymbols(format, symbols);
        // One boolean setting is turned on and another off on the format. Both take effect before
        // the parse call at the end.
        runBool39(format, true);
        runBool40(format, false);
        // Two integer settings on the format, each set to 2. As with the boolean settings, they
        // must be applied before parsing.
        runInt41(format, 2);
        runInt42(format, 2);
        // The cast assumes the parse call returns a BigDecimal. Any other Number subtype would
        // throw ClassCastException here rather than a ParseException.
        return (BigDecimal) parse(format, amount);
    }

    // Decrypts a call site descriptor and resolves it to a method handle of the requested type.
    private static Object qD(Object lookup, Object keySource, Object siteType, Object descriptorSource) {
        // state starts at 0 so the loop body runs once. It is set to 2 at once, so a caught
        // failure's continue ends the loop and falls through to the BootstrapMethodError after it,
        // with the cause dropped.
        int state = 0;
        while (state == 0) {
            MethodHandle handle;
            try {
                state = 2;
                int key0 = 0;
                int key1 = 0;
                int key2 = 0;
                int key3 = 0;
                int[] key = new int[4];
                // The key may arrive as a char[] or as a String. The first pass tries the array
                // cast, and if that cast fails the retry reads it as a String.
                int keyAttempt = 0;
                char[] keyChars;
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) keySource).toCharArray();
                        break;
                    }
                    try {
                        // keyAttempt is set before the cast so that, if the cast throws, the retry
                        // through continue takes the String branch instead of looping forever.
                        keyAttempt = 2;
                        keyChars = (char[]) keySource;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Each key word packs two chars, with the odd-index char in the high 16 bits. For
                // example, chars 0x0041 then 0x0042 give key[0] = 0x00420041. A key shorter than 8
                // chars throws here and ends in BootstrapMethodError.
                key[0] = keyChars[1] << 16 | keyChars[0];
                key[1] = keyChars[3] << 16 | keyChars[2];
                key[2] = keyChars[5] << 16 | keyChars[4];
                key[3] = keyChars[7] << 16 | keyChars[6];
                int dataAttempt = 0;
                char[] data;
                // Same char[]-or-String handling as for the key. When a char[] is passed, the
                // decoding below overwrites that very array, while a String is first copied by
                // toCharArray.
                while (true) {
                    if (dataAttempt != 0) {
                        data = ((String) descriptorSource).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        data = (char[]) descriptorSource;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                int length = data.length;
                // Decodes the descriptor in place, one char at a time, XORing each char with 16
                // bits taken from four running state words.
                for (int index = 0; index < length; index++) {
                    // The state advances only at the start of each block of 8 chars. All 8 chars
                    // of a block are XORed with values fixed at that point.
                    if (index % 8 == 0) {
                        // 48 rounds mix the key into two independent pairs, key0 with key1 and
                        // key2 with key3. The state carries over from block to block and is never
                        // reset, so each block depends on all earlier ones.
                        for (int round = 0; round <= 47; round++) {
                            key1 += key0 + (key0 << 6 ^ key0 >> 8) + (key[round % 4] + round);
                            key0 += key1 + (key1 << 6 ^ key1 >> 8) + (key[round % 4] + round);
                            key3 += key2 + (key2 << 6 ^ key2 >> 8) + (key[round % 4] + round);
                            key2 += key3 + (key3 << 6 ^ key3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Even positions take the upper half of key0 or key2 through the shift, and
                    // odd positions take the lower half of key1 or key3 through the char cast. For
                    // example, index 9 gives 9 % 8 = 1 and uses the low 16 bits of key1, with no
                    // new rounds run because 9 % 8 is not 0.
                    switch (index % 8) {
                        case 0:
                            data[index] = (char) (key0 >> 16 ^ data[index]);
                            break;
                        case 1:
                            data[index] = (char) (key1 ^ data[index]);
                            break;
                        case 2:
                            data[index] = (char) (key2 >> 16 ^ data[index]);
                            break;
                        case 3:
                            data[index] = (char) (key3 ^ data[index]);
                            break;
                        case 4:
                            data[index] = (char) (key0 >> 16 ^ data[index]);
                            break;
                        case 5:
                            data[index] = (char) (key1 ^ data[index]);
                            break;
                        case 6:
                            data[index] = (char) (key2 >> 16 ^ data[index]);
                            break;
                        case 7:
                            data[index] = (char) (key3 ^ data[index]);
                            break;
                        default:
                            break;
                    }
                }
                // Decoded layout: data[0] is a kind tag, data[1] = L is the class name length, the
                // name starts at 2, data[L+2] = M is the method name length, the method name
                // starts at L+3, and the descriptor fills the rest from L+M+3. For example, L = 5
                // and M = 3 put the method name at 8 to 10 and the descriptor from 11 on.
                Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                switch (data[0]) {
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                                data.length - (data[1] + data[data[1] + 2] + 3)), n.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the call site's type, for example from an
                // exact receiver type to Object, inserting casts. A target whose types cannot be
                // adapted throws and ends the loop.
                handle = target.asType((MethodType) siteType);
            } catch (Exception failure) {
                continue;
            }
            // A ConstantCallSite fixes the target for good, so each wrapper slot resolves its
            // target only once.
            return new ConstantCallSite(handle);
        }
        // Reached after any failure in key reading, decoding, class loading or lookup, because the
        // catch above does not keep the exception.
        throw new BootstrapMethodError();
    }

    private static boolean bool0(Object p0, Object p1) {
        // Each wrapper owns one fixed slot, here slot 0. The slot is linked on the first call, and
        // the stored Linkage, success or failure, is reused for every later call.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Bootstrap arguments go in the order lookup, name, site type, descriptor, so
                // qD-shaped bootstrap code receives the second as its key source and the fourth as
                // its descriptor source.
                linkage = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so the next call does not retry. linkage.get()
                // rethrows the same LinkageError on every call.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the cast and argument types here to match siteType1 exactly,
            // that is two Objects returning boolean. Changing either side alone throws
            // WrongMethodTypeException at run time.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Rethrows the target's exception unwrapped, checked ones included. The throw keyword
            // is only there because pass is declared to return a value.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every wrapper. It caches in slot 1 a handle to a static method of this class with
     * four Object parameters returning Object, the shape qD has.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle h0 = lookup.findStatic(n.class, "", siteType0());
                linkage = Linkage.keep(1, h0, null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures such as a missing method are turned into matching
                // LinkageError subtypes before caching, so callers see an Error rather than a
                // checked exception.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached LinkageError if the lookup failed, so every wrapper fails in the same
        // way until the class is reloaded.
        MethodHandle h0 = (MethodHandle) linkage.get();
        return h0;
    }

    /**
     * Type of the bootstrap method itself: lookup, name, site type and descriptor, all passed as
     * Object, returning the call site as Object.
     */
    private static MethodType siteType0() {
        Class[] array1 = new Class[4];
        array1[0] = Object.class;
        array1[1] = Object.class;
        array1[2] = Object.class;
        array1[3] = Object.class;
        MethodType mt = MethodType.methodType(Object.class, array1);
        return mt;
    }

    /**
     * Each siteType method describes one wrapper's exact invocation signature. Linkage.callSite
     * rejects a linked target whose type differs from it.
     */
    private static MethodType siteType1() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(boolean.class, array1);
        return mt;
    }

    /**
     * Slot 2, invoked from b() with the formatter and the date text. A ParseException from the
     * target passes through unwrapped to b()'s catch.
     */
    private static Date parseDate(Object p0, Object p1) throws ParseException {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Date) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(Date.class, array1);
        return mt;
    }

    /**
     * Slot 3, one Object in and a String out, invoked from b() on the message builder. Other
     * one-argument String wrappers reuse siteType3 but have their own slots.
     */
    private static String text2(Object p0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        Class[] array1 = new Class[1];
        array1[0] = Object.class;
        MethodType mt = MethodType.methodType(String.class, array1);
        return mt;
    }

    /**
     * Several wrappers share siteType4 yet each keeps its own slot, so each links and resolves its
     * own target independently.
     */
    private static StringBuilder append3(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(StringBuilder.class, array1);
        return mt;
    }

    private static StringBuilder append4(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6, invoked from a(File) with the builder and the file. Checked exceptions from the
     * target, such as IOException, are rethrown as they are.
     */
    private static Document parseDocument(Object p0, Object p1) throws SAXException {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(Document.class, array1);
        return mt;
    }

    private static String text6(Object p0) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append7(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append8(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns nothing, so the exact invocation below uses a void-typed call with three Object
     * arguments, matching siteType6.
     */
    private static void run9(Object p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        Class[] array1 = new Class[3];
        array1[0] = Object.class;
        array1[1] = Object.class;
        array1[2] = Object.class;
        MethodType mt = MethodType.methodType(void.class, array1);
        return mt;
    }

    /**
     * Slot 11, invoked from b(Document) with the factory. Its result is cast to Transformer, the
     * return type in siteType7.
     */
    private static Transformer newTransformer(Object p0) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Transformer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        Class[] array1 = new Class[1];
        array1[0] = Object.class;
        MethodType mt = MethodType.methodType(Transformer.class, array1);
        return mt;
    }

    /**
     * The only shown wrapper with no arguments. Its site type has an empty parameter list, and
     * invokeExact is called with none.
     */
    private static TransformerFactory newTransformerFactory() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (TransformerFactory) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType8() {
        Class[] array1 = new Class[0];
        MethodType mt = MethodType.methodType(TransformerFactory.class, array1);
        return mt;
    }

    private static void run12(Object p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14, invoked from b(Document) with the transformer, source and result.
     * TransformerException from the target passes through unwrapped.
     */
    private static void transform(Object p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String writerToString(Object p0) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16, invoked from m() with a BigDecimal. Its int result is read there as negative or
     * not.
     */
    private static int int15(Object p0) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType9() {
        Class[] array1 = new Class[1];
        array1[0] = Object.class;
        MethodType mt = MethodType.methodType(int.class, array1);
        return mt;
    }

    /**
     * Slot 17, invoked from m() with each contents element to get that element's amount text.
     */
    private static String text16(Object p0) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int int17(Object p0) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19, the transfers counterpart of slot 17, reached only when contents is null.
     */
    private static String text18(Object p0) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 20 to 31 and 34 to 37 each serve one fixed step of toString()'s append chain.
     * Reordering the chain changes which slot handles which argument but not the types.
     */
    private static StringBuilder append19(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append20(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append21(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append22(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append23(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append24(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append25(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append26(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append27(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append28(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append29(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append30(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String text31(Object p0) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a primitive char so that '}' is passed without boxing. siteType10 declares char, and
     * invokeExact would fail if an Object were passed instead.
     */
    private static StringBuilder appendChar32(Object p0, char p1) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType10() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = char.class;
        MethodType mt = MethodType.methodType(StringBuilder.class, array1);
        return mt;
    }

    private static StringBuilder append33(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append34(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append35(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder append36(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 38, invoked from parseAmount with the symbols and '.'. Its type is void with a char
     * parameter, matching siteType11.
     */
    private static void setDecimalSeparator(Object p0, char p1) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType11() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = char.class;
        MethodType mt = MethodType.methodType(void.class, array1);
        return mt;
    }

    /**
     * Slot 39, invoked from parseAmount with the format and the changed symbols. The call must
     * come after slot 38 for the separator change to be picked up.
     */
    private static void setDecimalFormatSymbols(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType12() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(void.class, array1);
        return mt;
    }

    /**
     * Slots 40 and 41 share siteType13 and carry the two boolean settings in parseAmount, true
     * first and then false.
     */
    private static void runBool39(Object p0, boolean p1) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType13() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = boolean.class;
        MethodType mt = MethodType.methodType(void.class, array1);
        return mt;
    }

    private static void runBool40(Object p0, boolean p1) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 42 and 43 share siteType14 and carry the two integer settings in parseAmount, each
     * called with 2.
     */
    private static void runInt41(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType14() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = int.class;
        MethodType mt = MethodType.methodType(void.class, array1);
        return mt;
    }

    private static void runInt42(Object p0, int p1) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 44 returns a Number. parseAmount then casts the result to BigDecimal.
     */
    private static Number parse(Object p0, Object p1) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType15(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Number) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType15() {
        Class[] array1 = new Class[2];
        array1[0] = Object.class;
        array1[1] = Object.class;
        MethodType mt = MethodType.methodType(Number.class, array1);
        return mt;
    }

    /**
     * One immutable result of a link attempt: a value, either a call site or the bootstrap handle,
     * or the error to rethrow, kept per slot in a shared array.
     */
    private static final class Linkage {
        /**
         * 45 slots, each used by exactly one of the shown methods. Slot 1 holds the bootstrap
         * handle and every other slot holds a call site. Adding a wrapper needs a new index and a
         * larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(45);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes the result only if the slot is still empty. When two threads link at once,
         * both may run the bootstrap, but every caller ends up using whichever Linkage was stored
         * first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage current;
            Linkage next = new Linkage(value, error);
            do {
                // compareAndSet with null as the expected value means a stored slot is never
                // replaced by keep.
                if (cells.compareAndSet(cell, null, next)) {
                    return next;
                }
                // If the slot reads null right after a failed swap, the loop tries the swap again
                // instead of returning null.
                current = cells.get(cell);
            } while (current == null);
            return current;
        }

        /**
         * Rethrows the stored error each time, so a slot that failed to link fails on every use
         * rather than being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap and accepts only a CallSite whose target type equals the requested
         * site type, which is arguments[2]. For example, a target typed (Object)Object for a
         * (Object)String site is rejected.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (site instanceof CallSite) {
                    if (((CallSite) site).getTarget().type().equals(arguments[2])) return site;
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Invokes a bootstrap and converts its result to the class in arguments[2]. Bootstrap
         * methods whose first parameter is not a Lookup, or that take fewer than two parameters,
         * are refused at once.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            Object value;
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                value = bootstrap.invokeWithArguments(arguments);
                Class<?> type = (Class<?>) arguments[2];
                // Passing the value through an identity handle of the target class casts or
                // unboxes it. A mismatched value throws, and that failure ends up as
                // BootstrapMethodError.
                return MethodHandles.identity(type).invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure onto the LinkageError a direct bytecode call would
         * raise, so cached failures look like ordinary linkage errors.
         */
        static LinkageError failure(ReflectiveOperationException error1) {
            // A cause that is already a LinkageError is returned as it is, without a new wrapper.
            if (error1.getCause() instanceof LinkageError) return (LinkageError) error1.getCause();
            LinkageError failure = new IncompatibleClassChangeError(error1.getMessage());
            // These checks run in sequence and the exception classes are disjoint, so at most one
            // overrides the IncompatibleClassChangeError default. ClassNotFoundException keeps
            // that default.
            if (error1 instanceof IllegalAccessException) failure = new IllegalAccessError(error1.getMessage());
            if (error1 instanceof NoSuchMethodException) failure = new NoSuchMethodError(error1.getMessage());
            if (error1 instanceof NoSuchFieldException) failure = new NoSuchFieldError(error1.getMessage());
            // The cause becomes the underlying cause when there is one, and otherwise the
            // reflective exception itself, so the original stack trace is kept.
            failure.initCause(error1.getCause() == null ? error1 : error1.getCause());
            return failure;
        }

        /**
         * Unchecked cast on a type variable lets a checked Throwable escape without being
         * declared. The method never returns, so callers write throw pass(...) only to satisfy the
         * compiler's flow analysis.
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
