/*
 * An index entry of category "JS_TYPE" that passes its superclasses to AbstractTypedJSIndexEntry
 * and reads them back through getTypes. StructureUtils.getDirectSupertypes reads that list to walk
 * type hierarchies. The package-private constructor restores an entry from a StructureReader.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.List;

public class TypeJSIndexEntry extends AbstractTypedJSIndexEntry {

    public TypeJSIndexEntry(String key, String module, int startingOffset,
	    int modifiers, List<Object> superClasses) {
	super(key, module, startingOffset, modifiers, superClasses);
    }

    TypeJSIndexEntry(String key, String module, StructureReader reader)
	    throws StructureReader.UnableToReadException {
	super(key, module, reader);
    }

    @Override
    public String getCategory() {
	return "JS_TYPE";
    }

    public List<Object> getSuperclasses() {
	return getTypes();
    }

}
