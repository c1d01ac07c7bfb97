/*
 * Resolves the possible type names of a dotted access chain such as "a.b.c". It starts from a set
 * of known types plus whatever the index gives for the chain's first name. The public constructor
 * takes the chain and initial types, while the reader constructor restores them through
 * deserialize, which must read fields in the same order serializeData writes them: chain string,
 * initial types, then additional types. resolve walks the chain once per call, delegating index
 * lookups to JavaScriptCompletionEngine and passing resolvingContext.increase() to each nested
 * lookup.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.dltk.javascript.internal.core.codeassist.completion.JavaScriptCompletionEngine;

public class SequenceReferenceVariableType implements IReferenceVariableType {

    public static final String CALL_SIGN = "#";

    public static final String SEPARATOR = ".";

    private final Set<Object> additionalTypes = new LinkedHashSet<Object>();

    /**
     * Insertion-ordered copy of the constructor's types; entries are either already resolved
     * type-name Strings or IReferenceVariableType values that resolve expands further.
     */
    private final Set<Object> initialTypes = new LinkedHashSet<Object>();

    private String callString;

    public SequenceReferenceVariableType(Set<Object> initialTypes,
	    String callString) {
	this.initialTypes.addAll(initialTypes);
	this.callString = callString;
    }

    SequenceReferenceVariableType(StructureReader reader)
	    throws StructureReader.UnableToReadException {
	deserialize(reader);
    }

    protected void deserialize(StructureReader reader)
	    throws StructureReader.UnableToReadException {
	callString = reader.readString();
	initialTypes.addAll(ReferenceFactory.deserializeTypesCollection(reader));
	additionalTypes.addAll(ReferenceFactory.deserializeTypesCollection(reader));
    }

    public int getType() {
	return ReferenceFactory.CALL_SEQUENCE_TYPE;
    }

    public Set<String> resolve(String projectName, String currentModuleName,
	    ILocalIndex localIndex, ReferenceResolvingContext resolvingContext) {

	// A null context starts a fresh one stamped with the current time, so the 500 ms budget below
	// counts from this call.
	if (resolvingContext == null) {
	    resolvingContext = new ReferenceResolvingContext(System
		    .currentTimeMillis());
	}
	// Both guards return an empty set rather than partial results once the depth limit is reached
	// or more than 500 ms have passed since the context's start time.
	if (resolvingContext.getRecursionDepth() >= ReferenceResolvingContext.MAX_DEPTH) {
	    return Collections.emptySet();
	}
	if (System.currentTimeMillis() - resolvingContext.getStartTime() > 500L) {
	    return Collections.emptySet();
	}
	// split takes a regex, so the dot is escaped; "a.b.c" gives ["a","b","c"], and "this.x" gives
	// ["this","x"].
	String[] parts = callString.split("\\" + SEPARATOR);

	// The first element type will be analyzed
	Set<Object> startTypes = new HashSet<Object>();
	startTypes.addAll(this.initialTypes);

	String firstPart = parts[0];
	// For "this" the start set stays as initialTypes alone; any other head name is looked up
	// exactly, and its possible types join the start set.
	if (!"this".equals(firstPart)) {
	    Set<IJSIndexEntry> firstPartEntries = JavaScriptCompletionEngine
		    .getExactEntries(firstPart, localIndex, projectName,
			    currentModuleName, null, true);
	    Set<String> firstEntryTypes = JavaScriptCompletionEngine
		    .getPossibleEntryTypes(firstPartEntries, projectName,
			    localIndex, currentModuleName, resolvingContext
				    .increase());
	    if (firstEntryTypes != null && firstEntryTypes.size() != 0) {
		startTypes.addAll(firstEntryTypes);
	    }
	}
	// The remaining names, e.g. ["b","c"] for "a.b.c", are the steps resolveSequence follows from
	// the start types.
	List<String> partsList = new ArrayList<String>();
	for (int i = 1; i < parts.length; i++) {
	    partsList.add(parts[i]);
	}
	Set<String> resolvedInitialTypes = new HashSet<String>();
	// String types pass through, reference types are resolved recursively and contribute only
	// non-empty results, and objects of any other kind are dropped.
	for (Object type : startTypes) {
	    if (type instanceof String) {
		// Already resolved type
		resolvedInitialTypes.add((String) type);
	    } else if (type instanceof IReferenceVariableType) {
		Set<String> res = ((IReferenceVariableType) type).resolve(
			projectName, currentModuleName, localIndex,
			resolvingContext.increase());
		if ((res != null) && (res.size() != 0)) {
		    resolvedInitialTypes.addAll(res);
		}
	    }
	}
	Collection<IJSIndexEntry> entries = JavaScriptCompletionEngine
		.resolveSequence(resolvedInitialTypes, partsList, localIndex,
			projectName, currentModuleName, true, resolvingContext
				.increase());
	// No matching entries for the chain means no types.
	if ((entries == null) || (entries.size() == 0)) {
	    return Collections.emptySet();
	}
	return JavaScriptCompletionEngine.getPossibleEntryTypes(
		entries, projectName, localIndex, currentModuleName,
		resolvingContext.increase());
    }

    public void serializeData(StructureWriter writer) {
	writer.writeString(callString);
	ReferenceFactory.serializeTypesCollection(initialTypes, writer);
	ReferenceFactory.serializeTypesCollection(additionalTypes, writer);
    }
}
