/*
 * Holds a record of numbers, strings, a date and a byte payload, and carries out its equality,
 * hashing, text form and payload trimming through lazily linked method handles instead of direct
 * calls. Each private helper reads its slot in the nested Linkage cache. On first use it links a
 * call site by invoking the bootstrap handle from obMH, then invokes that site's target exactly.
 * The three static methods with four Object parameters turn a key and an encoded char sequence
 * into an owner class, a method name and a descriptor, resolve these through the given lookup and
 * wrap the result in a constant call site. Linked sites and linking errors are shared by all
 * instances and threads.
 */
package es.zensavia.transport.h;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public final class Entry {

	private long number;
	private int index;
	private String name;
	private String value;
	private String label;
	private String type;
	/**
	 * The code is boxed, so it can be null, and it is one of the four fields that equals and
	 * hashCode use.
	 */
	private Integer code;
	private int level;

	/**
	 * id and key are separate strings; the long overload of setId writes numericId, not id.
	 */
	private String id, key;
	private String note = q$m.v("");
	/**
	 * Only setId(long) fills this field; getId still returns the String id.
	 */
	private long numericId;
	/**
	 * Raw payload read by cleanText; the field holds the reference, so the array passed to setData
	 * is the same object that getData returns.
	 */
	private byte[] data;
	private int count;
	private Date date;
	private String text;
	private String title;
	private String summary;

	public Entry() {

	}

	/**
	 * Sets only the four fields that take part in equals and hashCode; every other field keeps its
	 * default of zero or null, or its initial note.
	 */
	public Entry(String name, String value, String type, Integer code) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.code = code;
	}

	/**
	 * Two entries are equal only when the four linked comparisons on name, value, type and code
	 * all return true; number, index, label, level and the remaining fields are ignored. The
	 * checks run in that order and stop at the first false, so a later comparison site is not
	 * linked until an earlier check has passed at least once.
	 */
	@Override
	public final boolean equals(Object obj) {
		final Entry other;
		
		// The explicit null test returns false before the instanceof check, which would also
		// reject null.
		if (obj == null) {
            return false;
        }
        else if (obj instanceof Entry) {
            other = (Entry) obj;
        }
        else {
            return false;
        }
        if (!sameText(this.name, other.name)) {
        	return false;
        }
        if (!sameValue(this.value, other.value)) {
        	return false;
        }
        if (!sameType(this.type, other.type)) {
        	return false;
        }
        if (!sameCode(this.code, other.code)) {
        	return false;
        }
        return true;
	}

	/**
	 * Combines the four linked hash results, starting from 7 and multiplying by 89 in the same
	 * field order that equals compares, so the two methods must change together. With every field
	 * hash 0 the result is 7·89^4 = 439195687. A name hash of 1 with the others 0 adds 89^3 =
	 * 704969, giving 439900656. Larger inputs wrap silently in int arithmetic.
	 */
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
	
	public final void setNote(String note) {
		this.note = note;
	}

	/**
	 * This overload stores into numericId, so it does not change what getId returns.
	 */
	public void setId(long id) {
		this.numericId = id;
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

	/**
	 * Decodes data as UTF-8, asks the slot 22 site for the position of code point 0x3c, and when
	 * that position is not 0 replaces the text with the slot 23 substring starting there. data
	 * must be set first: new String with a null array throws NullPointerException before any site
	 * is used.
	 */
	public String cleanText() {
		String result = new String(data, StandardCharsets.UTF_8);
		int start = indexAt(result, 0x3c);
		// Position 0 means there is nothing to drop, so the text is returned whole. Any other
		// value is passed to substringFrom unchanged, so what happens when the search finds
		// nothing is up to that site.
		if (start != 0) {
			result = substringFrom(result, start);
		}
		return result;
	}

	/**
	 * The nested calls run innermost first: a new builder, then number, a separator, index, a
	 * separator, name, a separator, value and a closing '}'. The slot 0 site then turns the
	 * builder into the returned string. Each step appends to whatever builder the previous site
	 * returned.
	 */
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
			// All four 32-bit state words start at zero on every call and are only advanced as
			// decoding goes on, so the keystream at a position depends on every block before it.
			int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
			int[] keyWords = {0, 0, 0, 0};
			char[] keyChars;
			// A char[] argument is used directly and is therefore decoded in place; anything else
			// is cast to String and copied by toCharArray. If the argument is neither, the second
			// cast throws and the outer handler reports a BootstrapMethodError.
			try {
				keyChars = (char[]) key;
			} catch (Exception castFailure) {
				keyChars = ((String) key).toCharArray();
			}
			// Packs the first eight key chars into four ints, with the odd-indexed char in the
			// high half: key chars 0x0001 and 0x0002 give keyWords[0] = 0x00020001. A key shorter
			// than eight chars throws ArrayIndexOutOfBoundsException, which also ends as a
			// BootstrapMethodError.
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
				// At the start of each block of eight chars the state gets 48 more mixing rounds,
				// which cycle through the four key words with the round number added.
				if (i % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyWords[round % 4] + round);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyWords[round % 4] + round);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyWords[round % 4] + round);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyWords[round % 4] + round);
					}
				}
				// Block positions 0 and 4 take the high 16 bits of state0, positions 1 and 5 the
				// low bits of state1, positions 2 and 6 the high bits of state2, and positions 3
				// and 7 the low bits of state3; the compound ^= narrows the int back to a char.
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
			// Decoded layout: chars[0] selects the lookup kind. chars[1] is the owner name length
			// L, with the name at 2..L+1. chars[L+2] is the method name length M, with the name
			// starting at L+3. The rest, from L+M+3, is the method descriptor. For L = 5 and M = 3
			// the owner spans 2..6, the name length sits at 7, the name spans 8..10 and the
			// descriptor starts at 11.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle resolved;
			// The value 184 selects a static lookup; any other value resolves a virtual method,
			// whose handle takes the receiver as its first parameter.
			switch (chars[0]) {
				case 184:
					resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Entry.class.getClassLoader()));
					break;
				default:
					resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Entry.class.getClassLoader()));
					break;
			}
			// asType adapts the resolved handle to the type the call site requested and throws if
			// the two cannot be converted; the ConstantCallSite then fixes that target
			// permanently.
			target = resolved.asType((MethodType) type);
		} catch (Exception failure) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(target);
	}

	/**
	 * Every helper of this form follows one pattern: read its slot; if the slot is empty, link a
	 * call site by calling the obMH bootstrap handle with a fresh lookup of this class, a name,
	 * the helper's method type and an encoded argument; then store the site or the LinkageError
	 * with keep for reuse. This method uses slot 0.
	 */
	private static String toText(Object builder) {
		Linkage linked = Linkage.cells.get(0);
		// If two threads both find the slot empty, both link, but keep stores only the first
		// result and both threads go on with the stored one.
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
						Linkage.site(obMH(), MethodHandles.lookup(), "", toTextType(),
						""),
						null);
			} catch (LinkageError error) {
				// A linking failure is cached as well, so every later call rethrows the same error
				// without trying again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// The Object-typed argument and the cast to String give invokeExact the exact
			// (Object)String shape that toTextType describes and Linkage.site has checked;
			// changing either would raise WrongMethodTypeException.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			// pass rethrows the throwable unchanged, checked or not, so exceptions from the target
			// reach the caller as they are.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Looks up, once, a static method of Entry with four Object parameters returning Object, by
	 * the name literal shown, and caches the handle in slot 1; every linking helper uses this
	 * handle as its bootstrap method.
	 */
	private static MethodHandle obMH() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Entry.class, "", msType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are first turned into the matching LinkageError, so get()
				// can later rethrow them unchecked.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * This is the (Object, Object, Object, Object)Object signature shared by Ej, bootstrap and HU.
	 */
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

	/**
	 * Slot 2; the char stays primitive so the call matches appendCharType exactly; toString uses
	 * it for the closing brace.
	 */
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

	/**
	 * Slot 3, used by toString for value. Slots 4, 5, 6 and 8 share the (Object,
	 * Object)StringBuilder shape from appendObjectType, but each slot links and caches its own
	 * site.
	 */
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

	/**
	 * Slot 4; in toString it appends the text between name and value.
	 */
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

	/**
	 * Slot 5; toString uses it to append name.
	 */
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

	/**
	 * Slot 6; in toString it appends the text between index and name.
	 */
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

	/**
	 * Slot 7; the int stays primitive so invokeExact matches appendIntType; toString uses it for
	 * index.
	 */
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

	/**
	 * Slot 8; in toString it appends the text between number and index.
	 */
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

	/**
	 * Slot 9; the long stays primitive to match appendLongType; toString applies it first, right
	 * after creating the builder.
	 */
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

	// Decodes the encoded owner/name/descriptor of the target and links it as a constant call site.
	private static Object bootstrap(Object lookup, Object keyData, Object callType, Object data) {
        MethodHandle handle;
        try {
            char[] keyChars;
            // Same argument handling as in Ej: a char[] is decoded in place, and anything else is
            // read as a String copy.
            try {
                keyChars = (char[]) keyData;
            }
            catch (Exception notChars) {
                keyChars = ((String) keyData).toCharArray();
            }
            int[] keyWords = new int[4];
            // Same key packing as in Ej; a key of fewer than eight chars ends as a
            // BootstrapMethodError.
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

            // The state starts at zero and carries across blocks; it is never reset.
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            for (int i = 0; i < objs.length; ++i) {
                // Each block of eight gets 48 fresh rounds over the four key words.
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
                        // The explicit char cast keeps the low 16 bits. With the >>16 applied to
                        // state0 and state2, this is the same per-position pattern as in Ej, so
                        // both methods decode the same input to the same output.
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

            // Same layout as in Ej: owner length at index 1, method name length at index L+2, and
            // the descriptor after the name.
            final Class clazz = Class.forName(new String(objs, 2, objs[1]));
            MethodHandle found;
            // 184 selects findStatic; any other value selects findVirtual.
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

	/**
	 * Slot 10, with the (Object)String shape.
	 */
	private static String messageOf(Object object) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToString(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) (linked.get())).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType objectToString() {
        return MethodType.methodType(String.class, Object.class);
    }

	/**
	 * Slot 11, with the (Object, Object)StringBuilder shape.
	 */
	private static StringBuilder append(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) (linked.get())).getTarget().invokeExact(object, object2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType twoObjectsToBuilder() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }
	
	/**
	 * Same shape as append but a separate slot, 12, so it links and caches its own site.
	 */
	private static StringBuilder appendAgain(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) (linked.get())).getTarget().invokeExact(object, object2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 13, with the same (Object)String shape as messageOf, linked separately.
	 */
	private static String classNameOf(Object object) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToString(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) (linked.get())).getTarget().invokeExact(object);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 14; equals calls it first, on name. The (boolean) cast sets the primitive return type
	 * that invokeExact must match.
	 */
	private static boolean sameText(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (linked.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType twoObjectsToBoolean() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }
	
	/**
	 * Slot 15; equals uses it for value.
	 */
	private static boolean sameValue(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (linked.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 16; equals uses it for type.
	 */
	private static boolean sameType(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (linked.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 17; the Integer code is passed as an Object, so a null code reaches the site as null.
	 */
	private static boolean sameCode(Object object, Object object2) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(obMH(), MethodHandles.lookup(), "", twoObjectsToBoolean(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (boolean) (((CallSite) (linked.get())).getTarget().invokeExact(object, object2));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 18, with the (Object)int shape; hashCode uses it for name.
	 */
	private static int hashText(Object object) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (int) (((CallSite) (linked.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	private static MethodType objectToInt() {
        return MethodType.methodType(int.class, Object.class);
    }

	/**
	 * Slot 19; hashCode uses it for value.
	 */
	private static int hashValue(Object object) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (int) (((CallSite) (linked.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 20; hashCode uses it for type.
	 */
	private static int hashType(Object object) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (int) (((CallSite) (linked.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 21; hashCode uses it for the boxed code, which may be null.
	 */
	private static int hashOfCode(Object object) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(obMH(), MethodHandles.lookup(), "", objectToInt(), ""), null);
            }
            catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (int) (((CallSite) (linked.get())).getTarget().invokeExact(object));
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

	// Decodes the method reference packed in the encoded argument and binds it as a constant call site.
	private static Object HU(Object lookup, Object name, Object type, Object encoded) {
		// These are declared outside the loop so the catch can record a failure in raw and the
		// handle stays available after the loop.
		char[] spec = null;
		int idx = 0;
		int cp = 0;
		Object raw = null;
		MethodHandle handle = null;
		// mainOk is set to true at the top of the body, so the body runs exactly once whether it
		// throws or not; a failure is recorded, never retried.
		for (boolean mainOk = false; !mainOk;) {
			try {
				mainOk = true;
				int kc0 = 0;
				int kc1 = 0;
				int kc2 = 0;
				int kc3 = 0;
				int[] seed = new int[4];
				// The first pass tries the char[] cast and breaks on success. If the cast throws,
				// the loop update makes rawOk true and the second pass reads the argument as a
				// String. A failure there escapes to the outer catch.
				for (boolean rawOk = false;; rawOk = true) {
					if (rawOk) {
						spec = ((String) name).toCharArray();
						break;
					}
					try {
						spec = (char[]) name;
						break;
					} catch (Exception e) {
						// not a char array, read it as a String instead
					}
				}
				// Here the name argument is the key; spec is then reused to hold the encoded data.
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
						spec = (char[]) encoded;
						break;
					} catch (Exception e) {
						// not a char array, read it as a String instead
					}
				}
				// idx runs over the whole encoded array, with the same 48-round refresh every
				// eight positions and the same XOR pattern as Ej and bootstrap.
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
				// Same layout: owner length at index 1, method name length after the owner, and
				// the descriptor as the remainder.
				Class owner = Class.forName(new String(spec, 2, spec[1]));
				switch (spec[0]) {
					// 0xb8, which is 184, selects the static lookup, as in the other two methods.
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
				// The exception is only stored here; the check after the loop turns it into the
				// error.
				raw = e;
			}
		}
		// A stored exception becomes a bare BootstrapMethodError; otherwise the adapted handle is
		// wrapped in a constant call site.
		Exception e = (Exception) raw;
		if (e != null)
			throw new BootstrapMethodError();
		return new ConstantCallSite(handle);
	}

	/**
	 * Slot 22, with the (Object, int)int shape; cleanText passes the decoded text and 0x3c.
	 */
	private static int indexAt(Object string, int ch) {
		Linkage result = Linkage.cells.get(22);
		if (result == null) {
			try {
				result = Linkage.keep(22,
						Linkage.site(obMH(), MethodHandles.lookup(), "",
								indexAtType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(22, null, e);
			}
		}
		try {
			return (int) (((CallSite) result.get()).getTarget()).invokeExact(string, ch);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType indexAtType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, int.class };
		return MethodType.methodType(int.class, parameterTypes);
	}
	/**
	 * Slot 23, with the (Object, int)String shape; cleanText calls it only when the slot 22 result
	 * is not 0.
	 */
	private static String substringFrom(Object string, int beginIndex) {
		Linkage result = Linkage.cells.get(23);
		if (result == null) {
			try {
				result = Linkage.keep(23,
						Linkage.site(obMH(), MethodHandles.lookup(), "",
								substringFromType(), ""),
						null);
			} catch (LinkageError e) {
				result = Linkage.keep(23, null, e);
			}
		}
		try {
			return (String) (((CallSite) result.get()).getTarget()).invokeExact(string, beginIndex);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}
	private static MethodType substringFromType() {
		Class<?>[] parameterTypes = new Class<?>[] { Object.class, int.class };
		return MethodType.methodType(String.class, parameterTypes);
	}

	// Caches each lazily linked call site or handle, or the error that linking raised.
	private static final class Linkage {

		/**
		 * Twenty-four slots, indices 0 to 23, one for each helper or handle in Entry. A new helper
		 * needs an unused index and a larger array, because a shared index would return the other
		 * helper's site.
		 */
		static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage>
		cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(24);

		/**
		 * Callers in Entry pass either a result with a null error or a null result with an error.
		 */
		final Object result;
		final LinkageError error;

		Linkage(Object result, LinkageError error) {
			this.result = result;
			this.error = error;
		}

		/**
		 * compareAndSet succeeds only on an empty slot, so the first stored value wins and later
		 * callers get that value back instead of their own; a cached error therefore lasts as long
		 * as the class.
		 */
		static Linkage keep(int i, Object o, LinkageError e) {
			cells.compareAndSet(i, null, new Linkage(o, e));
			return cells.get(i);
		}

		/**
		 * Rethrows the cached error on every call, so a failed slot never returns a result.
		 */
		Object get() {
			if (error != null) throw error; else return result;
		}

		/**
		 * Requires the bootstrap handle to take at least two parameters with a Lookup first,
		 * invokes it with all arguments, and passes the result through an identity handle for the
		 * class in arguments[2], which converts the value to that type or rejects it.
		 */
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

		/**
		 * Invokes the bootstrap handle with the lookup, name, type and encoded argument. It
		 * accepts the result only if it is a CallSite whose target type equals arguments[2], the
		 * method type the helper will later use with invokeExact.
		 */
		static Object site(MethodHandle bootstrapMethod, Object... arguments) {
			try {
				Object result = bootstrapMethod.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) throw new ClassCastException();
				else if (!((CallSite)result).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				else return result;
			} catch (Error t) {
				// Errors, such as the BootstrapMethodError from the decoding methods, pass through
				// unchanged; every other throwable is wrapped.
				throw t;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise IllegalAccessException becomes
		 * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
		 * NoSuchFieldException becomes NoSuchFieldError, and any other exception becomes
		 * IncompatibleClassChangeError, each keeping the message.
		 */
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
				// The cause is set to the original cause when there is one, and to the exception
				// itself otherwise, so the underlying reason stays in the chain.
				error.initCause(failure.getCause()==null?failure:failure.getCause());
				return error;
			}
		}

		/**
		 * The cast to the type variable is erased, so any throwable is rethrown as it is without a
		 * throws clause. The RuntimeException return type only lets callers write throw pass(t);
		 * the method never returns normally.
		 */
		static @SuppressWarnings("unchecked") <TType extends Throwable>
		RuntimeException pass(Throwable t) throws TType { throw (TType) t; }
	}
}
