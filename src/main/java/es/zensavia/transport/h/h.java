/*
 * A value holder for an id, class name, method name, method type and label, whose toString builds
 * its text through a chain of lazily linked call sites instead of direct StringBuilder calls. Each
 * append helper reads its own slot in the shared Linkage array of sixteen cells. On first use it
 * links that slot through the bootstrap method ii and caches the call site or the linkage error;
 * slot 1 holds the bootstrap handle itself. ii turns a keyed character sequence into a class,
 * member name and descriptor, finds a static or virtual handle, adapts it to the requested type
 * and wraps it in a constant call site.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Mutable and unsynchronized; the setters do no checks, so any field may be null, and toString
 * hands that null as is to its append site.
 */
public final class h {
	/**
	 * Written only by setId and read only by toString; there is no getter.
	 */
	private int id;
	private String className;
	private String methodName;
	private String methodType;
	private String label;

	public h() {
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getClassName() {
		return className;
	}

	public final void setClassName(String className) {
		this.className = className;
	}

	public final String getMethodName() {
		return methodName;
	}

	public final void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public final String getMethodType() {
		return methodType;
	}

	public final void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	@Override public final String toString() {
		// Nested calls run innermost first: the builder is created, then appendId runs, then each
		// label and its value, each followed by a quote char, and finally '}' before finish turns
		// the builder into the string. Each helper returns the builder that the next one receives,
		// so reordering the nesting reorders the output. The label texts come from q$m.v.
		return finish(appendEnd(appendQuoteD(appendLabel(appendLabelLabel(appendQuoteC(appendMethodType(appendMethodTypeLabel(appendQuoteB(appendMethodName(appendMethodNameLabel(appendQuoteA(appendClassName(appendClassNameLabel(appendId(new StringBuilder(q$m.v("")),
				id), q$m.v("")), className), '\''),
				q$m.v("")), methodName), '\''),
				q$m.v("")), methodType), '\''),
				q$m.v("")), label), '\''), '}'));
	}

	// Bootstrap method: decrypts the target class, name and descriptor with the key and links the call site to that method.
	private static Object ii(
			Object lookup,
			Object key,
			Object methodType,
			Object encoded) {
		// result is left null only when failed is set; the while loop runs exactly once because
		// every path breaks, giving the try a single exit.
		Object result = null;
		boolean failed = false;
		int state0;
		int state1;
		int state2;
		int state3;

		while (true) {
			try {

				// The four accumulators restart at zero on every call, so the same key and input
				// always decode to the same output.
				state0 = 0;
				state1 = 0;
				state2 = 0;
				state3 = 0;

				// key: given as char[] or as String
				char[] keyChars;
				// Only char[] or String keys work; any other type fails the String cast, and the
				// outer catch turns that into BootstrapMethodError.
				try {
					keyChars = (char[]) key;
				} catch (final ClassCastException e) {
					keyChars = ((String) key).toCharArray();
				}
				// Packs the first eight key chars into four ints, with the odd-index char in the
				// high half: chars 0x0001 and 0x0002 give keyWords[0] = 0x00020001. A key shorter
				// than eight chars throws ArrayIndexOutOfBoundsException, and any chars past the
				// eighth are ignored.
				final int[] keyWords = new int[4];
				keyWords[0] = (keyChars[1] << 16) | keyChars[0];
				keyWords[1] = (keyChars[3] << 16) | keyChars[2];
				keyWords[2] = (keyChars[5] << 16) | keyChars[4];
				keyWords[3] = (keyChars[7] << 16) | keyChars[6];

				char[] chars;
				// A char[] argument is decoded in place, because chars is the same array; a String
				// is copied by toCharArray, so the caller's value stays unchanged.
				try {
					chars = (char[]) encoded;
				} catch (final ClassCastException e) {
					chars = ((String) encoded).toCharArray();
				}

				final int length = chars.length;

				for (int i = 0; i < length; i++) {

					// Before each block of eight chars, the accumulators advance through 48 mixing
					// rounds, cycling the key words with j % 4 and adding the round index. Int
					// overflow wraps and >> keeps the sign, so each block's keystream depends on
					// all earlier rounds.
					if ((i % 8) == 0) {
						for (int j = 0; j <= 47; j++) {
							state1 = (state1 + (state0 + ((state0 << 6) ^ (state0 >> 8)) + (keyWords[j % 4] + j)));
							state0 = (state0 + (state1 + ((state1 << 6) ^ (state1 >> 8)) + (keyWords[j % 4] + j)));
							state3 = (state3 + (state2 + ((state2 << 6) ^ (state2 >> 8)) + (keyWords[j % 4] + j)));
							state2 = (state2 + (state3 + ((state3 << 6) ^ (state3 >> 8)) + (keyWords[j % 4] + j)));
						}
					}

					// Within a block the state is fixed, and each position XORs with one 16-bit
					// slice. Positions 0 and 4 use the high half of state0, 1 and 5 the low half
					// of state1, 2 and 6 the high half of state2, and 3 and 7 the low half of
					// state3. The char cast keeps only the low 16 bits. i % 8 is always 0 to 7
					// here, so default never runs.
					switch (i % 8) {
						case 1:
							chars[i] = (char) (chars[i] ^ (state1));
							break;
						case 5:
							chars[i] = (char) (chars[i] ^ (state1));
							break;
						case 7:
							chars[i] = (char) (chars[i] ^ state3);
							break;
						case 3:
							chars[i] = (char) (chars[i] ^ state3);
							break;
						case 6:
							chars[i] = (char) ((chars[i]) ^ (state2 >> 16));
							break;
						case 2:
							chars[i] = (char) ((chars[i]) ^ (state2 >> 16));
							break;
						case 0:
							chars[i] = (char) ((chars[i]) ^ (state0 >> 16));
							break;
						case 4:
							chars[i] = (char) (chars[i] ^ (state0 >> 16));
							break;

						default:
							break;
					}
				}

				// layout: kind, class name length, class name, method name length, method name, descriptor
				final Class<?> owner = Class.forName(new String(chars, 2, chars[1]));

				MethodHandle handle;
				// A kind value of 184 selects findStatic and any other value selects findVirtual.
				// The name length sits at chars[1] + 2 and the name follows it, and the descriptor
				// takes the rest. For a class name of length 5, the name length is at index 7 and
				// the name starts at 8; a 3-char name puts the descriptor at 11. The descriptor is
				// resolved with h's class loader.
				switch (chars[0]) {

					case 184:

						handle = ((MethodHandles.Lookup) lookup).findStatic(
								owner,
								new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(
										chars, chars[1] + chars[chars[1] + 2] + 3,
										chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
										h.class.getClassLoader()));
						break;

					default:
						handle = ((MethodHandles.Lookup) lookup).findVirtual(
								owner,
								new String(chars, chars[1] + 3, chars[chars[1] + 2]),
								MethodType.fromMethodDescriptorString(new String(
										chars, chars[1] + chars[chars[1] + 2] + 3,
										chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
										h.class.getClassLoader()));
						break;
				}

				// Adapts the found handle to the call-site type the caller asked for, for example
				// (Object, char)StringBuilder. If no conversion exists, it throws
				// WrongMethodTypeException, which the catch below handles.
				final MethodHandle typed = handle.asType((MethodType) (methodType));

				result = new ConstantCallSite(typed);
				break;
			} catch (final Exception e) {
				failed = true;
				break;
			}
		}
		// The BootstrapMethodError carries no cause, so the underlying exception is not visible to
		// callers.
		if (failed)
			throw new BootstrapMethodError();
		return (result);
	}

	/**
	 * Slot 0, typed (Object)String. invokeExact needs the call's static types to match exactly: an
	 * Object argument and a String cast on the result. Changing either makes the invocation throw
	 * WrongMethodTypeException.
	 */
	private static String finish(Object builder) {
		// When the cell is empty this thread links it. Racing threads may each link, but keep
		// stores only the first entry and all of them use that one. A LinkageError is stored too,
		// so later calls rethrow it instead of retrying.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						toStringType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
	
		try {
			// Anything the target throws, checked or not, is rethrown unchanged through pass.
			return ((String) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 1 caches a handle to a static method of h with bootstrapType's shape. A reflective
	 * failure is converted by failure into a LinkageError and cached like any other error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
						h.class,
						"",
						bootstrapType()),
					null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
	
		return (MethodHandle) linked.get();
	}

	/**
	 * Four Object parameters returning Object, the same shape as ii's signature.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] parameters =
			{Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType toStringType() {
		final Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Slot 2, typed (Object, char)StringBuilder; toString calls it last with '}'.
	 */
	private static StringBuilder appendEnd(Object builder, char value) {

		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendCharType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()

					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType appendCharType() {
		final Class<?>[] parameters = {Object.class, char.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 3, char type; in toString it follows the label value with a quote.
	 */
	private static StringBuilder appendQuoteD(Object builder, char value) {

		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendCharType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 4, typed (Object, Object)StringBuilder; it appends the label value.
	 */
	private static StringBuilder appendLabel(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType appendObjectType() {
		final Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Slot 5, Object type; it appends the label text that comes before the label value.
	 */
	private static StringBuilder appendLabelLabel(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 6, char type; it closes the method type value with a quote.
	 */
	private static StringBuilder appendQuoteC(Object builder, char value) {

		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendCharType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 7, Object type; it appends the methodType field.
	 */
	private static StringBuilder appendMethodType(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 8, Object type; it appends the text before methodType.
	 */
	private static StringBuilder appendMethodTypeLabel(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 9, char type; it closes the method name value with a quote.
	 */
	private static StringBuilder appendQuoteB(Object builder, char value) {

		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendCharType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 10, Object type; it appends the methodName field.
	 */
	private static StringBuilder appendMethodName(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 11, Object type; it appends the text before methodName.
	 */
	private static StringBuilder appendMethodNameLabel(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 12, char type; it closes the class name value with a quote.
	 */
	private static StringBuilder appendQuoteA(Object builder, char value) {

		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendCharType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 13, Object type; it appends the className field.
	 */
	private static StringBuilder appendClassName(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 14, Object type; it appends the text before className.
	 */
	private static StringBuilder appendClassNameLabel(Object builder, Object value) {

		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendObjectType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}

		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()

					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	/**
	 * Slot 15, typed (Object, int)StringBuilder, so the id reaches the site as a primitive without
	 * boxing; it is the first append toString performs.
	 */
	private static StringBuilder appendId(Object builder, int value) {

		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(
						bootstrapHandle(),
						MethodHandles.lookup(),
						"",
						appendIntType(),
						""),
					null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) linked.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType appendIntType() {
		final Class<?>[] parameters = {Object.class, int.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	// Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
	private static final class Linkage {

		/**
		 * Indexed by slot number 0 to 15; any slot outside that range throws
		 * IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage> cells;

		static {
			cells = new AtomicReferenceArray<Linkage>(16);
		}

		/**
		 * A success entry holds the linked object with a null error; a failure entry holds a null
		 * value and the error.
		 */
		final Object value;

		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value; this.error = error;
		}

		/**
		 * compareAndSet installs an entry only into an empty cell and returns whatever the cell
		 * holds afterwards. A thread that loses the race gets the winner's entry, and a stored
		 * failure is never replaced by a later success.
		 */
		static Linkage keep(int site, Object value, LinkageError error) {
			cells.compareAndSet(site, null, new Linkage(value, error));
			return cells.get(site);
		}

		/**
		 * Rethrows the same LinkageError instance on every use of a failed slot.
		 */
		Object get() {
			if (error != null) throw error;
			return value;
		}

		/**
		 * Calls the bootstrap with (lookup, name, type, extra) and accepts the result only if it
		 * is a CallSite whose target type equals args[2]. Errors pass through unchanged. Anything
		 * else, including the ClassCastException and WrongMethodTypeException thrown here, is
		 * wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				final Object made = bootstrap.invokeWithArguments(args);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 ||
					bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();

				return MethodHandles.identity((Class<?>) args[2]).
					invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned directly. Otherwise the exception is
		 * mapped by type: IllegalAccessException to IllegalAccessError, NoSuchMethodException to
		 * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
		 * IncompatibleClassChangeError. For example, a NoSuchMethodException without a cause
		 * becomes a NoSuchMethodError whose cause is that exception.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {

			if (thrown.getCause() instanceof LinkageError)
				return ((LinkageError) thrown.getCause());

			LinkageError error;

			error = new IncompatibleClassChangeError(thrown.getMessage());

			if (thrown instanceof IllegalAccessException) {
				error = new IllegalAccessError(thrown.getMessage());
			}

			if (thrown instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(thrown.getMessage());
			}

			if (thrown instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(thrown.getMessage());
			}

			error.initCause(thrown.getCause() == null ?
				thrown :
				thrown.getCause());

			return error;
		}

		/**
		 * Because T is erased, the cast does nothing and t is thrown as is, checked or not,
		 * without wrapping. The RuntimeException return type lets callers write throw pass(...) so
		 * the compiler sees that the path ends.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
