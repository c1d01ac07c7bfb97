/*
 * Builds in-memory indexes of built-in JavaScript definitions from three sources: .js files
 * directly under /builtins/ in the JavaScript plugin bundle, files contributed through the
 * builtInLocation extension point, and one separate index per library known to the library
 * manager. getIndex builds everything lazily on its first call, under the class lock.
 * getLibraryIndex only reads the map filled during that build. Each file is parsed and passed to
 * JSModuleIndexer, whose requestor keeps entry objects and drops raw category/key pairs.
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.org.mozilla.javascript.CompilerEnvirons;
import com.privavik.org.mozilla.javascript.Parser;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.dltk.javascript.core.JavaScriptPlugin;
import org.eclipse.dltk.javascript.internal.buildpath.Library;
import org.eclipse.dltk.javascript.internal.buildpath.LibraryManager;
import org.eclipse.dltk.javascript.internal.core.codeassist.NullReporter;
import org.osgi.framework.Bundle;

/**
 * Holds information about built-in JS modules.
 * 
 */
public class Builtins {
	public static final String MODULES_PREFIX = "\\_BUILTINS"; //$NON-NLS-1$
	/**
	 * Shared index for bundle and contributed built-ins. It stays null until getIndex first runs,
	 * and indexContributedFile writes straight into this field.
	 */
	private static ILocalIndex index;
	/**
	 * Filled only by indexLibraries during createIndex, so lookups before getIndex has run find
	 * nothing.
	 */
	private static Map<Library, ILocalIndex> libraryMap = new HashMap<Library, ILocalIndex>();

	/**
	 * Always produces backslashes, whatever the platform. For example "/builtins/a.js" becomes
	 * "\builtins\a.js", giving the module name "\_BUILTINS\builtins\a.js".
	 */
	private static String convertSlashes(String toConvert) {
		return toConvert.replace('/', '\\');
	}

	private static void createIndex() {
		// Must be assigned before the extension loop below, because contributed files are added
		// through this static field rather than a parameter.
		index = new LocalIndex();
		Bundle bundle = JavaScriptPlugin.getDefault().getBundle();
		// Only direct children ending in .js are indexed here. Subfolders are not walked, unlike
		// indexFolder.
		Enumeration<String> paths = bundle.getEntryPaths("/builtins/"); //$NON-NLS-1$
		while (paths.hasMoreElements()) {
			String path = paths.nextElement();
			if (path.endsWith(".js")) { //$NON-NLS-1$
				indexFile("/" + path, JSModuleIndexer.JS_FILE_TYPE, bundle, index); //$NON-NLS-1$
			}
		}
		IConfigurationElement[] configurationElementsFor = Platform
				.getExtensionRegistry().getConfigurationElementsFor(
						"com.privavik.javascript.core.epl.builtInLocation");
		for (IConfigurationElement e : configurationElementsFor) {
			String name = e.getContributor().getName();
			Bundle contributorBundle = Platform.getBundle(name);
			String relPath = e.getAttribute("relativePath");
			Enumeration entryPaths = contributorBundle.getEntryPaths(relPath);
			String isScriptDoc = e.getAttribute("isScriptDoc");
			int fileType = JSModuleIndexer.JS_FILE_TYPE;
			// Only "true" (any case) selects ScriptDoc. A missing attribute parses as false and
			// stays JS.
			if (Boolean.parseBoolean(isScriptDoc)) {
				fileType = JSModuleIndexer.SDOC_FILE_TYPE;
			}
			while (entryPaths.hasMoreElements()) {
				String path = (String) entryPaths.nextElement();
				// A file that fails to open is skipped, and the remaining contributed files are
				// still indexed.
				try {
					indexContributedFile("/" + path, fileType,
							contributorBundle.getResource(path));
				} catch (IOException ioException) {
					// ignore
				}
			}
			
		}

		// Libraries go into their own indexes, not into the shared one.
		indexLibraries();
	}

	private static void indexLibraries() {
		Collection<Library> libraries = LibraryManager.getManager()
				.getLibraries();
		for (Library library : libraries) {
			IPath path = library.getFilePath();
			ILocalIndex localIndex = new LocalIndex();
			Bundle bundle = Platform.getBundle(library.getBundleName());
			if (bundle != null) {
				Enumeration paths = bundle.getEntryPaths(path.toPortableString());
				// With no child entries the library path is treated as a single file using the
				// library's own type. Otherwise its folder is walked, and types come from file
				// extensions.
				if (paths == null) {
					indexFile(path.toPortableString(), library.getType(), bundle, localIndex);
				} else {
					indexFolder(path.toPortableString(), bundle, localIndex);
				}
			}
			// Stored even when the bundle is missing, so such a library maps to an empty index
			// rather than null.
			libraryMap.put(library, localIndex);
		}
	}

	private static void indexFolder(String path, Bundle bundle, ILocalIndex localIndex) {
		Enumeration paths = bundle.getEntryPaths(path); 
		if (paths != null) {
			while (paths.hasMoreElements()) {
				String subPath = (String) paths.nextElement();
				if (subPath.endsWith(".sdoc") || subPath.endsWith(".js")) {
					indexFile("/" + subPath, subPath.endsWith(".sdoc") ? JSModuleIndexer.SDOC_FILE_TYPE
							: JSModuleIndexer.JS_FILE_TYPE, bundle, localIndex);
				} else {
					// Any entry that isn't .js or .sdoc is treated as a folder. Plain files list
					// no children and are dropped by the null check.
					indexFolder(subPath, bundle, localIndex);
				}
			}
		}
	}

	public static synchronized ILocalIndex getLibraryIndex(Library library) {
		return libraryMap.get(library);
	}

	public static synchronized ILocalIndex getIndex() {
		if (index == null)
			createIndex();
		return index;
	}

	private static void indexFile(String fileName, int type, Bundle bundle,
			final ILocalIndex localIndex) {
		// A missing resource, a read failure or null content silently leaves the index unchanged.
		URL resource = bundle.getResource(fileName);
		if (resource == null)
			return;
		String fileContent;
		try {
			fileContent = readContent(resource.openStream());
		} catch (IOException e) {
			return;
		}
		if (fileContent == null)
			return;
		Parser p = new Parser(new CompilerEnvirons(), new NullReporter());
		ScriptOrFnNode parse = p
				.parse(fileContent, fileName, 0);
		// Conversion happens after parsing, so the parser sees the original path while the module
		// name uses backslashes.
		fileName = convertSlashes(fileName);
		JSModuleIndexer moduleIndexer = new JSModuleIndexer(
				MODULES_PREFIX + fileName, new SourceElementRequestorStub(),
				new IIndexingRequestor2() {

					// Raw category/key pairs are ignored. Only entry objects reach the local
					// index.
					public void addIndexEntry(char[] category, char[] key) {
					}

					public void addIndexEntry(IJSIndexEntry entry) {
						localIndex.addEntry(entry);

					}

				}, fileContent,
				parse, Integer.MAX_VALUE, type);
		moduleIndexer.index();
	}
	
	/**
	 * Unlike indexFile, an IOException from opening the stream propagates to the caller's catch.
	 */
	private static void indexContributedFile(String fileName, int type, URL url) throws IOException {
		String fileContent = readContent(url.openStream());
		if (fileContent == null)
			return;
		Parser p = new Parser(new CompilerEnvirons(), new NullReporter());
		ScriptOrFnNode parse = p
				.parse(fileContent, fileName, 0);
		fileName = convertSlashes(fileName);
		JSModuleIndexer moduleIndexer = new JSModuleIndexer(
				MODULES_PREFIX + fileName, new SourceElementRequestorStub(),
				new IIndexingRequestor2() {

					public void addIndexEntry(char[] category, char[] key) {
					}

					public void addIndexEntry(IJSIndexEntry entry) {
						index.addEntry(entry);

					}

				}, fileContent,
				parse, Integer.MAX_VALUE, type);
		moduleIndexer.index();
	}

	/**
	 * Reads 2048-character chunks with the platform default charset. It returns null for a null
	 * stream or a read error, and closes the reader in every case.
	 */
	static String readContent(InputStream inputStream) {
		if (inputStream == null)
			return null;
		StringWriter writer = new StringWriter();
		char[] buf = new char[2048];
		Reader reader = new BufferedReader(new InputStreamReader(inputStream));
		int read = 0;
		try {
			read = reader.read(buf);
			while (read != -1) {
				writer.write(buf, 0, read);
				read = reader.read(buf);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return writer.toString();
	}
}
