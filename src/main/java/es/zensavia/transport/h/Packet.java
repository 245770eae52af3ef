/*
 * Holds a packet's id, payload bytes, creation and expiry dates, size and handler as plain mutable
 * fields, and renders them as text in toString through a chain of private static helpers. Each
 * helper links its call target once: through a cached method handle it asks bootstrap to decode a
 * class, a method name and a descriptor from its arguments and to wrap the found method in a
 * ConstantCallSite, and it then invokes that target exactly. The nested Linkage class keeps one
 * shared slot per helper, so the first link result, or the LinkageError it raised, is reused by
 * every later call. The order of calls in toString fixes the order of the pieces in the text.
 */
package es.zensavia.transport.h;

import java.util.Date;

/**
 * No setter checks its value, and the no-argument constructor leaves the numbers at zero and every
 * reference null.
 */
public final class Packet
    {
    
    /**
     * Zero until setId is called, because no constructor assigns it.
     */
    private int id;
    /**
     * Null unless given to the three-argument constructor or set later.
     */
    private byte[] payload;
    /**
     * No constructor sets it, so toString passes null here until setCreated runs.
     */
    private Date created;
    /**
     * Kept apart from the payload length: it holds the given value, 32 from the two-argument
     * constructor, or 0 from the empty one.
     */
    private int size;
    /**
     * Like created, it stays null until setExpires runs.
     */
    private Date expires;
    /**
     * Null only after the no-argument constructor or a call of setHandler with null.
     */
    private g handler;
    
    
    
    /**
     * Crea una nueva instancia de Packet
     */
    public Packet()
        {
        }
    
    
    /**
     * Crea una nueva instancia de Packet
     * @param payload Datos del paquete
     * @param size Tamaño
     * @param handler Manejador
     */
    public Packet(byte[] payload, int size, g handler)
        {
        // The array is kept by reference, so later writes by the caller show through getPayload
        // and toString.
        this.payload = payload;
        // size is not checked against payload.length, so a 10-byte payload may carry size 32.
        this.size = size;
        this.handler = handler;
        }
    
    
    /**
     * Crea una nueva instancia de Packet con tamaño 32
     * @param type No se usa
     * @param handler Manejador
     */
    public Packet(int type, g handler)
        {
        // The size is fixed whatever type is passed, and the payload stays null.
        this.size = 32;
        this.handler = handler;
        }
    
    
    /**
     * Obtiene el id
     * @return el id
     */
    public final int getId()
        {
        return id;
        }
    
    
    /**
     * Establece el id
     * @param id El id a establecer
     */
    public final void setId(final int id)
        {
        this.id = id;
        }
    
    
    /**
     * Obtiene los datos del paquete
     * @return los datos del paquete
     */
    public final byte [] getPayload()
        {
        // Returns the stored array itself, so writes into it change this packet.
        return payload;
        }
    
    
    /**
     * Establece los datos del paquete
     * @param payload los datos
     */
    public final void setPayload(byte []payload)
        {
        this.payload = payload;
        }
    
    
    public final Date getCreated()
        {
        // The same mutable Date object is handed out, so changing it changes this packet.
        return created;
        }
    
    
    public final void setCreated(Date created)
        {
        this.created = created;
        }
    
    
    public final int getSize()
        {
        return size;
        }
    
    
    public final void setSize(int size)
        {
        this.size = size;
        }
    
    
    public final Date getExpires()
        {
        return expires;
        }
    
    
    public final void setExpires(Date expires)
        {
        this.expires = expires;
        }
    
    
    public final g getHandler()
        {
        return handler;
        }
    
    
    public final void setHandler(g handler)
        {
        this.handler = handler;
        }
    
    
    @Override
    public final String toString()
        {
        // The builder starts from what q$m.v returns, and the appends below run strictly in this
        // order, so reordering them reorders the text.
        StringBuilder builder = new StringBuilder(q$m.v(""));
        // Each helper returns the builder it gets back from its linked target, and the next step
        // appends to that returned value.
        builder = Packet.appendId(builder, id);
        builder = Packet.appendLabel(builder, q$m.v(""));
        // The payload goes in as an Object; a null array reaches the linked target unchanged.
        builder = Packet.appendPayload(builder, payload);
        builder = Packet.appendLabel2(builder, q$m.v(""));
        builder = Packet.appendCreated(builder, created);
        builder = Packet.appendLabel3(builder, q$m.v(""));
        builder = Packet.appendSize(builder, size);
        builder = Packet.appendLabel4(builder, q$m.v(""));
        builder = Packet.appendExpires(builder, expires);
        // The closing brace goes in as an unboxed char through the (Object, char) signature.
        builder = Packet.appendChar(builder, '}');
        // finish turns the builder into the returned String through its own linked target.
        return Packet.finish(builder);
        }
    
  // Resolves the call sites: decodes class, method name and descriptor from info using a key taken from name
  @SuppressWarnings("all")
    private static java.lang.Object bootstrap(java.lang.Object lookup, java.lang.Object name, java.lang.Object type, java.lang.Object info) {
        // name and info may each arrive as a char[] or a String; chars holds the key source first
        // and is then reused as the buffer decoded in place.
        char[] chars = null;
        int index = 0;
        boolean failed = false;
        Exception failure = null;
        {
            // The body runs once: success returns from inside, and any exception sets failed,
            // which ends the loop and leads to the BootstrapMethodError below.
            do {
                try {
                    index = 0;
                    failed = false;
                    failure = null;
                    // The four mixing states start at zero on every link, so the keystream depends
                    // only on the key.
                    int state0 = 0;
                    int state1 = 0;
                    int state2 = 0;
                    int state3 = 0;
                    int[] key = new int[4];
                    // A direct cast to char[] is tried first; a ClassCastException sets failed,
                    // and the second pass converts the String instead.
                    failed = false; failure = null; for (;;) { if (failed) {
                        chars = ((String) name).toCharArray();
                        break;
                    } try {
                        chars = (char[]) name;
                        break;
                    } catch (Exception castFailure) { failed = true; failure = castFailure; continue; } }
                    // Two 16-bit chars are packed into one int with the second char on top: 0x0041
                    // and 0x0042 give 0x00420041. name needs at least 8 chars, or the index error
                    // becomes a BootstrapMethodError.
                    key[0] = chars[1]  << 16 | chars[0];
                    key[1] = chars[3]  << 16 | chars[2];
                    key[2] = chars[5]  << 16 | chars[4];
                    key[3] = chars[7]  << 16 | chars[6];
                    failed = false; failure = null; for (;;) { if (failed) {
                        chars = ((String) info).toCharArray();
                        break;
                    } try {
                        chars = (char[]) info;
                        break;
                    } catch (Exception castFailure) { failed = true; failure = castFailure; continue; } }
                    // info is decoded in place one char at a time; at every eighth index (0, 8, 16
                    // and so on) the states are stirred for 48 more rounds before use, and they
                    // are never reset in between.
                    index = 0; for (int length = chars.length; index < length; ++index) { if (index % 8 == 0) { {
                            int round = 0;
                            for (; round <= 47; round++) {
                                // Each round adds shifted and xored copies of the partner state,
                                // plus a key word picked by round % 4 and the round number; int
                                // overflow simply wraps.
                                state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round  % 4] + round);
                                state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round  % 4] + round);
                                state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round  % 4] + round);
                                state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round  % 4] + round);
                            }
                        }} switch (index % 8) {
                            case 0:
                                // Positions 0 and 2 use the high 16 bits of state0 and state2, and
                                // positions 1 and 3 the low 16 bits of state1 and state3 that the
                                // char cast keeps; positions 4 to 7 repeat this with the same
                                // states.
                                chars[index] = (char)(chars[index]  ^ state0 >> 16);
                                break;
                            case 1:
                                chars[index] = (char)(chars[index]  ^ state1);
                                break;
                            case 2:
                                chars[index] = (char)(chars[index]  ^ state2 >> 16);
                                break;
                            case 3:
                                chars[index] = (char)(chars[index]  ^ state3);
                                break;
                            case 4:
                                chars[index] = (char)(chars[index]  ^ state0 >> 16);
                                break;
                            case 5:
                                chars[index] = (char)(chars[index]  ^ state1);
                                break;
                            case 6:
                                chars[index] = (char)(chars[index]  ^ state2 >> 16);
                                break;
                            case 7:
                                chars[index] = (char)(chars[index]  ^ state3);
                                break;
                            default:
                                break;
                        } } 
                    // In the decoded layout chars[0] selects the lookup kind, chars[1] is the
                    // class name length, and the class name starts at index 2; Class.forName
                    // resolves it with Packet's loader.
                    Class<?> cls = Class.forName(new String(chars,  2, chars[1]));
                    java.lang.invoke.MethodHandle handle = null;
                    // The value 184 chooses findStatic; any other value chooses findVirtual on the
                    // same decoded class.
                    switch (chars[0]) {
                        case 184:
                            // After the class name, chars[chars[1]+2] holds the method name
                            // length, the name starts one char later, and the rest of the array is
                            // the descriptor. With chars[1]=5 and a name length of 3, the name
                            // spans indices 8 to 10 and the descriptor starts at 11.
                            handle = ((java.lang.invoke.MethodHandles.Lookup) lookup).findStatic(cls, new String(chars,  chars[1]  + 3, chars[chars[1]  + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new String(chars,  chars[1]  + chars[chars[1]  + 2] + 3, chars.length - (chars[1]  + chars[chars[1]  + 2] + 3)), Packet.class.getClassLoader()));
                            break;
                        default:
                            // A virtual handle takes the receiver as its first parameter, and
                            // asType then adapts either handle to the type the call site asked
                            // for.
                            handle = ((java.lang.invoke.MethodHandles.Lookup) lookup).findVirtual(cls, new String(chars,  chars[1]  + 3, chars[chars[1]  + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new String(chars,  chars[1]  + chars[chars[1]  + 2] + 3, chars.length - (chars[1]  + chars[chars[1]  + 2] + 3)), Packet.class.getClassLoader()));
                        
                    } return new java.lang.invoke.ConstantCallSite(handle.asType((java.lang.invoke.MethodType) type));
                }
                catch (Exception error) {
                    // Any failure, such as a bad cast, an index out of range, a missing class or
                    // method, or an asType mismatch, ends the loop.
                    failed = true;
                    failure = error;
                }
            } while ( !(failed) );
            // No cause is attached, so callers see only a bare BootstrapMethodError.
            throw new java.lang.BootstrapMethodError();
        }
    }

  /**
   * Links slot 0 once, then calls the target with the builder as an Object and casts the result to
   * String; finishType must equal the target type, or Linkage.site rejects the link.
   */
  @SuppressWarnings("all")
    private static java.lang.String finish(java.lang.Object argument) {
        java.lang.String result;
        
        // A null cell means no link attempt has been stored yet; two threads may both try, and
        // keep lets the first stored result win.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", finishType(), ""), null);
            }
            catch (LinkageError error) {
                // The error is stored, so every later call rethrows the same LinkageError instead
                // of retrying.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to equal the target type; the
            // Object argument and the String cast match finishType.
            result = (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(argument);
        }
        catch (java.lang.Throwable thrown) {
            // pass rethrows any Throwable, checked or not, without wrapping it; the throw keyword
            // is there only for the compiler.
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Finds the static bootstrap method in this class once and caches the handle in slot 1; every
   * helper links through it, so a failure here fails every link.
   */
  @SuppressWarnings("all")
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
          if (linkage == null) {
              try {
                  linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(Packet.class, "" , bootstrapType()), null);
              }
              catch (java.lang.ReflectiveOperationException failure) {
                  // Reflective exceptions become the matching LinkageError, so get later throws an
                  // unchecked error.
                  linkage = Linkage.keep(1, null, Linkage.failure(failure));
              }
              catch (LinkageError error) {
                  linkage = Linkage.keep(1, null, error);
              }
          }
          return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * Four Object parameters and an Object result, which is bootstrap's own signature; findStatic
     * fails if the two differ.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * One Object in and a String out, the exact type that finish invokes with.
     */
    private static java.lang.invoke.MethodType finishType() {
        java.lang.Class<?>[] parameters = {java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, parameters);
    }

  /**
   * Follows the same steps as finish for slot 2, with an (Object, char) signature so the char is
   * passed unboxed.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendChar(java.lang.Object first, char second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendCharType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

    private static java.lang.invoke.MethodType appendCharType() {
        java.lang.Class<?>[] parameters = {java.lang.Object.class, char.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, parameters);
    }

  /**
   * Slot 3, using the (Object, Object) signature that it shares with the other label and field
   * helpers.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendExpires(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

    /**
     * Seven helpers use this type: expires, created, payload and the four label helpers.
     */
    private static java.lang.invoke.MethodType appendObjectType() {
        java.lang.Class<?>[] parameters = {java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, parameters);
    }

  /**
   * Slot 4, with the shared (Object, Object) signature.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel4(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 5; the int passes unboxed through the (Object, int) signature that it shares with
   * appendId.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendSize(java.lang.Object first, int second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendIntType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

    /**
     * Shared by appendSize and appendId, so both must keep an int as their second parameter.
     */
    private static java.lang.invoke.MethodType appendIntType() {
        java.lang.Class<?>[] parameters = {java.lang.Object.class, int.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, parameters);
    }

  /**
   * Slot 6, with the shared (Object, Object) signature.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel3(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 7; a null Date is passed through as is.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendCreated(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 8, with the shared (Object, Object) signature.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel2(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 9; the byte array travels as a plain Object.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendPayload(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 10, with the shared (Object, Object) signature.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel(java.lang.Object first, java.lang.Object second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }

  /**
   * Slot 11, the last of the twelve cells, linked with the (Object, int) type.
   */
  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendId(java.lang.Object first, int second) {
        java.lang.StringBuilder result;
        
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendIntType(), ""), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            result = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (java.lang.Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
        return result;
    }
    
    
    /**
     * Records one link attempt per slot: either a value, such as a CallSite or a MethodHandle, or
     * the LinkageError it raised, and a stored record is never replaced.
     */
    private static final class Linkage {
        /**
         * Twelve slots, indices 0 to 11, one for each helper plus slot 1 for the bootstrap handle;
         * an index of 12 or more throws.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

      static  Linkage keep(int idx, Object value, LinkageError error) {
        // compareAndSet from null keeps only the first result, so a thread that loses the race
        // gets back the winner's cell, not its own.
        cells.compareAndSet(idx, null, new Linkage(value, error));
        return cells.get(idx);
    }
    /**
     * A stored error is thrown on every call, so a failed link keeps failing the same way.
     */
    Object get() { if (error != null) throw error; return value; }

      /**
       * Calls the bootstrap with lookup, name, type and info, then checks that the result is a
       * CallSite whose target type equals arguments[2], the requested type. Errors pass through
       * unchanged, and any other Throwable is wrapped in a BootstrapMethodError.
       */
      @SuppressWarnings("all") static Object site(java.lang.invoke.MethodHandle bs, Object... arguments) {
    try {
        Object result = bs.invokeWithArguments(arguments);
        if (! (result instanceof java.lang.invoke.CallSite))
            throw new java.lang.ClassCastException();
        if (! ( ((java.lang.invoke.CallSite) result).getTarget().type()).equals(arguments[2]))
            throw new java.lang.invoke.WrongMethodTypeException();
        return result;
    }
    catch (Error thrown) { throw thrown; }
    catch (java.lang.Throwable thrown) { throw new java.lang.BootstrapMethodError(thrown); }
}

  @SuppressWarnings("all") static Object constant(java.lang.invoke.MethodHandle bs, Object... arguments) {
    try {
        if (bs.type().parameterCount() < 2 || bs.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
            throw new java.lang.BootstrapMethodError();
        return java.lang.invoke.MethodHandles.identity( (java.lang.Class<?>) arguments[2]).invoke(bs.invokeWithArguments(arguments));
    }
    catch (Error thrown) { throw thrown; }
    catch (java.lang.Throwable thrown) { throw new java.lang.BootstrapMethodError(thrown); }
}

  /**
   * A LinkageError cause is returned as is; otherwise the exception type picks the error, mapping
   * IllegalAccess, NoSuchMethod and NoSuchField to their Error counterparts and anything else to
   * IncompatibleClassChangeError.
   */
  @SuppressWarnings("all") static LinkageError failure(java.lang.ReflectiveOperationException error) {
    if (error.getCause() instanceof LinkageError)
        return (LinkageError) error.getCause();
    LinkageError linkageError = new java.lang.IncompatibleClassChangeError(error.getMessage());
    if (error instanceof java.lang.IllegalAccessException)
        linkageError = new java.lang.IllegalAccessError(error.getMessage());
    if (error instanceof java.lang.NoSuchMethodException)
        linkageError = new java.lang.NoSuchMethodError(error.getMessage());
    if (error instanceof java.lang.NoSuchFieldException)
        linkageError = new java.lang.NoSuchFieldError(error.getMessage());
    // The cause chain keeps the exception's own cause if it has one, or else the exception itself.
    linkageError.initCause(error.getCause() == null ? error : error.getCause());
    return linkageError;
}

  /**
   * The cast to T is erased, so the Throwable leaves unchanged while the compiler sees no checked
   * exception; the RuntimeException return type lets callers write throw.
   */
  @SuppressWarnings("all")
    static private <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable e) throws T { throw (T) e; }
    }
  
    }
