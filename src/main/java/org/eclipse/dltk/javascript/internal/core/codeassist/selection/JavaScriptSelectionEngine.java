/*
 * Resolves the identifier at the cursor by reusing completion. select reads the identifier,
 * collects the proposals of a JavaScriptCompletionEngine, and keeps the index entries with exactly
 * that name. It resolves the first entry's module to a workspace resource or an external file,
 * then builds a fake element there. An empty identifier, a failed completion, no match or an
 * unresolvable path each give an empty array.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist.selection;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.FunctionJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.TypeJSIndexEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.codeassist.IAssistParser;
import org.eclipse.dltk.codeassist.ScriptSelectionEngine;
import org.eclipse.dltk.compiler.env.ISourceModule;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.CompletionRequestor;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.core.ExternalSourceModule;
import org.eclipse.dltk.internal.core.ModelElement;
import org.eclipse.dltk.internal.javascript.typeinference.FakeField;
import org.eclipse.dltk.internal.javascript.typeinference.FakeMethod;
import org.eclipse.dltk.internal.javascript.typeinference.FakeType;
import org.eclipse.dltk.javascript.core.JavaScriptPlugin;
import org.eclipse.dltk.javascript.internal.core.codeassist.completion.JavaScriptCompletionEngine;

@SuppressWarnings("restriction")
public class JavaScriptSelectionEngine extends ScriptSelectionEngine {

	ISourceModule cu;
	
	/**
	 * Proposals without an IJSIndexEntry in extraInfo are dropped, and order is kept, so select's
	 * first entry is the first one accepted.
	 */
	private List<IJSIndexEntry> convertToEntries(List<CompletionProposal> proposals, String completionName) {
		List<IJSIndexEntry> result = new ArrayList<IJSIndexEntry>();
		for (CompletionProposal proposal : proposals) {
			Object info = proposal.extraInfo;
			if (info instanceof IJSIndexEntry){
				IJSIndexEntry entry = (IJSIndexEntry) info;
				if (completionName.equals(entry.getName())){
					result.add(entry);
				}
			}
		}
		return result;
	}
	
	/**
	 * Scans the source near the indexed offset for the identifier; if nothing is found, or the
	 * source cannot be read, pos stays at the indexed offset and length is zero.
	 */
	private ModelElement createElement(IJSIndexEntry entry, ModelElement destination, String identifier) {
		int pos = entry.getStartingOffset();
		int length = 0;
		
		// locate the identifier around the indexed offset: first backwards, then forwards
		try {
			String text = destination.getSourceModule().getSource();
			boolean found = false;
			// The scan stops at whitespace, so it stays inside one token. For text "a foo;"
			// (length 6), offset 4 and identifier foo, i=4 and i=3 fail the bounds test, and i=2
			// matches, giving pos 2 and length 3.
			for (int i=pos;i>0;i--){
				if (i+identifier.length()<text.length()){
					String substring = text.substring(i, i+identifier.length());
					if (substring.equals(identifier)){
						pos = i;
						length = identifier.length();
						found = true;
						break;
					}
					if (Character.isWhitespace(text.charAt(i))){
						break;
					}
				}
			}
			
			if (!found){
				// Runs only when the backward scan failed, and stops at whitespace or where the
				// identifier would run past the end.
				for (int i=pos;i<text.length();i++){
					if (i+identifier.length()>text.length()){
						break;
					}
					String substring = text.substring(i, i+identifier.length());
					if (substring.equals(identifier)){
						pos = i;
						length = identifier.length();
						found = true;
						break;
					}
					if (Character.isWhitespace(text.charAt(i))){
						break;
					}
				}
			}
			
		} catch (ModelException e) {
			JavaScriptPlugin.getDefault().log(e);
		}
		
		// Type entries become FakeType, function entries become FakeMethod, and all others,
		// variables included, become FakeField.
		if (entry instanceof TypeJSIndexEntry) {
			return new FakeType(destination, entry.getName(), pos, length);
		} else if (entry instanceof FunctionJSIndexEntry) {
			return new FakeMethod(destination, entry.getName(), pos, length);
		} else {
			return new FakeField(destination, entry.getName(), pos, length);
		}
	}
	
	/**
	 * Characters before pos are prepended while they are identifier parts, then the characters
	 * from pos onward are appended. For "a.fooBar(" with pos 4, this gives "fo" and then "oBar",
	 * which is fooBar.
	 */
	private String getIdentifier(ISourceModule file, int pos){
		String content = file.getSourceContents();
		StringBuilder buffer = new StringBuilder();
		
		if (pos>content.length()){
			pos = content.length();
		}
		
		if (pos!=0){
			for(int i=pos-1;i>=0;i--){
				char c = content.charAt(i);
				if (!Character.isJavaIdentifierPart(c)){
					break;
				}
				buffer.insert(0,c);
			}
		}
		
		// Moves pos onto the last character so that charAt stays in range; for empty text this
		// makes pos -1, which returns the empty string.
		if (pos==content.length()){
			pos = content.length()-1;
		}
		
		if (pos<0){
			return ""; //$NON-NLS-1$
		}
		
		if (Character.isJavaIdentifierPart(content.charAt(pos))){
			for(int i=pos;i<content.length();i++){
				char c = content.charAt(i);
				if (!Character.isJavaIdentifierPart(c)){
					break;
				}
				buffer.append(c);
			}
		}
		
		return buffer.toString();
	}

	public IAssistParser getParser() {
		return null;
	}

	public IModelElement[] select(ISourceModule sourceUnit, int offset, int end) {
		String identifier = getIdentifier(sourceUnit, offset);
		
		if (identifier.length() == 0) {
			return new IModelElement[0];
		}
		JavaScriptCompletionEngine engine = new JavaScriptCompletionEngine();
		engine.setStartFromIdentifierEnd(true);
		final List<CompletionProposal> proposals = new ArrayList<CompletionProposal>();
		engine.setRequestor(new CompletionRequestor() {
			@Override
			public void accept(CompletionProposal proposal) {
				proposals.add(proposal);
			}
		});
		try {
			engine.complete(sourceUnit, offset, end);
		} catch (Throwable t) {
			return new IModelElement[]{};
		}
		
		List<IJSIndexEntry> entries = convertToEntries(proposals, identifier);
		
		if (entries.size() == 0) {
			return new IModelElement[0];
		}
		
		// Only the first matching entry is used, even when several entries share the name.
		IJSIndexEntry entry = entries.get(0);
		final String path = entry.getModuleName();
		
		// The module name is tried first as a workspace path and then as a file-system location,
		// where the first mapped file is used.
		IResource result = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (result == null) {
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(path));
			if (files != null && files.length > 0) {
				result = files[0];
			}
		}
		
		if (result == null) {
			return new IModelElement[0];
		}
		
		ModelElement toSearchIn = (ModelElement) DLTKCore.create(result);
		
		// When no model element exists for the resource, an existing file at the path is wrapped
		// as an external source module. Its storage reopens the file on each read and returns null
		// if the file is gone.
		if (toSearchIn == null) {
			final File file = new File(path);
			if (file.exists()) {
				new LocalFile(file);
				toSearchIn = new ExternalSourceModule(null, path, null, new IStorage(){
					
					@SuppressWarnings("rawtypes")
					public Object getAdapter(Class adapter) {
						return null;
					}
					
					public InputStream getContents() throws CoreException {
						try {
							return new FileInputStream(path);
						} catch (FileNotFoundException e) {
							return null;
						}
					}
					
					public IPath getFullPath() {
						return new Path(path);
					}
					
					public String getName() {
						return file.getName();
					}
					
					public boolean isReadOnly() {
						return false;
					}
				});
			}
		}
		
		if (toSearchIn == null) {
			return new IModelElement[0];
		}
		
		return new IModelElement[] { createElement(entry, toSearchIn, identifier) };
	}

}
