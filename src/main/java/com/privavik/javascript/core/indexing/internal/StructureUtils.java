package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.IndexSearcher;
import com.privavik.org.mozilla.javascript.FunctionNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.dltk.internal.javascript.parser.JSDocHelper;
import org.eclipse.wst.jsdt.core.ast.IJsDoc;
import org.eclipse.wst.jsdt.internal.compiler.ast.Javadoc;
import org.eclipse.wst.jsdt.internal.compiler.ast.JavadocReturnStatement;
import org.eclipse.wst.jsdt.internal.compiler.ast.JavadocSingleNameReference;
import org.eclipse.wst.jsdt.internal.compiler.ast.JavadocSingleTypeReference;
import org.eclipse.wst.jsdt.internal.compiler.ast.TypeReference;

public class StructureUtils {

    public static void addCommentInformationToFunctionDescription(
	    JSFunctionDescription description, String comment) {
	if (comment == null) {
	    return;
	}
	JSDocCommentDescription commentDescription = parseComment(comment);
	if (commentDescription == null) {
	    return;
	}
	// Only parameters the function already declares receive comment types; @param entries for
	// other names are ignored.
	for (JSDocCommentDescription.ParamInfo paramInfo : commentDescription.getParameters()) {
	    if (description.getParameters().get(paramInfo.name) != null) {
		// Merging the information
		description.addParameterTypes(paramInfo.name, paramInfo.types);
	    }
	}
	// Both lists become function return types: the ones parsed from the text after @return, and
	// the ones parseComment records with addType from a simple @return reference or a single SDoc
	// type.
	description.addStringReturnTypes(commentDescription.getReturnTypes());
	description.addStringReturnTypes(commentDescription.getTypes());
    }

    public static void addCommentInformationToVariableDescription(
	    JSVariableDescription description, String comment) {
	if (comment == null) {
	    return;
	}
	JSDocCommentDescription commentDescription = parseComment(comment);
	if (commentDescription == null) {
	    return;
	}
	// Null or empty type names are skipped so they never reach the variable's type set.
	for (String type : commentDescription.getTypes()) {
	    if ((type == null) || (type.length() == 0)) {
		continue;
	    }
	    description.addType(type);
	}
    }

    public static void addParameterInformationToFunctionDescription(
	    JSFunctionDescription description, FunctionNode functionNode) {
	List<String> parameters = ASTUtils.getFunctionParameters(functionNode);
	for (String param : parameters) {
	    description.addParameter(param);
	}

    }

    /**
     * Returns the input types, all their transitive supertypes and "Object"; non-String types are
     * kept in the result but never looked up. Example: if A lists B and B lists A, the result is
     * {A, B, Object}.
     */
    public static Set<Object> addSupertypes(Collection<? extends Object> types,
	    String projectName, ILocalIndex localIndex) {
	Set<Object> checkedTypes = new HashSet<Object>();
	Set<Object> result = new HashSet<Object>();

	addSupertypesRecursively(types, checkedTypes, result, projectName,
		localIndex);

	result.addAll(types);
	result.add("Object");
	return result;
    }

    private static void addSupertypesRecursively(
	    Collection<? extends Object> types, Set<Object> checkedTypes,
	    Set<Object> result, String projectName, ILocalIndex localIndex) {
	// checkedTypes grows before the lookup, so a visited type is never queued again and cyclic
	// hierarchies end. Trace: {A} marks A and finds B, the recursion on {B} finds A again, A is
	// already checked, and nothing is left to queue.
	checkedTypes.addAll(types);
	Set<Object> directSupertypes = getDirectSupertypes(types, projectName,
		localIndex);
	result.addAll(directSupertypes);
	Set<Object> supertypesToCheck = new HashSet<Object>();
	for (Object superType : directSupertypes) {
	    if (!checkedTypes.contains(superType)) {
		supertypesToCheck.add(superType);
	    }
	}
	if (supertypesToCheck.size() != 0) {
	    addSupertypesRecursively(supertypesToCheck, checkedTypes, result,
		    projectName, localIndex);
	}
    }

    /**
     * Same walk as addSupertypes, keeping only String names and dropping reference-type objects.
     */
    public static Set<String> addSupertypesStr(
	    Collection<? extends Object> types, String projectName,
	    ILocalIndex localIndex) {
	Set<Object> resultTypes = addSupertypes(types, projectName, localIndex);
	Set<String> result = new HashSet<String>();
	for (Object type : resultTypes) {
	    if (type instanceof String) {
		result.add((String) type);
	    }
	}
	return result;
    }

    public static String findComment(String content, int position) {
	if (position <= 1) {
	    return null;
	}
	try {
	    boolean commentEndDetected = false;
	    int commentEndPosition = 0;
	    // lineStart is the index of the break before the declaration's line; 0 or 1 leaves nothing
	    // usable above it.
	    int lineStart = getPreviousLineStartPosition(content, position);
	    if ((lineStart == 0) || (lineStart == 1)) {
		return null;
	    }
	    int lineEnd = lineStart;
	    while (true) {

		// Each substring runs from the break before a line up to the break after it, so it
		// includes the leading newline, which trim removes.
		lineStart = getPreviousLineStartPosition(content, lineStart);
		// getPreviousLineStartPosition keeps returning 0 once the walk reaches the start of
		// content, which ends the search here.
		if (lineStart == lineEnd) {
		    return null;
		}

		String line = content.substring(lineStart, lineEnd);
		if (!commentEndDetected) {
		    if (line.trim().length() == 0) {
			// Empty line, being ignored
			lineEnd = lineStart;
			continue;
		    }
		    if (line.trim().startsWith("*/")) {
			commentEndDetected = true;
			commentEndPosition = line.indexOf("*/") + lineStart + 2;
			lineEnd = lineStart;
			continue;
		    }
		    return null;
		} else {
		    if (line.trim().length() == 0) {
			// Empty line, being ignored
			lineEnd = lineStart;
			continue;
		    }
		    if (line.trim().startsWith("/**")) {
			// For the first line of content lineStart is 0, so indexOf alone gives the absolute
			// start there.
			int commentStartPosition = line.indexOf("/**")
				+ lineStart;
			return content.substring(commentStartPosition,
				commentEndPosition);
		    }
		    if (line.trim().startsWith("*")) {
			if (lineStart <= 1) {
			    return null;
			}
			lineEnd = lineStart;
			continue;
		    }
		    // Something wrong here, exiting
		    return null;
		}
	    }
	} catch (Throwable e) {
	    // Unexpected problem
	    return null;
	}
    }

    /**
     * Looks up only non-empty String names, in the project index (path "/" + projectName) and in
     * the local index when one is given. It unions the type lists of every TypeJSIndexEntry found,
     * whatever objects those lists hold.
     */
    public static Set<Object> getDirectSupertypes(
	    Collection<? extends Object> types, String projectName,
	    ILocalIndex localIndex) {
	Set<Object> result = new HashSet<Object>();
	for (Object type : types) {
	    if (type instanceof String) {
		String typeName = (String) type;
		if (typeName.length() == 0) {
		    continue;
		}
		List<IJSIndexEntry> globalTypeEntries = IndexSearcher.find("/"
			+ projectName, "JS_TYPE", typeName, null,
			true);
		Set<IJSIndexEntry> localTypeEntries = null;
		if (localIndex != null) {
		    localTypeEntries = localIndex.findEntries(
			    "JS_TYPE", typeName);
		}
		if ((globalTypeEntries != null)
			&& (globalTypeEntries.size() != 0)) {
		    for (IJSIndexEntry entry : globalTypeEntries) {
			if (entry instanceof TypeJSIndexEntry) {
			    TypeJSIndexEntry typeEntry = (TypeJSIndexEntry) entry;
			    // Global entries contribute only when their key equals the name exactly; local
			    // entries below are taken without this check.
			    if (typeName.equals(typeEntry.getKey())) {
				List<Object> currentSupertypes = typeEntry
					.getTypes();
				if ((currentSupertypes != null)
					&& (currentSupertypes.size() != 0)) {
				    result.addAll(currentSupertypes);
				}
			    }
			}
		    }
		}
		if ((localTypeEntries != null) && (localTypeEntries.size() != 0)) {
		    for (IJSIndexEntry entry : localTypeEntries) {
			if (entry instanceof TypeJSIndexEntry) {
			    TypeJSIndexEntry typeEntry = (TypeJSIndexEntry) entry;
			    List<Object> currentSupertypes = typeEntry
				    .getTypes();
			    if ((currentSupertypes != null)
				    && (currentSupertypes.size() != 0)) {
				result.addAll(currentSupertypes);
			    }
			}
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Returns the index of the break that ends the previous line, using the '\r' of a "\r\n" pair,
     * or 0 when no break exists before position. Example: in "ab\r\ncd" with position 4, index 3
     * is '\n' preceded by '\r', so 2 is returned.
     */
    private static int getPreviousLineStartPosition(String content, int position) {
	for (int i = position - 1; i >= 0; i--) {
	    char ch = content.charAt(i);
	    if (ch == '\r') {
		return i;
	    }
	    if (ch == '\n') {
		if ((i >= 1) && (content.charAt(i - 1) == '\r')) {
		    return i - 1;
		} else {
		    return i;
		}
	    }
	}
	return 0;
    }

    public static FunctionVariableType hasFunctionType(
	    JSVariableDescription description) {
	// Returns the first FunctionVariableType met in the set's iteration order, or null when there
	// is none or no types at all.
	Set<Object> types = description.getTypes();
	if ((types == null) || (types.size() == 0)) {
	    return null;
	}
	for (Object type : types) {
	    if (type instanceof FunctionVariableType) {
		return (FunctionVariableType) type;
	    }
	}
	return null;
    }

    public static JSDocCommentDescription parseComment(String comment) {
	if (comment == null) {
	    return null;
	}
	try {
	    // SDocParser must find at least one comment and JSDocHelper must produce a Javadoc, or
	    // null is returned; a failure of any kind during parsing also yields null.
	    List<ScriptDocComment> comments = SDocParser.parseComments(comment);
	    if ((comments == null) || (comments.size() == 0)) {
		return null;
	    }
	    JSDocCommentDescription result = new JSDocCommentDescription();
	    IJsDoc doc = JSDocHelper.parseJSDoc(comment);
	    if (!(doc instanceof Javadoc)) {
		return null;
	    }
	    Javadoc parsedComment = (Javadoc) doc;
	    JavadocSingleNameReference[] references = parsedComment.paramReferences;
	    if (references != null) {
		// Each named @param keeps only its simple type names; other reference kinds are skipped,
		// and a name with no usable types is still recorded with an empty list.
		for (JavadocSingleNameReference reference : references) {
		    char[] name = reference.token;
		    if ((name == null) || (name.length == 0)) {
			continue;
		    }
		    String varName = new String(name);
		    List<String> varTypes = new ArrayList<String>();
		    TypeReference[] types = reference.types;
		    if ((types != null) && (types.length != 0)) {
			for (TypeReference ref : types) {
			    if (ref instanceof JavadocSingleTypeReference) {
				char[] paramTypeName = ((JavadocSingleTypeReference) ref).token;
				if ((paramTypeName != null)
					&& (paramTypeName.length != 0)) {
				    varTypes.add(new String(paramTypeName));
				}
			    }
			}
		    }
		    result.setParameter(varName, varTypes);
		}
	    }

	    // A simple @return type reference is stored as a plain type, not a return type.
	    TypeReference returnTypeRef = parsedComment.returnType;
	    if ((returnTypeRef != null)
		    && (returnTypeRef instanceof JavadocSingleTypeReference)) {
		char[] returnTypeName = ((JavadocSingleTypeReference) returnTypeRef).token;
		if ((returnTypeName != null) && (returnTypeName.length != 0)) {
		    result.addType(new String(returnTypeName));
		}
	    }

	    // The SDoc type is consulted only when there is exactly one comment and no @return type
	    // reference.
	    if ((returnTypeRef == null) && (comments != null)
		    && (comments.size() == 1)) {
		String type = SDocParser.getType(comments.get(0));
		if ((type != null) && (type.length() != 0)) {
		    result.addType(type);
		}
	    }

	    if ((comments != null) && (comments.size() == 1)) {
		String baseType = SDocParser.getBaseType(comments.get(0));
		if (baseType != null) {
		    result.setBaseType(baseType);
		}
	    }

	    JavadocReturnStatement returnStatement = parsedComment.returnStatement;
	    // Return types are re-read from the raw comment text right after the @return tag, so a
	    // list such as {A, B} keeps every member.
	    if (returnStatement != null) {
		Set<String> types = parseReturnTypes(comment,
			returnStatement.sourceEnd + 1);
		result.addReturnTypes(types);
	    }

	    return result;
	} catch (Throwable e) {
	    return null;
	}
    }

    /**
     * Performs parsing of the explicit JSDoc format Example: @return {Type}
     * description
     */
    private static Set<String> parseReturnTypes(String comment, int startPos) {
	// Reads from startPos to the end of that line. Whitespace and other non-identifier characters
	// before the type are skipped, "{A, B}" gives {A, B}, and otherwise the first run of
	// identifier characters is one type. Examples: " {String, Number} desc" gives {String,
	// Number}, " Foo desc" gives {Foo}, and " {Foo" with no closing brace on that line gives an
	// empty set.
	try {
	    boolean singleTypeIdentifierDetected = false;
	    StringBuilder currentType = new StringBuilder();
	    for (int i = startPos; i < comment.length(); i++) {
		char ch = comment.charAt(i);
		if (!singleTypeIdentifierDetected) {
		    if ((ch == '\r') || (ch == '\n')) {
			// Nothing found, quitting
			break;
		    }
		    if (Character.isWhitespace(ch)) {
			continue;
		    }

		    if (ch == '{') {
			// List detected, trying to find terminator
			int endListPos = -1;
			for (int j = i; j < comment.length(); j++) {
			    char currentCh = comment.charAt(j);
			    if (currentCh == '}') {
				endListPos = j;
				break;
			    }
			    if ((currentCh == '\r') || (currentCh == '\n')) {
				// This type of list cannot exist
				return Collections.emptySet();
			    }
			}
			if (endListPos == -1) {
			    // Type list was not terminated, quitting
			    return Collections.emptySet();
			}
			String listContents = comment.substring(i + 1,
				endListPos);
			// Empty items, e.g. from "{A,,B}", are dropped after trimming.
			String[] types = listContents.split(",");
			Set<String> result = new HashSet<String>();
			for (String type : types) {
			    String trimmedType = type.trim();
			    if (trimmedType.length() == 0) {
				continue;
			    }
			    result.add(trimmedType);
			}
			return result;
		    }

		    if (Character.isJavaIdentifierPart(ch)) {
			singleTypeIdentifierDetected = true;
			currentType.append(ch);
			continue;
		    }
		} else {
		    if (Character.isJavaIdentifierPart(ch)) {
			currentType.append(ch);
			continue;
		    } else {
			break;
		    }
		}
	    }
	    if (currentType.length() == 0) {
		return Collections.emptySet();
	    }
	    Set<String> result = new HashSet<String>();
	    result.add(currentType.toString());
	    return result;
	} catch (Throwable e) {
	    return Collections.emptySet();
	}
    }

    /**
     * Returns null when there are no types or every type is a function type, and the same
     * description when none are. Otherwise it returns a clone with the function types removed from
     * its type set; a clone failure also gives null.
     */
    public static JSVariableDescription removeFunctionTypes(
	    JSVariableDescription description) {
	Set<Object> types = description.getTypes();
	Set<Object> functionTypes = new HashSet<Object>();
	if ((types == null) || (types.size() == 0)) {
	    return null;
	}
	for (Object type : types) {
	    if (type instanceof FunctionVariableType) {
		functionTypes.add(type);
	    }
	}
	if (functionTypes.size() == 0) {
	    return description;
	}
	if (functionTypes.size() == types.size()) {
	    return null;
	}
	try {
	    JSVariableDescription copy = (JSVariableDescription) description
		    .clone();
	    copy.getTypes().removeAll(functionTypes);
	    return copy;
	} catch (CloneNotSupportedException e) {
	    return null;
	}
    }

}
