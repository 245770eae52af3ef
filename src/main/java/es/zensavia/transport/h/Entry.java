package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

public final class Entry {

	private long number;
	private int index;
	private String name;
	private String value;
	private String label;

	/**
	 * @return the label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the number
	 */
	public final long getNumber() {
		return number;
	}

	/**
	 * @param number the number to set
	 */
	public final void setNumber(long number) {
		this.number = number;
	}

	/**
	 * @return the index
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public final void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param name the name to set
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
	 * @param value the value to set
	 */
	public final void setValue(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return toText(appendChar(appendValue(appendSeparatorC(appendName(appendSeparatorB(appendIndex(appendSeparatorA(appendNumber(new StringBuilder(d$q.L("")),
				number), d$q.L("")), index),
				d$q.L("")), name),
				d$q.L("")), value), '}'));
	}

	// Decodes an encoded method reference and links it as a constant call site.
	private static Object Ej(Object lookup, Object key, Object type, Object encoded) {
		MethodHandle target;
		try {
			int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
			int[] keyWords = {0, 0, 0, 0};
			char[] keyChars;
			try {
				keyChars = (char[]) key;
			} catch (Exception castFailure) {
				keyChars = ((String) key).toCharArray();
			}
			keyWords[0] = keyChars[1] << 16 | keyChars[0];
			keyWords[1] = keyChars[3] << 16 | keyChars[2];
			keyWords[2] = keyChars[5] << 16 | keyChars[4];
			keyWords[3] = keyChars[7] << 16 | keyChars[6];
			char[] chars;
			try {
				chars = (char[]) encoded;
			} catch (Exception castFailure) {
				chars = ((String) encoded).toCharArray();
			}
			for (int i = 0, length = chars.length; i < length; i++) {
				if (i % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
					}
				}
				switch (i % 8) {
					case 0:
						chars[i] ^= (state0 >> 16);
						break;
					case 1:
						chars[i] ^= state1;
						break;
					case 2:
						chars[i] ^= (state2 >> 16);
						break;
					case 3:
						chars[i] ^= state3;
						break;
					case 4:
						chars[i] ^= (state0 >> 16);
						break;
					case 5:
						chars[i] ^= state1;
						break;
					case 6:
						chars[i] ^= (state2 >> 16);
						break;
					case 7:
						chars[i] ^= state3;
						break;
				}
			}
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle resolved;
			switch (chars[0]) {
				case 184:
					resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Entry.class.getClassLoader()));
					break;
				default:
					resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Entry.class.getClassLoader()));
					break;
			}
			target = resolved.asType((MethodType) type);
		} catch (Exception failure) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(target);
	}

	private static String toText(Object builder) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
						Linkage.site(obMH(), MethodHandles.lookup(), "", toTextType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle obMH() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Entry.class, "", msType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType msType() {
		Class<?>[] parameters = {
		(Object.class),
		(Object.class),
		(Object.class),
		(Object.class)
		};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType toTextType() {
		Class<?>[] parameters = {
		(Object.class)
		};
		return MethodType.methodType((String.class), parameters);
	}

	private static StringBuilder appendChar(Object builder, char character) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendCharType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, character);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType appendCharType() {
		Class<?>[] parameters = {
		(Object.class),
		(char.class)
		};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendValue(Object builder, Object text) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType appendObjectType() {
		Class<?>[] parameters = {
		(Object.class),
		(Object.class)
		};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendSeparatorC(Object builder, Object text) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendName(Object builder, Object text) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendSeparatorB(Object builder, Object text) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendIndex(Object builder, int number) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendIntType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType appendIntType() {
		Class<?>[] parameters = {
		(Object.class),
		(int.class)
		};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendSeparatorA(Object builder, Object text) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendObjectType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder appendNumber(Object builder, long number) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(obMH(), MethodHandles.lookup(), "", appendLongType(),
						""),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, number);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType appendLongType() {
		Class<?>[] parameters = {
		(Object.class),
		(long.class)
		};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	// Caches each lazily linked call site or handle, or the error that linking raised.
	private static final class Linkage {

		static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage>
		cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(10);

		final Object result;
		final LinkageError error;

		Linkage(Object result, LinkageError error) {
			this.result = result;
			this.error = error;
		}

		static Linkage keep(int i, Object o, LinkageError e) {
			cells.compareAndSet(i, null, new Linkage(o, e));
			return cells.get(i);
		}

		Object get() {
			if (error != null) throw error; else return result;
		}

		static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
			try {
				if (bootstrapMethod.type().parameterCount() < 2
				|| bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				else return MethodHandles.identity((Class<?>)arguments[2])
					.invoke(bootstrapMethod.invokeWithArguments(arguments));
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object site(MethodHandle bootstrapMethod, Object... arguments) {
			try {
				Object result = bootstrapMethod.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				else if (!((CallSite)result).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				else return result;
			} catch (Error t) {
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError)
				return (LinkageError) failure.getCause();
			else {
				LinkageError error = new IncompatibleClassChangeError(
				failure.getMessage());
				if (failure instanceof IllegalAccessException)
					error = new IllegalAccessError(failure.getMessage());
				if (failure instanceof NoSuchMethodException)
					error = new NoSuchMethodError(failure.getMessage());
				if (failure instanceof NoSuchFieldException)
					error = new NoSuchFieldError(failure.getMessage());
				error.initCause(failure.getCause()==null?failure:failure.getCause());
				return error;
			}
		}

		static @SuppressWarnings("unchecked") <TType extends Throwable>
		RuntimeException pass(Throwable t) throws TType { throw (TType) t; }
	}
}
