/*
 * Resolves the possible return types of calls to the functions named by the entry keys. For each
 * key it collects JS_FUNCTION entries from the project index and from the optional local index. It
 * then gathers the types stored on those entries plus the additional types. Strings are kept as
 * they are, nested references are resolved recursively, and the result is returned as a set of
 * strings.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.IndexSearcher;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FunctionReturnReferenceVariableType extends IndexEntryReferenceVariableType {

	public FunctionReturnReferenceVariableType(Collection<String> entryKeys) {
		super(entryKeys);
	}

	public FunctionReturnReferenceVariableType(StructureReader reader) throws StructureReader.UnableToReadException {
		super(reader);
	}

	public int getType() {
		return ReferenceFactory.SINGLE_CALL_RETURN_TYPE;
	}

	public Set<String> resolve(String projectName, String currentModuleName, ILocalIndex localIndex, ReferenceResolvingContext resolvingContext) {
		// A missing context starts a new one stamped with the current time.
		if (resolvingContext == null)
			resolvingContext = new ReferenceResolvingContext(System.currentTimeMillis());

		// Once the recursion depth reaches MAX_DEPTH this returns an empty set, which bounds the
		// nested resolves made below.
		if (resolvingContext.getRecursionDepth() >= ReferenceResolvingContext.MAX_DEPTH)
			return Collections.emptySet();

		Set<IJSIndexEntry> entries = new HashSet<IJSIndexEntry>();

		for (String entryKey : getEntryKeys()) {
			// The project is addressed by the path "/" plus its name.
			List<IJSIndexEntry> globalFunctionEntries = IndexSearcher.find("/" + projectName, "JS_FUNCTION", entryKey, currentModuleName, true);
			Set<IJSIndexEntry> localFunctionEntries = Collections.emptySet();
			if (localIndex != null)
				localFunctionEntries = localIndex.findEntries("JS_FUNCTION", entryKey);

			for (IJSIndexEntry entry : globalFunctionEntries) {
				// Global hits must match the key exactly, as local ones do.
				if (entry.getKey().equals(entryKey))
					entries.add(entry);
			}
			entries.addAll(localFunctionEntries);
		}

		// Types keep their first-seen order and each appears only once.
		Set<Object> types = new LinkedHashSet<Object>();

		// take all function types
		for (IJSIndexEntry entry : entries) {
			if (entry instanceof FunctionJSIndexEntry) {
				FunctionJSIndexEntry functionEntry = (FunctionJSIndexEntry) entry;

				List<Object> currentTypes = functionEntry.getTypes();
				if (currentTypes != null && currentTypes.size() != 0) {
					types.addAll(currentTypes);
				}
			}
		}
		types.addAll(getAdditionalTypes());

		Set<String> result = new LinkedHashSet<String>();
		for (Object currentType : types) {
			if (currentType instanceof String) {
				result.add((String) currentType);
			} else if (currentType instanceof IReferenceVariableType) {
				// Each nested resolve gets resolvingContext.increase(). Types that are neither
				// strings nor references are dropped, and so are null results.
				Set<String> currentResolvedTypes = ((IReferenceVariableType) currentType).resolve(projectName, currentModuleName, localIndex, resolvingContext.increase());
				if (currentResolvedTypes != null)
					result.addAll(currentResolvedTypes);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return "Func return value: " + getEntryKeys() + ";" + getAdditionalTypes();
	}

}
