/*
 * Keeps a name-keyed table of libraries contributed through the
 * com.privavik.javascript.core.epl.library extension point. The constructor reads the registry
 * once and turns each library element into a Library, mapping its type attribute to a
 * JSModuleIndexer file type. The getters return views of the live map rather than copies.
 */
package org.eclipse.dltk.javascript.internal.buildpath;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

import com.privavik.javascript.core.indexing.internal.JSModuleIndexer;

public class LibraryManager {
	
	private static final String EXTENSION_POINT_NAME = "com.privavik.javascript.core.epl.library";
	private static final String LIBRARY_ELEMENT_NAME = "library";
	private static final String LIBRARY_NAME_ATTRIBUTE_NAME = "name";
	private static final String LIBRARY_PATH_ATTRIBUTE_NAME = "path";
	private static final String LIBRARY_TYPE_ATTRIBUTE_NAME = "type";
	private static final String LIBRARY_TYPE_ATTRIBUTE_SDOC = "sdoc";
	private static final String LIBRARY_TYPE_ATTRIBUTE_JS = "js";
		
	/**
	 * Created when the class is initialized, so the registry is read the first time LibraryManager
	 * is used; the public constructor still lets other code build instances that read it again.
	 */
	private static final LibraryManager instance = new LibraryManager();
	
	public static final LibraryManager getManager() {
		return instance;
	}
		
	private Map<String, Library> libraries = new HashMap<String, Library>();
	
	public LibraryManager() {
		loadFromRegistry();
	}
	
	public Collection<Library> getLibraries() {
		return libraries.values();
	}
	
	public Set<String> getLibraryNames() {
		return libraries.keySet();
	}
	
	public Library getLibraryByName(String name) {
		return libraries.get(name);
	}

	private void loadFromRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] extensions = registry.getConfigurationElementsFor(EXTENSION_POINT_NAME);
		for (IConfigurationElement registryExtension : extensions) {
			if (LIBRARY_ELEMENT_NAME.equals(registryExtension.getName())) {
				String name = registryExtension.getAttribute(LIBRARY_NAME_ATTRIBUTE_NAME);
				String path = registryExtension.getAttribute(LIBRARY_PATH_ATTRIBUTE_NAME);
				String typeName = registryExtension.getAttribute(LIBRARY_TYPE_ATTRIBUTE_NAME);
				int type = typeNameToType(typeName);
				String bundleName = registryExtension.getContributor().getName();
				// Elements whose type is missing or unknown are skipped; a later element with the
				// same name replaces the earlier one, because put overwrites the key.
				if (type!=-1)
					libraries.put(name, new Library(name, new Path(path), type, bundleName));
			}
		}
	}
	
	private static int typeNameToType(String typeName) {
		if (typeName==null) {
			return -1;
		}
		if (LIBRARY_TYPE_ATTRIBUTE_SDOC.equals(typeName))
			return JSModuleIndexer.SDOC_FILE_TYPE;
		else if (LIBRARY_TYPE_ATTRIBUTE_JS.equals(typeName))
			return JSModuleIndexer.JS_FILE_TYPE;
		else
			return -1;
	}
}
