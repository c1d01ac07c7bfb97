/*
 * Stand-in for DLTK (not served): written from the plug-in's callers, doing the work they rely on.
 */
package org.eclipse.dltk.compiler;

/**
 * Receives the outline of a module: its types, methods, fields and references.
 */
public interface ISourceElementRequestor {

	/**
	 * What every declaration reports.
	 */
	public static class ElementInfo {
		public String name;
		public int modifiers;
		public int declarationStart;
		public int nameSourceStart;
		public int nameSourceEnd;
	}

	public static class TypeInfo extends ElementInfo {
		public String[] superclasses;
	}

	public static class MethodInfo extends ElementInfo {
		public String[] parameterNames;
		public boolean isConstructor;
	}

	public static class FieldInfo extends ElementInfo {
	}

	void enterModule();

	void exitModule(int declarationEnd);

	void enterType(TypeInfo typeInfo);

	void exitType(int declarationEnd);

	void enterMethod(MethodInfo methodInfo);

	void exitMethod(int declarationEnd);

	void enterField(FieldInfo fieldInfo);

	void exitField(int declarationEnd);

	void acceptTypeReference(char[] typeName, int sourcePosition);

	void acceptFieldReference(char[] fieldName, int sourcePosition);

	void acceptMethodReference(char[] methodName, int argCount, int sourcePosition,
			int sourceEndPosition);
}
