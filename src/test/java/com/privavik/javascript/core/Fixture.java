package com.privavik.javascript.core;

import com.privavik.javascript.example.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.compiler.env.ISourceModule;
import org.eclipse.dltk.core.CompletionProposal;

/**
 * The host's part for the tests: the platform, started once with the plug-in, the stand-ins and
 * the test contributor bundle, and projects made from files.
 */
public class Fixture {

	static {
		try {
			Host.start(Files.createTempDirectory("workspace").toFile(), //$NON-NLS-1$
					new File(Host.ROOT, "src/test/resources/contributor")); //$NON-NLS-1$
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Starts the platform, once, before a test touches the plug-in.
	 */
	public static void start() {
	}

	/**
	 * Makes and indexes the project from pairs of path and text.
	 */
	public static IProject project(String name, String... pathsAndTexts) throws Exception {
		File folder = Files.createTempDirectory(name).toFile();
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File file = new File(folder, pathsAndTexts[i]);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
		}
		return Host.createProject(name, folder);
	}

	public static ISourceModule module(IProject project, String path) {
		return Host.module(project.getFile(path));
	}

	/**
	 * The offset just past the last occurrence of the marker in the text.
	 */
	public static int after(String text, String marker) {
		return text.lastIndexOf(marker) + marker.length();
	}

	public static List<CompletionProposal> complete(IProject project, String path, int offset) {
		return Host.complete(project.getFile(path), offset);
	}

	public static List<String> names(List<CompletionProposal> proposals) {
		List<String> names = new ArrayList<String>();
		for (CompletionProposal proposal : proposals) {
			names.add(new String(proposal.getName()));
		}
		return names;
	}

	/**
	 * The outline calls and index entries of the project's file, as the host tells them.
	 */
	public static List<String> outline(IProject project, String path) {
		List<String> calls = new ArrayList<String>();
		Host.outline(project.getFile(path), calls::add);
		return calls;
	}
}
