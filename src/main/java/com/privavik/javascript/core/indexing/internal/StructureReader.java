/*
 * Parses the flat text that StructureWriter produces, where every value is a string ended by a
 * '\0' character. Integers are hexadecimal strings, booleans are "1" or "0", arrays are a count
 * followed by that many strings, and maps are a key array followed by their values. A single
 * cursor over the source advances with each read, so values must be read in exactly the order they
 * were written. The scratch buffer is also reused, so one reader serves one sequential series of
 * calls. Malformed or exhausted input surfaces as UnableToReadException.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StructureReader {

    public static class UnableToReadException extends Exception {

	private static final long serialVersionUID = -8895481818059100105L;

	public UnableToReadException() {
	    super();
	}

	public UnableToReadException(String message) {
	    super(message);
	}

	public UnableToReadException(Throwable cause) {
	    super(cause);
	}
    }

    private final char[] source;

    /**
     * Index of the next unread character; starts at 0 and only moves forward.
     */
    private int position;

    /**
     * Scratch buffer cleared at the start of every readString; callers keep only the String built
     * from it.
     */
    private final StringBuilder tempBuilder = new StringBuilder(128);

    public StructureReader(String source) {
	this.source = source.toCharArray();
    }

    public boolean readBoolean() throws UnableToReadException {
	String str = readString();
	if (str.equals("1")) {
	    return true;
	} else if (str.equals("0")) {
	    return false;
	} else {
	    throw new UnableToReadException("Wrong boolean: " + str);
	}
    }

    /**
     * Hexadecimal, matching the writer: "1a" reads as 26 and "-5" as -5, while non-hex text is
     * wrapped in UnableToReadException.
     */
    public int readInteger() throws UnableToReadException {
	String str = readString();
	try {
	    return Integer.parseInt(str, 16);
	} catch (NumberFormatException ex) {
	    throw new UnableToReadException(ex);
	}
    }

    public LinkedHashMap<String, String> readLinkedStringMap()
	    throws UnableToReadException {
	// Both arrays are read before pairing, so a count mismatch is detected only after both are
	// consumed; a duplicate key keeps the last value but its first insertion position.
	String[] keys = readStringArray();
	String[] values = readStringArray();
	if (keys.length != values.length) {
	    throw new UnableToReadException();
	}
	LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
	for (int i = 0; i < keys.length; i++) {
	    result.put(keys[i], values[i]);
	}
	return result;
    }

    public LinkedHashMap<String, Set<String>> readLinkedStringToSetMap()
	    throws UnableToReadException {
	String[] keys = readStringArray();
	// All per-key collections follow the whole key array, so they are read first and paired by
	// index afterwards; each becomes a HashSet, which drops duplicates and order.
	List<List<String>> values = new ArrayList<List<String>>();
	for (int i = 0; i < keys.length; i++) {
	    values.add(readStringCollection());
	}
	LinkedHashMap<String, Set<String>> result = new LinkedHashMap<String, Set<String>>();
	for (int i = 0; i < keys.length; i++) {
	    Set<String> value = new HashSet<String>();
	    value.addAll(values.get(i));
	    result.put(keys[i], value);
	}
	return result;
    }

    public String readString() throws UnableToReadException {
	tempBuilder.delete(0, tempBuilder.length());
	// Reading at or past the end fails, but a final string with no terminating '\0' is still
	// returned and moves the cursor to the end; a lone "\0" yields "".
	if (this.position >= this.source.length) {
	    throw new UnableToReadException();
	}
	for (int i = position; i < this.source.length; i++) {
	    char currentChar = this.source[i];
	    if (currentChar == '\0') {
		position = i + 1;
		return tempBuilder.toString();
	    }
	    tempBuilder.append(currentChar);
	}
	this.position = this.source.length;
	return tempBuilder.toString();
    }

    public String[] readStringArray() throws UnableToReadException {
	// The element count comes first; a count of 0 yields an empty array without consuming anything
	// more.
	int size = readInteger();
	String[] result = new String[size];
	for (int i = 0; i < size; i++) {
	    result[i] = readString();
	}
	return result;
    }

    public List<String> readStringCollection() throws UnableToReadException {
	String[] array = readStringArray();
	List<String> result = new ArrayList<String>(array.length);
	for (String element : array) {
	    result.add(element);
	}
	return result;
    }

    public Map<String, String> readStringMap() throws UnableToReadException {
	String[] keys = readStringArray();
	String[] values = readStringArray();
	if (keys.length != values.length) {
	    throw new UnableToReadException();
	}
	HashMap<String, String> result = new HashMap<String, String>();
	for (int i = 0; i < keys.length; i++) {
	    result.put(keys[i], values[i]);
	}
	return result;
    }

    public Map<String, Set<String>> readStringToSetMap()
	    throws UnableToReadException {
	String[] keys = readStringArray();
	List<List<String>> values = new ArrayList<List<String>>();
	for (int i = 0; i < keys.length; i++) {
	    values.add(readStringCollection());
	}
	HashMap<String, Set<String>> result = new HashMap<String, Set<String>>();
	for (int i = 0; i < keys.length; i++) {
	    Set<String> value = new HashSet<String>();
	    value.addAll(values.get(i));
	    result.put(keys[i], value);
	}
	return result;
    }
}
