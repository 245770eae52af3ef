/*
 * Holds an int, three strings and an h reference behind overloaded accessors, and builds its
 * toString result through a chain of helpers that each pass a StringBuilder along. Each helper
 * links its call site on first use. It fetches a static method of g that has the four-Object
 * bootstrap signature, cached in slot 1, and runs it through Linkage.site. It then stores either
 * the site or the LinkageError in its own slot of Linkage.cells. The bootstrap method rebuilds a
 * class name, method name and descriptor by XORing encoded characters with a keystream derived
 * from an eight-character key, then looks the method up as static or virtual. Later calls reuse
 * the stored call site or rethrow the stored error.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class g
{
	/**
	 * Set only through a(int); every constructor leaves it 0.
	 */
	private int number;

	private String first;

	private String second;

	private String third;

	/**
	 * Set by the two constructors that take an h and by a(h), and read back through d().
	 */
	private h holder;

	public g()
    {
    }

	public g(String first, String second)
    {
		this.first = first;
		this.second = second;
	}

	public g(String first, h holder)
    {
		this.first = first;
		this.holder = holder;
	}

	public g(String first, String third, h holder)
    {
		this.first = first;
		this.third = third;
		this.holder = holder;
	}

	/**
	 * The only writer of number; no getter exists, so the value surfaces only through toString.
	 */
	public final void a(int number)
    {
		this.number = number;
	}

	public final String a()
    {
		return first;
	}

	public final void a(String first)
    {
		this.first = first;
	}

	public final String b()
    {
		return second;
	}

	public final void b(String second)
    {
		this.second = second;
	}

	public final String c()
    {
		return third;
	}

	public final void c(String third)
    {
		this.third = third;
	}

	public final h d()
    {
		return holder;
	}

	public final void a(h holder)
    {
		this.holder = holder;
	}

    @Override
	public final String toString()
    {
		// Calls run innermost first: appendNumber gets a new StringBuilder and number, and each
		// outer helper gets the builder returned by the one inside it. The helpers are handed, in
		// order: number, a d$q.L value, first, a quote, a d$q.L value, second, a quote, a d$q.L
		// value, third, a quote, a d$q.L value, holder and '}'. finish then turns the builder into
		// the returned String.
		return finish(
				appendEnd(
						appendHolder(
								appendHolderLabel(
										appendQuoteD(
												appendThird(
														appendThirdLabel(
																appendQuoteC(
																		appendSecond(
																				appendSecondLabel(
																						appendQuoteB(
																								appendFirst(
																										appendFirstLabel(
																												appendNumber(new StringBuilder(d$q.L("")),
																														number),
																												d$q.L("")),
																										first),
																								'\''),
																						d$q.L("")),
																				second),
																		'\''),
																d$q.L("")),
														third),
												'\''),
										d$q.L("")),
								holder),
						'}'));
	}

	// Decodes the target class, method name and descriptor from the encoded data and links a constant call site.
	private static Object bootstrap(Object lookup,
			Object keySource,
			Object type,
			Object encoded)
	{
		MethodHandle target;

		try
		{
			char[] keyChars;

			try
			{
				// A char array key is used directly; a String key falls back to toCharArray.
				keyChars = (char[]) keySource;
			} catch (ClassCastException notChars)
			{
				keyChars = ((String) keySource).toCharArray();
			}

			// Pairs of key characters are packed high char over low char, e.g. chars 0x0001 and
			// 0x0002 at positions 0 and 1 give key[0] = 0x00020001; a key shorter than eight chars
			// throws and ends as BootstrapMethodError.
			int[] key = new int[4];

			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];

			char[] data;

			try
			{
				// A char[] argument is decoded in place, so the caller's array is overwritten; the
				// String path works on the fresh array that toCharArray returns.
				data = (char[]) encoded;
			} catch (ClassCastException notChars)
			{
				data = ((String) encoded).toCharArray();
			}

			// The states start at zero, so the keystream depends only on the key; since XOR undoes
			// itself, running the same key over the output restores the input.
			int stateA = 0;

			int stateB = 0;

			int stateC = 0;

			int stateD = 0;

			for (int index = 0; index < data.length; index++)
			{
				// the keystream words are advanced once per block of eight characters
				if (index % 8 == 0)
				{
					// 48 rounds, each adding key[round % 4] plus the round index while mixing
					// stateA with stateB and stateC with stateD.
					for (int round = 0; round <= 47; round++)
					{
						stateB += stateA + (stateA << 6 ^ stateA >> 8) + (key[round % 4] + round);
						stateA += stateB + (stateB << 6 ^ stateB >> 8) + (key[round % 4] + round);
						stateD += stateC + (stateC << 6 ^ stateC >> 8) + (key[round % 4] + round);
						stateC += stateD + (stateD << 6 ^ stateD >> 8) + (key[round % 4] + round);
					}
				}

				// Within each block, positions 0 and 4 take the high half of stateA, 1 and 5 the
				// low half of stateB, 2 and 6 the high half of stateC, and 3 and 7 the low half of
				// stateD; default never runs because index % 8 is always 0 to 7.
				switch (index % 8)
                {
				case 0:
					data[index] ^= ((char) (stateA >> 16));
					break;
				case 1:
					data[index] ^= ((char) stateB);
					break;
				case 2:
					data[index] ^= ((char) (stateC >> 16));
					break;
				case 3:
					data[index] ^= ((char) stateD);
					break;
				case 4:
					data[index] ^= ((char) (stateA >> 16));
					break;
				case 5:
					data[index] ^= ((char) stateB);
					break;
				case 6:
					data[index] ^= ((char) (stateC >> 16));
					break;
				case 7:
					data[index] ^= ((char) stateD);
					break;

				default:
					break;
				}
			}

			// layout: kind, class name length, class name, method name length, method name, descriptor
			Class<?> clazz = Class.forName(new String(data, 2, data[1]));
			// Example: with data[1] = 5 the class name occupies indexes 2 to 6, the method name
			// length sits at index 7 and the name starts at index 8.
			int nameStart = data[1] + 3;
			int nameLength = data[data[1] + 2];
			int descriptorStart = nameStart + nameLength;
			String name = new String(data, nameStart, nameLength);
			// The descriptor runs to the end of data, and classes named in it are resolved with
			// g's class loader.
			MethodType methodType = MethodType.fromMethodDescriptorString(
					new String(data, descriptorStart, data.length - descriptorStart),
					g.class.getClassLoader());

			// Only a kind value of 184 selects findStatic; any other value takes the virtual path,
			// whose handle has the receiver as its first parameter.
			MethodHandle which = data[0] == 184
					? ((MethodHandles.Lookup) lookup).findStatic(clazz, name, methodType)
					: ((MethodHandles.Lookup) lookup).findVirtual(clazz, name, methodType);

			// asType adapts the found handle to the call site type, such as (Object,
			// char)StringBuilder for the char helpers; a mismatch throws and becomes
			// BootstrapMethodError.
			target = which.asType((MethodType) type);
		} catch (Exception failure)
		{
			// Every failure, from a bad cast to a failed lookup, becomes a BootstrapMethodError
			// with no cause attached.
			throw new BootstrapMethodError();
		}

		// A ConstantCallSite never changes its target, so the site cached in Linkage.cells stays
		// valid for the life of the class.
		return new ConstantCallSite(target);
	}

	private static String finish(Object p0)
    {
		// Slot 0 caches this helper's call site; null means it has not been linked yet.
		Linkage linked = Linkage.cells.get(0);

		if (linked == null)
		{
			try
			{
				// Linkage.site checks that the site's target type equals toStringType exactly,
				// which the invokeExact call below depends on.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						toStringType(), ""),
						null);
			} catch (LinkageError error)
			{
				// The error is cached as well, so every later call rethrows it instead of trying
				// to link again.
				linked = Linkage.keep(0, null, error);
			}
		}

		try
		{
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable)
		{
			// pass rethrows the throwable unchanged, so the target's checked or unchecked
			// exceptions reach the caller as they are.
			throw Linkage.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle()
    {
		// Slot 1 holds the handle that every other helper uses to build its call site.
		Linkage linked = Linkage.cells.get(1);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(g.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error)
			{
				// Reflective lookup failures are mapped to a matching LinkageError by failure
				// before caching.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error)
			{
				linked = Linkage.keep(1, null, error);
			}
		}

		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType()
	{
		Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };

		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType toStringType()
	{
		Class<?>[] parameters = { Object.class };

		return MethodType.methodType(String.class, parameters);
	}

	private static StringBuilder appendEnd(Object p0, char p1)
    {
		// Same lazy link-and-cache steps as finish, here on slot 2 with type (Object,
		// char)StringBuilder.
		Linkage linked = Linkage.cells.get(2);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendCharType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(2, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType appendCharType()
	{
		Class<?>[] parameters = { Object.class, char.class };

		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendHolder(Object p0, Object p1)
    {
		// Slot 3, type (Object, Object)StringBuilder; the holder argument is passed as a plain
		// Object.
		Linkage linked = Linkage.cells.get(3);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(3, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType appendObjectType()
	{
		Class<?>[] parameters = { Object.class, Object.class };

		return MethodType.methodType(StringBuilder.class, parameters);
	}

	private static StringBuilder appendHolderLabel(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(4);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(4, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendQuoteD(Object p0, char p1)
    {
		// Slot 5 uses the char form, like slots 2, 8 and 11.
		Linkage linked = Linkage.cells.get(5);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendCharType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(5, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendThird(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(6);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(6, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendThirdLabel(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(7);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(7, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendQuoteC(Object p0, char p1)
    {
		Linkage linked = Linkage.cells.get(8);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendCharType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(8, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendSecond(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(9);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(9, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendSecondLabel(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(10);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(10, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendQuoteB(Object p0, char p1)
    {
		Linkage linked = Linkage.cells.get(11);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendCharType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(11, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendFirst(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(12);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(12, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendFirstLabel(Object p0, Object p1)
    {
		Linkage linked = Linkage.cells.get(13);

		if (linked == null)
		{
			try
			{
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendObjectType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(13, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static StringBuilder appendNumber(Object p0, int p1)
    {
		Linkage linked = Linkage.cells.get(14);

		if (linked == null)
		{
			try
			{
				// Slot 14 is the only one using the (Object, int)StringBuilder type, so number
				// goes in unboxed.
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
						appendIntType(), ""),
						null);
			} catch (LinkageError error)
			{
				linked = Linkage.keep(14, null, error);
			}
		}

		try
		{
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable)
		{
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType appendIntType()
	{
		Class<?>[] parameters = { Object.class, int.class };

		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Caches one outcome per slot: either the linked value or the LinkageError that linking
	 * raised.
	 */
	private static final class Linkage
    {
		/**
		 * Fifteen slots: 0 for finish, 1 for the bootstrap handle, and 2 to 14 for the append
		 * helpers.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);

		final Object value;

		final LinkageError error;

		Linkage(Object value, LinkageError error)
        {
			this.value = value;

			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error)
        {
			// compareAndSet lets only the first result stored in a slot win when two threads link
			// it at once; returning the slot's current content makes both threads use that winner.
			cells.compareAndSet(cell, null, new Linkage(value, error));

			return cells.get(cell);
		}

		Object get()
        {
			// A stored error is rethrown on every get, so a failed link is never retried.
			if (error != null)
			{
				throw error;
			} else
			{
				return value;
			}
		}

		static Object site(MethodHandle bootstrap, Object... arguments)
        {
			try
			{
				// The arguments are lookup, name, type and data, so arguments[2] is the requested
				// MethodType compared with the target's type.
				Object site = bootstrap.invokeWithArguments(arguments);

				if (site instanceof CallSite)
				{
					if (((CallSite) site).getTarget().type().equals(arguments[2]))
					{
						return site;
					}

					throw (new WrongMethodTypeException());
				}

				throw (new ClassCastException());
			} catch (Error error)
			{
				// Errors pass through unchanged, while any other throwable, including the
				// type-mismatch and non-CallSite cases, is wrapped in BootstrapMethodError.
				throw error;
			} catch (Throwable throwable)
			{
				throw (new BootstrapMethodError(throwable));
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments)
        {
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
				{
					throw (new BootstrapMethodError());
				}

				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error)
			{
				throw error;
			} catch (Throwable throwable)
			{
				throw (new BootstrapMethodError(throwable));
			}
		}

		static LinkageError failure(ReflectiveOperationException exception)
        {
			// A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
			// IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
			// to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
			if (exception.getCause() instanceof LinkageError)
			{
				return (LinkageError) exception.getCause();
			}

			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());

			if (exception instanceof IllegalAccessException)
			{
				error = new IllegalAccessError(exception.getMessage());
			}

			if (exception instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(exception.getMessage());
			}

			if (exception instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(exception.getMessage());
			}

			// The new error's cause is the exception's own cause when it has one, else the
			// exception itself.
			error.initCause((exception.getCause() == null ? exception : exception.getCause()));

			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T
        {
			// The cast to T is erased, so any Throwable is thrown without a checked declaration;
			// the RuntimeException return type only lets callers write throw Linkage.pass(...).
			throw (T) throwable;
		}
	}
}
