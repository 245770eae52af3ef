package es.zensavia.transport.h;

import java.util.Date;

public final class Packet
    {
    
    private int id;
    private byte[] payload;
    private Date created;
    private int size;
    private Date expires;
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
        this.payload = payload;
        this.size = size;
        this.handler = handler;
        }
    
    
    /**
     * Crea una nueva instancia de Packet con tamaño 32
     * @param pType No se usa
     * @param handler Manejador
     */
    public Packet(int pType, g handler)
        {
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
        return created;
        }
    
    
    public final void setCreated(Date pCreated)
        {
        created = pCreated;
        }
    
    
    public final int getSize()
        {
        return size;
        }
    
    
    public final void setSize(int pSize)
        {
        size = pSize;
        }
    
    
    public final Date getExpires()
        {
        return expires;
        }
    
    
    public final void setExpires(Date pExpires)
        {
        expires = pExpires;
        }
    
    
    public final g getHandler()
        {
        return handler;
        }
    
    
    public final void setHandler(g pHandler)
        {
        handler = pHandler;
        }
    
    
    @Override
    public final String toString()
        {
        StringBuilder builder = new StringBuilder(q$m.v(""));
        builder = Packet.appendId(builder, id);
        builder = Packet.appendLabel(builder, q$m.v(""));
        builder = Packet.appendPayload(builder, payload);
        builder = Packet.appendLabel2(builder, q$m.v(""));
        builder = Packet.appendCreated(builder, created);
        builder = Packet.appendLabel3(builder, q$m.v(""));
        builder = Packet.appendSize(builder, size);
        builder = Packet.appendLabel4(builder, q$m.v(""));
        builder = Packet.appendExpires(builder, expires);
        builder = Packet.appendChar(builder, '}');
        String value = Packet.finish(builder);
        return value;
        }
    
  // Resolves the call sites: decodes class, method name and descriptor from $info using a key taken from $name
  @SuppressWarnings("all")
    private static java.lang.Object bootstrap(java.lang.Object $lookup, java.lang.Object $name, java.lang.Object $type, java.lang.Object $info) {
        char[] $$cs$ = null;
        int $$s$ = 0, $$i$ = 0;
        java.lang.Object $$o$ = null;
        boolean $$b$ = false;
        Exception $$e$ = null;
        {
            do {
                try {
                    $$s$ = 0;
                    $$i$ = 0;
                    $$o$ = null;
                    $$b$ = false;
                    $$e$ = null;
                    $$s$ = 2;
                    int $a$ = 0;
                    int $b$ = 0;
                    int $c$ = 0;
                    int $d$ = 0;
                    int[] $k$ = new int[4];
                    $$b$ = false; $$e$ = null; for (;;) { if ($$b$) {
                        $$cs$ = ((String) $name).toCharArray();
                        break;
                    } try {
                        $$s$ = $$s$  + 2;
                        $$cs$ = (char[]) $name;
                        break;
                    } catch (Exception $$x$) { $$b$ = true; $$e$ = $$x$; continue; } }
                    $k$[0] = $$cs$[1]  << 16 | $$cs$[0];
                    $k$[1] = $$cs$[3]  << 16 | $$cs$[2];
                    $k$[2] = $$cs$[5]  << 16 | $$cs$[4];
                    $k$[3] = $$cs$[7]  << 16 | $$cs$[6];
                    $$b$ = false; $$e$ = null; for (;;) { if ($$b$) {
                        $$cs$ = ((String) $info).toCharArray();
                        break;
                    } try {
                        $$s$ = $$s$  + 2;
                        $$cs$ = (char[]) $info;
                        break;
                    } catch (Exception $$x$) { $$b$ = true; $$e$ = $$x$; continue; } }
                    $$i$ = 0; for (int $$sz$ = $$cs$.length; $$i$ < $$sz$; ++$$i$) { if ($$i$ % 8 == 0) { {
                            int $i$ = 0;
                            for (; $i$ <= 47; $i$++) {
                                $b$ += $a$ + ($a$ << 6 ^ $a$ >> 8) + ($k$[$i$  % 4] + $i$);
                                $a$ += $b$ + ($b$ << 6 ^ $b$ >> 8) + ($k$[$i$  % 4] + $i$);
                                $d$ += $c$ + ($c$ << 6 ^ $c$ >> 8) + ($k$[$i$  % 4] + $i$);
                                $c$ += $d$ + ($d$ << 6 ^ $d$ >> 8) + ($k$[$i$  % 4] + $i$);
                            }
                        }} switch ($$i$ % 8) {
                            case 0:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $a$ >> 16);
                                break;
                            case 1:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $b$);
                                break;
                            case 2:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $c$ >> 16);
                                break;
                            case 3:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $d$);
                                break;
                            case 4:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $a$ >> 16);
                                break;
                            case 5:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $b$);
                                break;
                            case 6:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $c$ >> 16);
                                break;
                            case 7:
                                $$cs$[$$i$] = (char)($$cs$[$$i$]  ^ $d$);
                                break;
                            default:
                                break;
                        } } 
                    Class<?> cls = Class.forName(new String($$cs$,  2, $$cs$[1]));
                    java.lang.invoke.MethodHandle $mh$ = null;
                    switch ($$cs$[0]) {
                        case 184:
                            $mh$ = ((java.lang.invoke.MethodHandles.Lookup) $lookup).findStatic(cls, new String($$cs$,  $$cs$[1]  + 3, $$cs$[$$cs$[1]  + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new String($$cs$,  $$cs$[1]  + $$cs$[$$cs$[1]  + 2] + 3, $$cs$.length - ($$cs$[1]  + $$cs$[$$cs$[1]  + 2] + 3)), Packet.class.getClassLoader()));
                            break;
                        default:
                            $mh$ = ((java.lang.invoke.MethodHandles.Lookup) $lookup).findVirtual(cls, new String($$cs$,  $$cs$[1]  + 3, $$cs$[$$cs$[1]  + 2]), java.lang.invoke.MethodType.fromMethodDescriptorString(new String($$cs$,  $$cs$[1]  + $$cs$[$$cs$[1]  + 2] + 3, $$cs$.length - ($$cs$[1]  + $$cs$[$$cs$[1]  + 2] + 3)), Packet.class.getClassLoader()));
                        
                    } return new java.lang.invoke.ConstantCallSite($mh$.asType((java.lang.invoke.MethodType) $type));
                }
                catch (Exception $ex$) {
                    $$b$ = true;
                    $$e$ = $ex$;
                }
            } while ( !($$b$) );
            throw new java.lang.BootstrapMethodError();
        }
    }

  @SuppressWarnings("all")
    private static java.lang.String finish(java.lang.Object $arg$) {
        java.lang.String $endResult$;
        
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", finishType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(0, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.String) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
          if (linkage == null) {
              try {
                  linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(Packet.class, "" , bootstrapType()), null);
              }
              catch (java.lang.ReflectiveOperationException $roe$) {
                  linkage = Linkage.keep(1, null, Linkage.failure($roe$));
              }
              catch (LinkageError $ex$) {
                  linkage = Linkage.keep(1, null, $ex$);
              }
          }
          return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class<?>[] $ts$ = {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(Object.class, $ts$);
    }

    private static java.lang.invoke.MethodType finishType() {
        java.lang.Class<?>[] $ts$ = {java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, $ts$);
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendChar(java.lang.Object $arg$1, char $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendCharType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(2, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

    private static java.lang.invoke.MethodType appendCharType() {
        java.lang.Class<?>[] $ts$ = {java.lang.Object.class, char.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, $ts$);
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendExpires(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(3, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

    private static java.lang.invoke.MethodType appendObjectType() {
        java.lang.Class<?>[] $ts$ = {java.lang.Object.class, java.lang.Object.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, $ts$);
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel4(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(4, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendSize(java.lang.Object $arg$1, int $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendIntType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(5, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

    private static java.lang.invoke.MethodType appendIntType() {
        java.lang.Class<?>[] $ts$ = {java.lang.Object.class, int.class};
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, $ts$);
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel3(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(6, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendCreated(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(7, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel2(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(8, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendPayload(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(9, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendLabel(java.lang.Object $arg$1, java.lang.Object $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendObjectType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(10, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }

  @SuppressWarnings("all")
    private static java.lang.StringBuilder appendId(java.lang.Object $arg$1, int $arg$2) {
        java.lang.StringBuilder $endResult$;
        
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", appendIntType(), ""), null);
            }
            catch (LinkageError $ex$) {
                linkage = Linkage.keep(11, null, $ex$);
            }
        }
        try {
            $endResult$ = (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact($arg$1, $arg$2);
        }
        catch (java.lang.Throwable $t$) {
            throw Linkage.<RuntimeException>pass($t$);
        }
        return $endResult$;
    }
    
    
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;
        Linkage(Object $value$, LinkageError $error$) { value = $value$; error = $error$; }

      static  Linkage keep(int idx, Object value, LinkageError error) {
        cells.compareAndSet(idx, null, new Linkage(value, error));
        return cells.get(idx);
    }
    Object get() { if (error != null) throw error; return value; }

      @SuppressWarnings("all") static Object site(java.lang.invoke.MethodHandle bs, Object... $args$) {
    try {
        Object $res$ = bs.invokeWithArguments($args$);
        if (! ($res$ instanceof java.lang.invoke.CallSite))
            throw new java.lang.ClassCastException();
        if (! ( ((java.lang.invoke.CallSite) $res$).getTarget().type()).equals($args$[2]))
            throw new java.lang.invoke.WrongMethodTypeException();
        return $res$;
    }
    catch (Error $t$) { throw $t$; }
    catch (java.lang.Throwable $t$) { throw new java.lang.BootstrapMethodError($t$); }
}

  @SuppressWarnings("all") static Object constant(java.lang.invoke.MethodHandle bs, Object... $args$) {
    try {
        if (bs.type().parameterCount() < 2 || bs.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
            throw new java.lang.BootstrapMethodError();
        return java.lang.invoke.MethodHandles.identity( (java.lang.Class<?>) $args$[2]).invoke(bs.invokeWithArguments($args$));
    }
    catch (Error $t$) { throw $t$; }
    catch (java.lang.Throwable $t$) { throw new java.lang.BootstrapMethodError($t$); }
}

  @SuppressWarnings("all") static LinkageError failure(java.lang.ReflectiveOperationException $ex$) {
    if ($ex$.getCause() instanceof LinkageError)
        return (LinkageError) $ex$.getCause();
    LinkageError $le$ = new java.lang.IncompatibleClassChangeError($ex$.getMessage());
    if ($ex$ instanceof java.lang.IllegalAccessException)
        $le$ = new java.lang.IllegalAccessError($ex$.getMessage());
    if ($ex$ instanceof java.lang.NoSuchMethodException)
        $le$ = new java.lang.NoSuchMethodError($ex$.getMessage());
    if ($ex$ instanceof java.lang.NoSuchFieldException)
        $le$ = new java.lang.NoSuchFieldError($ex$.getMessage());
    $le$.initCause($ex$.getCause() == null ? $ex$ : $ex$.getCause());
    return $le$;
}

  @SuppressWarnings("all")
    static private <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable e) throws T { throw (T) e; }
    }
  
    }
