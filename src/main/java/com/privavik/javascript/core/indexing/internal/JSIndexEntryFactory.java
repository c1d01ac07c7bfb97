package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;

import org.eclipse.dltk.core.search.index.EntryResult;

public class JSIndexEntryFactory {
	public static final char DATA_STRING_DELIMITER = '\u0000';

	public static final String DATA_STRING_DELIMITER_AS_STRING = Character
			.toString(DATA_STRING_DELIMITER);

	public static IJSIndexEntry create(String moduleName, String category,
			EntryResult entryResult) {
		String fullKey = new String(entryResult.getWord());
		int dataStart = fullKey.indexOf(DATA_STRING_DELIMITER);
		if (dataStart == -1 || dataStart == fullKey.length() - 1)
			return null;
		String data = fullKey.substring(dataStart + 1);
		String key = fullKey.substring(0, dataStart);
		try {
			if ("JS_FUNCTION".equals(category))
				return new FunctionJSIndexEntry(key, moduleName,
						new StructureReader(data));
			else if ("JS_TYPE".equals(category))
				return new TypeJSIndexEntry(key, moduleName,
						new StructureReader(data));
			else if ("JS_VAR".equals(category))
				return new VariableJSIndexEntry(key, moduleName,
						new StructureReader(data));
		} catch (StructureReader.UnableToReadException e) {
		}

		return null;
	}

}
