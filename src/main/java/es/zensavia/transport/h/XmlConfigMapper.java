/*
 * Reads an XML document into an object of type n and writes one back out as a string. Reading
 * parses a file into a DOM, copies eight attributes of the root element into n through setter
 * helpers, then calls the subclass hook readExtras. Writing builds a fresh document whose root
 * carries eight values read from n, calls writeExtras, and serializes the result with a
 * Transformer into a string. Most library and accessor calls go through private static helpers:
 * each one links its target on first use through the bootstrap method Os, then caches the call
 * site, or the linkage error, in its own fixed slot of the shared 26-slot Link.cells array.
 */
package es.zensavia.transport.h;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import es.zensavia.transport.util.k;

/**
 * Subclasses supply only the two extras hooks. read and write are final, so the fixed eight-field
 * handling always runs before the hook sees the document.
 */
public abstract class XmlConfigMapper {

  private static final Logger LOG = LoggerFactory.getLogger(XmlConfigMapper.class);
  public static int VERSION = 4320;

  /**
   * Gets a DocumentBuilder from k.a(), parses the file through parseDocument and hands the DOM to
   * read(Document). An IOException from parsing is not caught here and reaches the caller
   * unchanged, even though parseDocument declares only SAXException.
   */
  public final n read(File file) throws IOException {
    try {
      DocumentBuilder builder = k.a();
      Document document = parseDocument(builder, file);
      return read(document);
    } catch (XPathException | IllegalArgumentException e) {
      LOG.error(d$q.L(""), e);
      throw new IllegalArgumentException(e);
    } catch (ParserConfigurationException | SAXException e) {
      // The log text is built by passing a StringBuilder that starts with one decoded text through
      // appendPath with the file, then appendText with a second text, then builderToString; the
      // exception is logged and wrapped like the case above.
      LOG.error(builderToString(appendText(appendPath(new StringBuilder(d$q.L("")), file), d$q.L(""))), e);
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Only attributes on the root element are read here. DOM getAttribute returns an empty string,
   * not null, when an attribute is absent, so every setter receives a non-null value.
   */
  public final n read(Document document) throws IOException, XPathException {
    Element element = document.getDocumentElement();
    String key = element.getAttribute(d$q.L(""));
    String value = element.getAttribute(d$q.L(""));
    String type = element.getAttribute(d$q.L(""));
    String label = element.getAttribute(d$q.L(""));
    String mode = element.getAttribute(d$q.L(""));
    String source = element.getAttribute(d$q.L(""));
    String target = element.getAttribute(d$q.L(""));
    String scope = element.getAttribute(d$q.L(""));
    n n = new n();
    // The setters run in a different order than the reads (label last); each takes the value for
    // its own field, so the order only matters if a setter depends on another field.
    setKey(n, key);
    setValue(n, value);
    setType(n, type);
    setMode(n, mode);
    setSource(n, source);
    setTarget(n, target);
    setScope(n, scope);
    setLabel(n, label);
    // The hook runs last and gets the whole document, so it can rely on the eight base fields
    // already being set on n.
    readExtras(n, document);
    return n;
  }

  /**
   * Abstract and package-private, so only subclasses in this package can implement it.
   */
  abstract void readExtras(n n, Document document);

  /**
   * Builds a new document, adds eight named values from n under one root element, lets the
   * subclass extend it, and returns the serialized text. The builder comes from k.a(), the same
   * source read uses.
   */
  public final String write(n n, boolean exclusive) throws ParserConfigurationException, TransformerException {
    DocumentBuilder builder = k.a();
    Document document = newDocument(builder);
    Element element = document.createElement(d$q.L(""));
    // Helper bound to this document and root element; each call below passes a decoded name and
    // the matching getter's value.
    es.zensavia.transport.util.b.a addElement = new es.zensavia.transport.util.b.a(document, element);
    // Values are written in the order key, value, mode, type, source, target, scope, label; mode
    // and type are swapped compared with read.
    addElement.a(d$q.L(""), getKey(n));
    addElement.a(d$q.L(""), getValue(n));
    addElement.a(d$q.L(""), getMode(n));
    addElement.a(d$q.L(""), getType(n));
    addElement.a(d$q.L(""), getSource(n));
    addElement.a(d$q.L(""), getTarget(n));
    addElement.a(d$q.L(""), getScope(n));
    addElement.a(d$q.L(""), getLabel(n));
    // The root is attached before writeExtras so the hook can reach it via getDocumentElement. A
    // DOM document accepts only one root element, so a hook that appends another element directly
    // to the document fails.
    document.appendChild(element);
    writeExtras(n, document);
    // The StreamResult wraps the StringWriter, so transform writes its text into that writer and
    // writerToString reads it back afterwards.
    StringWriter stringWriter = new StringWriter();
    StreamResult streamResult = new StreamResult(stringWriter);
    TransformerFactory transformerFactory = newTransformerFactory();
    Transformer transformer = newTransformer(transformerFactory);
    DOMSource domSource = new DOMSource(document);
    transform(transformer, domSource, streamResult);
    return writerToString(stringWriter);
  }

  /**
   * Called after the root is attached and before serialization, so anything it adds to the
   * document appears in the returned string.
   */
  abstract void writeExtras(n n, Document document);

  // Bootstrap for the call sites below: decodes the target's owner, name and descriptor
  // from the encoded argument, keyed by the call site name. Looked up by name.
  private static Object Os(Object lookup, Object name, Object type, Object encoded) {
    // Every failure in the block below, including a short name, an unknown class or a missing
    // method, ends as a BootstrapMethodError with no cause attached.
    MethodHandle handle;
    try {
      // Four 32-bit state words start at zero and evolve across the whole input, so how a char
      // decodes depends on its position.
      int state0 = 0;
      int state1 = 0;
      int state2 = 0;
      int state3 = 0;
      // The key packs the first eight chars of the call-site name two per int, low char in the low
      // 16 bits; a name shorter than eight chars throws and ends in BootstrapMethodError.
      int[] key = new int[4];
      char[] keyChars;
      try {
        // The name may arrive as a char[] or a String; a failed cast falls back to converting the
        // String.
        keyChars = (char[]) name;
      } catch (Exception e) {
        keyChars = ((String) name).toCharArray();
      }
      // Example: chars 0x41 then 0x42 give key[0] = 0x42 << 16 | 0x41 = 0x00420041.
      key[0] = keyChars[1] << 16 | keyChars[0];
      key[1] = keyChars[3] << 16 | keyChars[2];
      key[2] = keyChars[5] << 16 | keyChars[4];
      key[3] = keyChars[7] << 16 | keyChars[6];
      char[] data;
      try {
        // When encoded is already a char[], the cast aliases the caller's array, so decoding below
        // rewrites it in place; the String path works on the fresh array from toCharArray.
        data = (char[]) encoded;
      } catch (Exception e) {
        data = ((String) encoded).toCharArray();
      }
      int length = data.length;
      for (int i = 0; i < length; i++) {
        // The state is stirred for 48 rounds at the start of each block of eight chars, cycling
        // through the four key words in turn.
        if (i % 8 == 0) {
          for (int round = 0; round < 48; round++) {
            // int arithmetic wraps on overflow, and >> sign-extends, so negative states feed ones
            // into the high bits.
            state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
            state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
            state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
            state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
          }
        }
        // Positions 0 and 4 of a block XOR with the high 16 bits of state0, 1 and 5 with the low
        // 16 bits of state1 (the char cast keeps the low half), 2 and 6 with state2's high half,
        // and 3 and 7 with state3's low half.
        switch (i % 8) {
          case 0:
            data[i] = (char) (state0 >> 16 ^ data[i]);
            break;
          case 1:
            data[i] = (char) (state1 ^ data[i]);
            break;
          case 2:
            data[i] = (char) (state2 >> 16 ^ data[i]);
            break;
          case 3:
            data[i] = (char) (state3 ^ data[i]);
            break;
          case 4:
            data[i] = (char) (state0 >> 16 ^ data[i]);
            break;
          case 5:
            data[i] = (char) (state1 ^ data[i]);
            break;
          case 6:
            data[i] = (char) (state2 >> 16 ^ data[i]);
            break;
          case 7:
            data[i] = (char) (state3 ^ data[i]);
            break;
          default:
            break;
        }
      }
      // Decoded layout: data[0] picks the lookup kind, data[1] is the owner-name length L with the
      // name from index 2, data[L+2] is the method-name length M with the name from L+3, and the
      // descriptor fills the rest. Example: L=3 and M=2 put the owner at 2 to 4, M at 5, the name
      // at 6 to 7 and the descriptor from 8.
      Class<?> owner = Class.forName(new String(data, 2, data[1]));
      MethodHandle target;
      // The first decoded char is the invoke opcode; 184 is invokestatic.
      switch (data[0]) {
        case '\u00b8':
          // The descriptor's class names are resolved with this class's loader.
          target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), XmlConfigMapper.class.getClassLoader()));
          break;
        default:
          // Any other first char uses findVirtual, so the receiver becomes the handle's first
          // parameter.
          target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), XmlConfigMapper.class.getClassLoader()));
          break;
      }
      // asType adapts the exact target to the call site's type, which is mostly Object parameters,
      // by inserting casts. An argument of the wrong class then fails with ClassCastException at
      // invocation, not here.
      handle = target.asType((MethodType) type);
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
    // A ConstantCallSite never changes target, so each slot keeps the same method once it is
    // linked.
    return new ConstantCallSite(handle);
  }

  // Per-slot cache of linked call sites and handles, or of the error that linking raised.
  final private static class Link {

    /**
     * One slot per linking helper, indexes 0 to 25. A slot stays null until its helper first runs.
     */
    static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<>(26);

    /**
     * The helpers store either a linked value with a null error, or a null value with the error
     * that linking raised.
     */
    final Object value; final LinkageError error;

    Link(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs the new Link only if the slot is still empty, then the slot is
     * re-read. When two threads race, both end up using the first stored Link and the other result
     * is dropped. A stored error is permanent: later calls rethrow it and never retry linking.
     */
    static Link keep(int i, Object value, LinkageError error) {
      Link link = new Link(value, error);
      cells.compareAndSet(i, null, link);
      return cells.get(i);
    }

    /**
     * Rethrows the same cached LinkageError instance on every call.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with (lookup, name, type, encoded) and checks that the result is a
     * CallSite whose target type equals arguments[2], the expected type. The two checks throw
     * inside the try, so they reach the caller wrapped in BootstrapMethodError, while any Error
     * from the bootstrap passes through unchanged.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object callSite = bootstrap.invokeWithArguments(arguments);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error ex) {
        throw ex;
      } catch (Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error ex) {
        throw ex;
      } catch (Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    /**
     * Maps reflective exceptions to their linkage errors: IllegalAccessException to
     * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
     * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is already
     * a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError le = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        le = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        le = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        le = new NoSuchFieldError(e.getMessage());
      }
      // The new error's cause is the exception's own cause when present, otherwise the exception
      // itself.
      le.initCause(e.getCause() == null ? e : e.getCause());
      return le;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, leaves unchanged. The
     * RuntimeException return type lets callers write throw Link.pass(x) so the compiler treats
     * the path as ended.
     */
    static <T extends Throwable> RuntimeException pass(Throwable ex) throws T { throw (T) ex; }
  }

  /**
   * Slot 0. invokeExact needs the exact static call-site type, which is why the parameters are
   * declared Object and the result is cast straight to Document. Any exception from the target,
   * such as IOException, escapes through pass unwrapped.
   */
  private static Document parseDocument(Object builder, Object file) throws SAXException {
    Link link = Link.cells.get(0);
    if (link == null) {
      try {
        link = Link.keep(0, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", parseType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(0, null, error);
      }
    }
    try {
      return (Document) ((CallSite) link.get()).getTarget().invokeExact(builder, file);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 1 caches a handle to a static method of this class, found by name with bootstrapType.
   * Every other linking helper calls this first, so a failure here is cached and then surfaces
   * from all of them.
   */
  private static MethodHandle bootstrapHandle() {
    Link link = Link.cells.get(1);
    if (link == null) {
      try {
        link = Link.keep(1, MethodHandles.lookup().findStatic(XmlConfigMapper.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective lookup failures are turned into the matching LinkageError before caching, so
        // get() can rethrow them unchecked.
        link = Link.keep(1, null, Link.failure(error));
      } catch (LinkageError error) {
        link = Link.keep(1, null, error);
      }
    }
    return (MethodHandle) link.get();
  }

  /**
   * Four Object parameters returning Object, the same shape as Os.
   */
  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
  }

  /**
   * Call-site type for parseDocument: two Object arguments, Document result.
   */
  private static MethodType parseType() {
    return MethodType.methodType(Document.class, new Class<?>[]{Object.class, Object.class});
  }

  /**
   * Slot 2, using stringType; the getters and writerToString share that shape but keep separate
   * slots, so each links its own target.
   */
  private static String builderToString(Object builder) {
    Link link = Link.cells.get(2);
    if (link == null) {
      try {
        link = Link.keep(2, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * One Object in, String out; used by slots 2, 14 to 21 and 25.
   */
  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class<?>[]{Object.class});
  }

  /**
   * Slot 3. It shares appendType with appendPath but has its own slot, so the two can link
   * different targets.
   */
  private static StringBuilder appendText(Object builder, Object text) {
    Link link = Link.cells.get(3);
    if (link == null) {
      try {
        link = Link.keep(3, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(3, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(builder, text);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType appendType() {
    return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
  }

  /**
   * Slot 4. The file arrives as Object, and the linked target's asType cast decides what it
   * accepts.
   */
  private static StringBuilder appendPath(Object builder, Object file) {
    Link link = Link.cells.get(4);
    if (link == null) {
      try {
        link = Link.keep(4, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(4, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) link.get()).getTarget().invokeExact(builder, file);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 5. Setters use a void call site, so invokeExact is called as a statement without a result
   * cast, which its exact type needs.
   */
  private static void setKey(Object n, Object value) {
    Link link = Link.cells.get(5);
    if (link == null) {
      try {
        link = Link.keep(5, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(5, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Two Object arguments, no result; shared by the eight setters in slots 5 to 12.
   */
  private static MethodType setterType() {
    return MethodType.methodType(void.class, new Class<?>[]{Object.class, Object.class});
  }

  /**
   * Slot 6, same shape and flow as setKey.
   */
  private static void setValue(Object n, Object value) {
    Link link = Link.cells.get(6);
    if (link == null) {
      try {
        link = Link.keep(6, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(6, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 7, same shape as setKey.
   */
  private static void setType(Object n, Object value) {
    Link link = Link.cells.get(7);
    if (link == null) {
      try {
        link = Link.keep(7, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(7, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 8, same shape as setKey.
   */
  private static void setMode(Object n, Object value) {
    Link link = Link.cells.get(8);
    if (link == null) {
      try {
        link = Link.keep(8, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(8, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 9, same shape as setKey.
   */
  private static void setSource(Object n, Object value) {
    Link link = Link.cells.get(9);
    if (link == null) {
      try {
        link = Link.keep(9, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(9, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 10, same shape as setKey.
   */
  private static void setTarget(Object n, Object value) {
    Link link = Link.cells.get(10);
    if (link == null) {
      try {
        link = Link.keep(10, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(10, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 11, same shape as setKey.
   */
  private static void setScope(Object n, Object value) {
    Link link = Link.cells.get(11);
    if (link == null) {
      try {
        link = Link.keep(11, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(11, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 12, the last setter slot.
   */
  private static void setLabel(Object n, Object value) {
    Link link = Link.cells.get(12);
    if (link == null) {
      try {
        link = Link.keep(12, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(12, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(n, value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 13. It takes the builder from k.a() and returns the empty document that write fills.
   */
  private static Document newDocument(Object builder) {
    Link link = Link.cells.get(13);
    if (link == null) {
      try {
        link = Link.keep(13, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", newDocumentType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(13, null, error);
      }
    }
    try {
      return (Document) ((CallSite) link.get()).getTarget().invokeExact(builder);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType newDocumentType() {
    return MethodType.methodType(Document.class, new Class<?>[]{Object.class});
  }

  /**
   * Slots 14 to 21 hold the eight getters; each passes n as Object and casts the String result to
   * match stringType exactly.
   */
  private static String getKey(Object n) {
    Link link = Link.cells.get(14);
    if (link == null) {
      try {
        link = Link.keep(14, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 15, same shape as getKey.
   */
  private static String getValue(Object n) {
    Link link = Link.cells.get(15);
    if (link == null) {
      try {
        link = Link.keep(15, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 16, same shape as getKey.
   */
  private static String getMode(Object n) {
    Link link = Link.cells.get(16);
    if (link == null) {
      try {
        link = Link.keep(16, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 17, same shape as getKey.
   */
  private static String getType(Object n) {
    Link link = Link.cells.get(17);
    if (link == null) {
      try {
        link = Link.keep(17, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 18, same shape as getKey.
   */
  private static String getSource(Object n) {
    Link link = Link.cells.get(18);
    if (link == null) {
      try {
        link = Link.keep(18, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 19, same shape as getKey.
   */
  private static String getTarget(Object n) {
    Link link = Link.cells.get(19);
    if (link == null) {
      try {
        link = Link.keep(19, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 20, same shape as getKey.
   */
  private static String getScope(Object n) {
    Link link = Link.cells.get(20);
    if (link == null) {
      try {
        link = Link.keep(20, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 21, the last getter slot.
   */
  private static String getLabel(Object n) {
    Link link = Link.cells.get(21);
    if (link == null) {
      try {
        link = Link.keep(21, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(n);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  /**
   * Slot 22. Three Object arguments and no result; a transformation failure leaves through pass
   * unwrapped.
   */
  private static void transform(Object transformer, Object domSource, Object streamResult) {
    Link link = Link.cells.get(22);
    if (link == null) {
      try {
        link = Link.keep(22, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", transformType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(22, null, error);
      }
    }
    try {
      ((CallSite) link.get()).getTarget().invokeExact(transformer, domSource, streamResult);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType transformType() {
    return MethodType.methodType(void.class, new Class<?>[]{Object.class, Object.class, Object.class});
  }

  /**
   * Slot 23, called with the factory that newTransformerFactory returns.
   */
  private static Transformer newTransformer(Object transformerFactory) {
    Link link = Link.cells.get(23);
    if (link == null) {
      try {
        link = Link.keep(23, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", newTransformerType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(23, null, error);
      }
    }
    try {
      return (Transformer) ((CallSite) link.get()).getTarget().invokeExact(transformerFactory);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType newTransformerType() {
    return MethodType.methodType(Transformer.class, new Class<?>[]{Object.class});
  }

  /**
   * Slot 24. The call site takes no arguments, so invokeExact is called with none.
   */
  private static TransformerFactory newTransformerFactory() {
    Link link = Link.cells.get(24);
    if (link == null) {
      try {
        link = Link.keep(24, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", newTransformerFactoryType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(24, null, error);
      }
    }
    try {
      return (TransformerFactory) ((CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType newTransformerFactoryType() {
    return MethodType.methodType(TransformerFactory.class, new Class<?>[]{});
  }

  /**
   * Slot 25, the last of the 26; it turns the StringWriter's contents into the string that write
   * returns.
   */
  private static String writerToString(Object writer) {
    Link link = Link.cells.get(25);
    if (link == null) {
      try {
        link = Link.keep(25, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
      } catch (LinkageError error) {
        link = Link.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) link.get()).getTarget().invokeExact(writer);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }
}
