/*
 * Builds the '\0'-delimited text that StructureReader parses, appending each value as a string
 * followed by '\0'. Integers are written in hexadecimal, booleans as "1" or "0", arrays and
 * collections as a count then their elements, and maps as keys then values. Each writer method has
 * a matching reader method, and the reader must call them in the same order.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StructureWriter {

    private final StringBuilder result = new StringBuilder();

    public StructureWriter() {
    }

    public String getResultString() {
	return this.result.toString();
    }

    public void writeBoolean(boolean toWrite) {
	writeString(toWrite ? "1" : "0");
    }

    /**
     * Hexadecimal: 26 is written as "1a" and -5 as "-5".
     */
    public void writeInteger(int toWrite) {
	writeString(Integer.toString(toWrite, 16));
    }

    public void writeString(String toWrite) {
	this.result.append(toWrite);
	this.result.append('\0');
    }

    public void writeStringArray(String[] toWrite) {
	writeInteger(toWrite.length);
	for (String element : toWrite) {
	    writeString(element);
	}
    }

    public void writeStringCollection(Collection<String> toWrite) {
	String[] array = toWrite.toArray(new String[toWrite.size()]);
	writeStringArray(array);
    }

    public void writeStringMap(Map<String, String> toWrite) {
	int size = toWrite.size();
	String[] keys = new String[size];
	String[] values = new String[size];
	int i = 0;
	// Keys and values are filled in one pass over the entry set, so index i of both arrays belongs
	// to the same entry.
	for (Map.Entry<String, String> entry : toWrite.entrySet()) {
	    keys[i] = entry.getKey();
	    values[i] = entry.getValue();
	    i++;
	}
	writeStringArray(keys);
	writeStringArray(values);
    }

    public void writeStringToSetMap(Map<String, Set<String>> toWrite) {
	int size = toWrite.size();
	String[] keys = new String[size];
	List<Set<String>> values = new ArrayList<Set<String>>(size);
	int i = 0;
	for (Map.Entry<String, Set<String>> entry : toWrite.entrySet()) {
	    keys[i] = entry.getKey();
	    values.add(entry.getValue());
	    i++;
	}
	// All keys are written first, then one collection per key in the same order, which
	// readStringToSetMap relies on when pairing by index.
	writeStringArray(keys);
	for (Set<String> value : values) {
	    writeStringCollection(value);
	}
    }

}
