/*
 * Index entry for a JavaScript variable; every constructor passes straight to
 * AbstractTypedJSIndexEntry, and the entry only adds its category, JS_VAR, and a text form of var:
 * followed by its key.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.List;

public class VariableJSIndexEntry extends AbstractTypedJSIndexEntry
{
	public VariableJSIndexEntry(String name, String moduleName, int startingOffset, int modifiers, List<Object> proposedTypes)
	{
		super(name, moduleName, startingOffset, modifiers, proposedTypes);
	}	
	
	public VariableJSIndexEntry(String name, String moduleName, int startingOffset, int modifiers, List<Object> proposedTypes, boolean implicitDeclaration)
	{
		super(name, moduleName, startingOffset, modifiers, proposedTypes, implicitDeclaration);
	}	
	
	/*package*/ VariableJSIndexEntry(String name, String moduleName, StructureReader rdr) throws StructureReader.UnableToReadException
	{
		super(name, moduleName, rdr);
	}
	
	@Override
	public String getCategory()
	{
		return "JS_VAR";
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("var: ").append(getKey()).toString();
	}
}
