package es.zensavia.transport.h;

import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class Entry {
	private long id;
	private byte[] data;
	private int count;
	private Date date;
	private String text;
	private String title;
	private String summary;

	public void setId(long id) {
		this.id = id;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String cleanText() {
		String result = new String(data, StandardCharsets.UTF_8);
		int start = indexAt(result, 0x3c);
		if (start != 0) {
			result = substringFrom(result, start);
		}
		return result;
	}

	@Override
	public String toString() {
		return stringOf(appendChar(appendSummary(appendSepBeforeSummary(appendTitle(appendSepBeforeTitle(
				appendText(appendSepBeforeText(appendDate(appendSepBeforeDate(appendCount(appendSepBeforeCount(
						appendData(appendSepBeforeData(appendId(new StringBuilder(q$m.v("")), id), q$m.v("")), data),
						q$m.v("")), count), q$m.v("")), date), q$m.v("")), text), q$m.v("")), title),
				q$m.v("")), summary), '}'));
	}

	// Decodes the method reference packed in the encoded argument and binds it as a constant call site.
	private static Object HU(Object lookup, Object name, Object type, Object encoded) {
		char[] spec = null;
		int idx = 0;
		int cp = 0;
		Object raw = null;
		MethodHandle handle = null;
		for (boolean mainOk = false; !mainOk;) {
			try {
				mainOk = true;
				int kc0 = 0;
				int kc1 = 0;
				int kc2 = 0;
				int kc3 = 0;
				int[] seed = new int[4];
				for (boolean rawOk = false;; rawOk = true) {
					if (rawOk) {
						spec = ((String) name).toCharArray();
						break;
					}
					try {
						spec = (char[]) (char[]) name;
						break;
					} catch (Exception e) {
						// not a char array, read it as a String instead
					}
				}
				seed[0] = spec[1] << 16 | spec[0];
				seed[1] = spec[3] << 16 | spec[2];
				seed[2] = spec[5] << 16 | spec[4];
				seed[3] = spec[7] << 16 | spec[6];
				for (boolean rawOk = false;; rawOk = true) {
					if (rawOk) {
						spec = ((String) encoded).toCharArray();
						break;
					}
					try {
						spec = (char[]) (char[]) encoded;
						break;
					} catch (Exception e) {
						// not a char array, read it as a String instead
					}
				}
				int n = spec.length;
				while (idx < n) {
					if (idx % 8 == 0) {
						for (int j = 0; j <= 47; j++) {
							kc1 += kc0 + (kc0 << 6 ^ kc0 >> 8) + (seed[j % 4] + j);
							kc0 += kc1 + (kc1 << 6 ^ kc1 >> 8) + (seed[j % 4] + j);
							kc3 += kc2 + (kc2 << 6 ^ kc2 >> 8) + (seed[j % 4] + j);
							kc2 += kc3 + (kc3 << 6 ^ kc3 >> 8) + (seed[j % 4] + j);
						}
					}
					switch (idx % 8) {
						case 0 :
							spec[idx] = (char) (kc0 >> 16 ^ spec[idx]);
							break;
						case 1 :
							spec[idx] = (char) (kc1 ^ spec[idx]);
							break;
						case 2 :
							spec[idx] = (char) (kc2 >> 16 ^ spec[idx]);
							break;
						case 3 :
							spec[idx] = (char) (kc3 ^ spec[idx]);
							break;
						case 4 :
							spec[idx] = (char) (kc0 >> 16 ^ spec[idx]);
							break;
						case 5 :
							spec[idx] = (char) (kc1 ^ spec[idx]);
							break;
						case 6 :
							spec[idx] = (char) (kc2 >> 16 ^ spec[idx]);
							break;
						case 7 :
							spec[idx] = (char) (kc3 ^ spec[idx]);
							break;
					}
					idx++;
				}
				Class owner = Class.forName(new String(spec, 2, spec[1]));
				switch (spec[0]) {
					case 0xb8 :
						handle = ((MethodHandles.Lookup) lookup).findStatic(owner,
								new String(spec, spec[1] + 3, spec[spec[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(spec,
												spec[1] + spec[spec[1] + 2] + 3, spec.length
														- (spec[1] + spec[spec[1] + 2] + 3)),
										Entry.class.getClassLoader()));
						break;
					default :
						handle = ((MethodHandles.Lookup) lookup).findVirtual(owner,
								new String(spec, spec[1] + 3, spec[spec[1] + 2]),
								MethodType.fromMethodDescriptorString(
										new String(spec,
												spec[1] + spec[spec[1] + 2] + 3, spec.length
														- (spec[1] + spec[spec[1] + 2] + 3)),
										Entry.class.getClassLoader()));
						break;
				}
				handle = handle.asType((MethodType) type);
			} catch (Exception e) {
				raw = e;
			}
		}
		Exception e = (Exception) raw;
		if (e != null)
			throw new BootstrapMethodError();
		return new ConstantCallSite(handle);
	}
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bsm, Object... args) {
			try {
				Object result = bsm.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite)) {
					throw new ClassCastException();
				}
				if (!((java.lang.invoke.CallSite) result).getTarget().type()
						.equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2
						|| bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2])
						.invoke(bsm.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				result = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(e.getMessage());
			}
			result.initCause(e.getCause() == null ? e : e.getCause());
			return result;
		}

		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}
	private static int indexAt(Object string, int ch) {
		Linkage result = Linkage.cells.get(0);
		if (result == null) {
			try {
				result = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								indexAtType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(0, null, e);
			}
		}
		try {
			return (int) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(string, ch);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodHandle bootstrapHandle() {
		Linkage result = Linkage.cells.get(1);
		if (result == null) {
			try {
				result = Linkage.keep(1, MethodHandles.lookup().findStatic(Entry.class, "",
						bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				result = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				result = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) result.get();
	}
	private static MethodType bootstrapType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, Object.class, Object.class,
				Object.class };
		return MethodType.methodType(Object.class, parameterTypes);
	}
	private static MethodType indexAtType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, int.class };
		return MethodType.methodType(int.class, parameterTypes);
	}
	private static String substringFrom(Object string, int beginIndex) {
		Linkage result = Linkage.cells.get(2);
		if (result == null) {
			try {
				result = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								substringFromType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(2, null, e);
			}
		}
		try {
			return (String) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(string, beginIndex);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType substringFromType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, int.class };
		return MethodType.methodType(String.class, parameterTypes);
	}
	private static String stringOf(Object builder) {
		Linkage result = Linkage.cells.get(3);
		if (result == null) {
			try {
				result = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								stringOfType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(3, null, e);
			}
		}
		try {
			return (String) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType stringOfType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(String.class, parameterTypes);
	}
	private static StringBuilder appendChar(Object builder, char c) {
		Linkage result = Linkage.cells.get(4);
		if (result == null) {
			try {
				result = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendCharType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(4, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, c);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType appendCharType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, char.class };
		return MethodType.methodType(StringBuilder.class, parameterTypes);
	}
	private static StringBuilder appendSummary(Object builder, Object value) {
		Linkage result = Linkage.cells.get(5);
		if (result == null) {
			try {
				result = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(5, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType appendObjectType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameterTypes);
	}
	private static StringBuilder appendSepBeforeSummary(Object builder, Object value) {
		Linkage result = Linkage.cells.get(6);
		if (result == null) {
			try {
				result = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(6, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendTitle(Object builder, Object value) {
		Linkage result = Linkage.cells.get(7);
		if (result == null) {
			try {
				result = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(7, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendSepBeforeTitle(Object builder, Object value) {
		Linkage result = Linkage.cells.get(8);
		if (result == null) {
			try {
				result = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(8, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendText(Object builder, Object value) {
		Linkage result = Linkage.cells.get(9);
		if (result == null) {
			try {
				result = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(9, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendSepBeforeText(Object builder, Object value) {
		Linkage result = Linkage.cells.get(10);
		if (result == null) {
			try {
				result = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(10, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendDate(Object builder, Object value) {
		Linkage result = Linkage.cells.get(11);
		if (result == null) {
			try {
				result = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(11, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendSepBeforeDate(Object builder, Object value) {
		Linkage result = Linkage.cells.get(12);
		if (result == null) {
			try {
				result = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(12, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendCount(Object builder, int value) {
		Linkage result = Linkage.cells.get(13);
		if (result == null) {
			try {
				result = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendIntType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(13, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType appendIntType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, int.class };
		return MethodType.methodType(StringBuilder.class, parameterTypes);
	}
	private static StringBuilder appendSepBeforeCount(Object builder, Object value) {
		Linkage result = Linkage.cells.get(14);
		if (result == null) {
			try {
				result = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(14, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendData(Object builder, Object value) {
		Linkage result = Linkage.cells.get(15);
		if (result == null) {
			try {
				result = Linkage.keep(15,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(15, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendSepBeforeData(Object builder, Object value) {
		Linkage result = Linkage.cells.get(16);
		if (result == null) {
			try {
				result = Linkage.keep(16,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendObjectType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(16, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static StringBuilder appendId(Object builder, long value) {
		Linkage result = Linkage.cells.get(17);
		if (result == null) {
			try {
				result = Linkage.keep(17,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
								appendLongType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(17, null, e);
			}
		}
		try {
			return (StringBuilder) (((java.lang.invoke.CallSite) result.get()).getTarget()).invokeExact(builder, value);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType appendLongType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, long.class };
		return MethodType.methodType(StringBuilder.class, parameterTypes);
	}
}
