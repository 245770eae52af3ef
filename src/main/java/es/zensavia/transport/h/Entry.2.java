package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class Entry {

	private String name, value, type, label;
	private Integer code;
	private int level;

	private String id, key;
	private String note = q$m.v("");

	public Entry() {

	}

	public Entry(String name, String value, String type, Integer code) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.code = code;
	}

	@Override
	public final boolean equals(Object obj) {
		String name, value, type;
		Integer code;
		final Entry other;
		
		if (obj == null) {
            return (false);
        }
        else if (obj instanceof Entry) {
            other = (Entry) obj;
        }
        else {
            throw new IllegalArgumentException(messageOf(append(appendAgain(new StringBuilder(), classNameOf(obj.getClass())), d$q.L(""))));
        }
        if(!(sameText(this.name, (name = other.name)))) {
        	return(false);
        }
        if(!(sameValue(this.value, (value = other.value)))) {
        	return(false);
        }
        if(!(sameType(this.type, (type = other.type)))) {
        	return(false);
        }
        if(!(sameCode(this.code, (code = other.code)))) {
        	return(false);
        }
        return(true);
	}

	@Override
	public final int hashCode() {
		int hash = 7;
		hash = hash * 89 + hashText(this.name);
		hash = hash * 89 + hashValue(this.value);
		hash = hash * 89 + hashType(this.type);
		hash = hash * 89 + hashOfCode(this.code);
		return hash;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the type
	 */
	public final String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the code
	 */
	public final Integer getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public final void setCode(Integer code) {
		this.code = code;
	}

	/**
	 * @return the level
	 */
	public final int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final String getId() {
		return id;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getKey() {
		return key;
	}
	
	public final void setKey(String key) {
		this.key = key;
	}

	public final String getNote() {
		return note;
	}
	
	public final void setNote(String name) {
		this.note = name;
	}

	@Override
	public final String toString() {
		return describe(q$m.v(""), new Object[]{key,id,name,value,type,code,note});
	}
	
	// Decodes the encoded owner/name/descriptor of the target and links it as a constant call site.
	private static Object bootstrap(Object lookup, Object keyData, Object callType, Object data) {
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) keyData;
            }
            catch (Exception notChars) {
                keyChars = ((String) keyData).toCharArray();
            }
            int[] keyWords = new int[4];
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];

            char[] objs;
            try {
                objs = (char[]) data;
            }
            catch (Exception notChars) {
                objs = ((String) data).toCharArray();
            }

            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            for (int i = 0; i < objs.length; ++i) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; ++j) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[j % 4] + j);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[j % 4] + j);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[j % 4] + j);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[j % 4] + j);
                    }

                }
                switch (i % 8) {
                    case 0:
                        objs[i] = (char) (state0 >> 16 ^ objs[i]);
                        break;

                    case 1:
                        objs[i] = (char) (state1 ^ objs[i]);
                        break;

                    case 2:
                        objs[i] = (char) (state2 >> 16 ^ objs[i]);
                        break;

                    case 3:
                        objs[i] = (char) (state3 ^ objs[i]);
                        break;

                    case 4:
                        objs[i] = (char) (state0 >> 16 ^ objs[i]);
                        break;

                    case 5:
                        objs[i] = (char) (state1 ^ objs[i]);
                        break;

                    case 6:
                        objs[i] = (char) (state2 >> 16 ^ objs[i]);
                        break;

                    case 7:
                        objs[i] = (char) (state3 ^ objs[i]);
                        break;
                }
            }

            final Class clazz = Class.forName(new String(objs, 2, objs[1]));
            MethodHandle found;
            switch (objs[0]) {
                case 184:
                    found = ((MethodHandles.Lookup) (lookup)).findStatic(clazz, (new String(objs, 3 + objs[1], objs[2 + objs[1]])), MethodType.fromMethodDescriptorString((new String(objs, 3 + objs[1] + objs[2 + objs[1]], (objs.length) - (3 + objs[1] + objs[2 + objs[1]]))), Entry.class.getClassLoader()));
                    break;

                default:
                    found = ((MethodHandles.Lookup) (lookup)).findVirtual(clazz, (new String(objs, 3 + objs[1], objs[2 + objs[1]])), MethodType.fromMethodDescriptorString((new String(objs, 3 + objs[1] + objs[2 + objs[1]], (objs.length) - (3 + objs[1] + objs[2 + objs[1]]))), Entry.class.getClassLoader()));
                    break;
            }
            handle = found.asType((MethodType) (callType));
        }
        catch (Exception allInOne) {
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

	private static String messageOf(Object object) {
        Linkage mirror = Linkage.cells.get(0);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) (mirror.get())).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodHandle bootstrapHandle() {
        Linkage mirror;
        Linkage fail1;
        if ((mirror = Linkage.cells.get(1)) == null) {
            try {
                fail1 = (mirror = Linkage.keep(1, MethodHandles.lookup().findStatic(Entry.class, "", bootstrapType()), null));
            }
            catch (ReflectiveOperationException rof) {
                fail1 = (mirror = Linkage.keep(1, null, Linkage.failure(rof)));
            }
            catch (LinkageError e) {
                fail1 = (mirror = Linkage.keep(1, null, e));
            }
            mirror = fail1;
        }
        return (MethodHandle) mirror.get();
    }

	private static MethodType bootstrapType() {
        Class cls1 = Object.class;
        Class cls2 = Object.class;
        Class cls3 = Object.class;
        Class cls4 = Object.class;
        return MethodType.methodType(Object.class, cls1, new Class[]{cls2, cls3, cls4});
    }

	private static MethodType objectToString() {
        return MethodType.methodType(String.class, Object.class);
    }

	private static StringBuilder append(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(2);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(2, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) (mirror.get())).getTarget().invokeExact(object, object2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType twoObjectsToBuilder() {
        Class cls1 = Object.class;
        Class cls2 = Object.class;
        return MethodType.methodType(StringBuilder.class, cls1, new Class[]{cls2});
    }
	
	private static StringBuilder appendAgain(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(3);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(3, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) (mirror.get())).getTarget().invokeExact(object, object2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static String classNameOf(Object object) {
        Linkage mirror = Linkage.cells.get(4);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) (mirror.get())).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static boolean sameText(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(5);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(5, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (mirror.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType twoObjectsToBoolean() {
        Class cls1 = Object.class;
        Class cls2 = Object.class;
        return MethodType.methodType(boolean.class, cls1, new Class[]{cls2});
    }
	
	private static boolean sameValue(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(6);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(6, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (mirror.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static boolean sameType(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(7);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(7, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (mirror.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static boolean sameCode(Object object, Object object2) {
        Linkage mirror = Linkage.cells.get(8);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(8, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (mirror.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static int hashText(Object object) {
        Linkage mirror = Linkage.cells.get(9);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(9, null, e);
            }
        }
        try {
            return (int) (((CallSite) (mirror.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType objectToInt() {
        return MethodType.methodType(int.class, Object.class);
    }

	private static int hashValue(Object object) {
        Linkage mirror = Linkage.cells.get(10);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(10, null, e);
            }
        }
        try {
            return (int) (((CallSite) (mirror.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static int hashType(Object object) {
        Linkage mirror = Linkage.cells.get(11);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(11, null, e);
            }
        }
        try {
            return (int) (((CallSite) (mirror.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static int hashOfCode(Object object) {
        Linkage mirror = Linkage.cells.get(12);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(12, null, e);
            }
        }
        try {
            return (int) (((CallSite) (mirror.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static String describe(Object object, Object[] array) {
        Linkage mirror = Linkage.cells.get(13);
        if (mirror == null) {
            try {
                mirror = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectAndArrayToString(), ""), null);
            }
            catch (LinkageError e) {
                mirror = Linkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) (mirror.get())).getTarget().invokeExact(object, array);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType objectAndArrayToString() {
        Class cls1 = Object.class;
        Class cls2 = Object[].class;
        return MethodType.methodType(String.class, cls1, new Class[]{cls2});
    }

	// Caches each linked call site, or the error from linking it, in its own cell.
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
	    private final LinkageError error;
	    private final Object value;
	
	    private Linkage(Object object, LinkageError error) {
	        this.value = object;
	        this.error = error;
	    }
	
	    static Linkage keep(int i, Object object, LinkageError error) {
	        cells.compareAndSet(i, null, new Linkage(object, error));
	        return (cells.get(i));
	    }
	
	    Object get() {
	        if (error != null) {
	            throw error;
	        }
	
	        return value;
	    }
	
	    static Object site(
	            MethodHandle methodHandle,
	            Object... arguments) {
	        try {
	            Object object = methodHandle.invokeWithArguments(arguments);
	            if (!(object instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            if (!(((CallSite) object).getTarget().type().equals(arguments[2]))) {
	                throw new WrongMethodTypeException();
	            }
	            return object;
	        }
	        catch (Error error) {
	            throw error;
	        }
	        catch (Throwable throwable) {
	            throw new BootstrapMethodError(throwable);
	        }
	    }
	
	    static Object constant(
	            MethodHandle methodHandle,
	            Object... arguments) {
	        try {
	            if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
	                throw new BootstrapMethodError();
	            }
	            return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
	        }
	        catch (Error error) {
	            throw error;
	        }
	        catch (Throwable throwable) {
	            throw new BootstrapMethodError(throwable);
	        }
	    }
	
	    static LinkageError failure(
	            ReflectiveOperationException reflectiveOperationException) {
	        if (reflectiveOperationException.getCause() instanceof LinkageError) {
	            return (LinkageError) reflectiveOperationException.getCause();
	        }
	        LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
	        if (reflectiveOperationException instanceof IllegalAccessException) {
	            linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
	        }
	        if (reflectiveOperationException instanceof NoSuchMethodException) {
	            linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
	        }
	        if (reflectiveOperationException instanceof NoSuchFieldException) {
	            linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
	        }
	        linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
	        return linkageError;
	    }
	
	    static <T extends Throwable> RuntimeException pass(
	            Throwable throwable) throws T {
	        throw (T) throwable;
	    }
	}
}
