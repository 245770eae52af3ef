package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class h {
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
		return site0(site1(site2(site3(site4(site5(site6(site7(site8(site9(site10(site11(site12(site13(site14(new StringBuilder(q$m.v("")),
				id), q$m.v("")), className), '\''),
				q$m.v("")), methodName), '\''),
				q$m.v("")), methodType), '\''),
				q$m.v("")), label), '\''), '}'));
	}

	// Bootstrap method: decrypts the target class, name and descriptor with the key and links the call site to that method.
	private static Object ii(
			Object lookup,
			Object aString,
			Object methodType,
			Object hex) {
		Object presult = null;
		boolean pError = false;
		int hex0;
		int hex1;
		int hex2;
		int hex3;

		while (!false) {
			try {

				hex0 = 0;
				hex1 = 0;
				hex2 = 0;
				hex3 = 0;

				// key: given as char[] or as String
				char[] longHex;
				try {
					longHex = (char[]) aString;
				} catch (final ClassCastException e) {
					longHex = ((String) aString).toCharArray();
				}
				final int[] hexaValues = new int[4];
				hexaValues[0] = (longHex[1] << 16) | longHex[0];
				hexaValues[1] = (longHex[3] << 16) | longHex[2];
				hexaValues[2] = (longHex[5] << 16) | longHex[4];
				hexaValues[3] = (longHex[7] << 16) | longHex[6];

				char[] bytes;
				try {
					bytes = (char[]) hex;
				} catch (final ClassCastException e) {
					bytes = ((String) hex).toCharArray();
				}

				final int mbLength = bytes.length;

				for (int i = 0; i < mbLength; i++) {

					if ((i % 8) == 0) {
						for (int j = 0; j <= 47; j++) {
							hex1 = (hex1 + (hex0 + ((hex0 << 6) ^ (hex0 >> 8)) + (hexaValues[j % 4] + j)));
							hex0 = (hex0 + (hex1 + ((hex1 << 6) ^ (hex1 >> 8)) + (hexaValues[j % 4] + j)));
							hex3 = (hex3 + (hex2 + ((hex2 << 6) ^ (hex2 >> 8)) + (hexaValues[j % 4] + j)));
							hex2 = (hex2 + (hex3 + ((hex3 << 6) ^ (hex3 >> 8)) + (hexaValues[j % 4] + j)));
						}
					}

					switch (i % 8) {
						case 1:
							bytes[i] = (char) (bytes[i] ^ (hex1));
							break;
						case 5:
							bytes[i] = (char) (bytes[i] ^ (hex1));
							break;
						case 7:
							bytes[i] = (char) (bytes[i] ^ hex3);
							break;
						case 3:
							bytes[i] = (char) (bytes[i] ^ hex3);
							break;
						case 6:
							bytes[i] = (char) ((bytes[i]) ^ (hex2 >> 16));
							break;
						case 2:
							bytes[i] = (char) ((bytes[i]) ^ (hex2 >> 16));
							break;
						case 0:
							bytes[i] = (char) ((bytes[i]) ^ (hex0 >> 16));
							break;
						case 4:
							bytes[i] = (char) (bytes[i] ^ (hex0 >> 16));
							break;

						default:
							break;
					}
				}

				// layout: kind, class name length, class name, method name length, method name, descriptor
				final Class<?> clas = Class.forName(new String(bytes, (int) (2), (int) (bytes[1])));

				MethodHandle handle;
				switch (bytes[0]) {

					case 184:

						handle = ((MethodHandles.Lookup) lookup).findStatic(
								clas,
								new String(bytes, (int) (bytes[1] + 3), (int) (bytes[(bytes[1] + 2)])),
								MethodType.fromMethodDescriptorString(new String(
										bytes, (bytes[1] + (bytes[(bytes[1] + 2)]) + 3),
										(int) (bytes.length - (bytes[1] + (bytes[(bytes[1] + 2)]) + 3))),
										h.class.getClassLoader()));
						break;

					default:
						handle = ((MethodHandles.Lookup) lookup).findVirtual(
								clas,
								new String(bytes, (int) (bytes[1] + 3), (int) (bytes[(bytes[1] + 2)])),
								MethodType.fromMethodDescriptorString(new String(
										bytes, (bytes[1] + (bytes[(bytes[1] + 2)]) + 3),
										(int) (bytes.length - (bytes[1] + (bytes[(bytes[1] + 2)]) + 3))),
										h.class.getClassLoader()));
						break;
				}

				final MethodHandle handleFinal = handle.asType((MethodType) (methodType));

				presult = new ConstantCallSite(handleFinal);
				break;
			} catch (final Exception e) {
				pError = true;
				break;
			}
		}
		if (pError)
			throw new BootstrapMethodError();
		return (presult);
	}

	private static String site0(Object builder) {
		Linkage luci = Linkage.cells.get(0);
		if (luci == null) {
			try {
				luci = Linkage.keep(0, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type1(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(0, null, error);
			}
		}
	
		try {
			return ((String) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodHandle handle0() {
		Linkage luci = Linkage.cells.get(1);
		if (luci == null) {
			try {
				luci = Linkage.keep(1, MethodHandles.lookup().findStatic(
						h.class,
						"",
						type0()),
					null);
			} catch (ReflectiveOperationException error) {
				luci = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				luci = Linkage.keep(1, null, error);
			}
		}
	
		return (MethodHandle) luci.get();
	}

	private static MethodType type0() {
		final Class<?>[] parameters =
			{Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType type1() {
		final Class<?>[] parameters = {Object.class};
		return MethodType.methodType(String.class, parameters);
	}

	private static StringBuilder site1(Object builder, char value) {

		Linkage luci = Linkage.cells.get(2);
		if (luci == null) {
			try {
				luci = Linkage.keep(2, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type2(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(2, null, error);
			}
		}

		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()

					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType type2() {
		final Class<?>[] parameters = {Object.class, char.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder site2(Object builder, char value) {

		Linkage luci = Linkage.cells.get(3);
		if (luci == null) {
			try {
				luci = Linkage.keep(3, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type2(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(3, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site3(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(4);
		if (luci == null) {
			try {
				luci = Linkage.keep(4, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(4, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType type3() {
		final Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder site4(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(5);
		if (luci == null) {
			try {
				luci = Linkage.keep(5, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(5, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site5(Object builder, char value) {

		Linkage luci = Linkage.cells.get(6);
		if (luci == null) {
			try {
				luci = Linkage.keep(6, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type2(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(6, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site6(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(7);
		if (luci == null) {
			try {
				luci = Linkage.keep(7, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(7, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site7(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(8);
		if (luci == null) {
			try {
				luci = Linkage.keep(8, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(8, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site8(Object builder, char value) {

		Linkage luci = Linkage.cells.get(9);
		if (luci == null) {
			try {
				luci = Linkage.keep(9, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type2(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(9, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site9(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(10);
		if (luci == null) {
			try {
				luci = Linkage.keep(10, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(10, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site10(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(11);
		if (luci == null) {
			try {
				luci = Linkage.keep(11, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(11, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site11(Object builder, char value) {

		Linkage luci = Linkage.cells.get(12);
		if (luci == null) {
			try {
				luci = Linkage.keep(12, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type2(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(12, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site12(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(13);
		if (luci == null) {
			try {
				luci = Linkage.keep(13, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(13, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site13(Object builder, Object value) {

		Linkage luci = Linkage.cells.get(14);
		if (luci == null) {
			try {
				luci = Linkage.keep(14, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type3(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(14, null, error);
			}
		}

		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()

					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static StringBuilder site14(Object builder, int value) {

		Linkage luci = Linkage.cells.get(15);
		if (luci == null) {
			try {
				luci = Linkage.keep(15, Linkage.site(
						handle0(),
						MethodHandles.lookup(),
						"",
						type4(),
						""),
					null);
			} catch (LinkageError error) {
				luci = Linkage.keep(15, null, error);
			}
		}
	
		try {
			return ((StringBuilder) ((CallSite) luci.get()).getTarget()
	
					.invokeExact(builder, value));
		} catch (Throwable thrown) { throw Linkage.pass(thrown); }
	}

	private static MethodType type4() {
		final Class<?>[] parameters = {Object.class, int.class};
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	// Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
	private static final class Linkage {

		static final AtomicReferenceArray<Linkage> cells;

		static {
			cells = new AtomicReferenceArray<Linkage>(16);
		}

		final Object value;

		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value; this.error = error;
		}

		static Linkage keep(int site, Object value, LinkageError error) {
			cells.compareAndSet(site, null, new Linkage(value, error));
			return cells.get(site);
		}

		Object get() {
			if (error != null) throw error;
			return value;
		}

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

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			throw (T) t;
		}
	}
}
