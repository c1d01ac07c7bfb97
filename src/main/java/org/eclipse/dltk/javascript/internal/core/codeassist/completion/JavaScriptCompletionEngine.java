/*
 * Provides JavaScript code completion for a source module. complete() first checks whether the
 * cursor sits inside a doc comment and, if so, offers doc tags only. Otherwise it parses the
 * source twice, once intact and once with the cursor's line blanked, and indexes the blanked tree
 * into a local index that is combined with the builtin and buildpath library indexes. Member
 * completion resolves a dotted expression type by type through the static lookup helpers, while
 * global completion proposes matching functions, variables, keywords and constants, or only types
 * after a preceding 'new'. Entry proposals are grouped by insertion text with a priority each and
 * handed over in complete()'s finally block, while keyword and doc-tag proposals reach the
 * requestor at once, and startTime bounds the work through abortIfTimeLimit.
 */
package org.eclipse.dltk.javascript.internal.core.codeassist.completion;

import com.privavik.javascript.core.epl.resolver.IReferenceTypeResolver;
import com.privavik.javascript.core.indexing.IJSIndexEntry;
import com.privavik.javascript.core.indexing.IndexSearcher;
import com.privavik.javascript.core.indexing.internal.Builtins;
import com.privavik.javascript.core.indexing.internal.ComplexLocalIndex;
import com.privavik.javascript.core.indexing.internal.FunctionJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.IIndexingRequestor2;
import com.privavik.javascript.core.indexing.internal.ILocalIndex;
import com.privavik.javascript.core.indexing.internal.IReferenceVariableType;
import com.privavik.javascript.core.indexing.internal.JSModuleIndexer;
import com.privavik.javascript.core.indexing.internal.JSScope;
import com.privavik.javascript.core.indexing.internal.JSTypeDescription;
import com.privavik.javascript.core.indexing.internal.JSWithScope;
import com.privavik.javascript.core.indexing.internal.LocalIndex;
import com.privavik.javascript.core.indexing.internal.ReferenceResolvingContext;
import com.privavik.javascript.core.indexing.internal.ReferenceTypeResolver;
import com.privavik.javascript.core.indexing.internal.SourceElementRequestorStub;
import com.privavik.javascript.core.indexing.internal.StructureUtils;
import com.privavik.javascript.core.indexing.internal.TypeJSIndexEntry;
import com.privavik.javascript.core.indexing.internal.VariableJSIndexEntry;
import com.privavik.org.mozilla.javascript.CompilerEnvirons;
import com.privavik.org.mozilla.javascript.Parser;
import com.privavik.org.mozilla.javascript.ScriptOrFnNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.dltk.codeassist.CompletionOutOfTime;
import org.eclipse.dltk.codeassist.IAssistParser;
import org.eclipse.dltk.codeassist.ScriptCompletionEngine;
import org.eclipse.dltk.compiler.env.ISourceModule;
import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.dltk.core.IBuildpathEntry;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.IType;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.javascript.core.JavaScriptKeywords;
import org.eclipse.dltk.javascript.internal.buildpath.Library;
import org.eclipse.dltk.javascript.internal.buildpath.LibraryManager;
import org.eclipse.dltk.javascript.internal.core.codeassist.AssitUtils;
import org.eclipse.dltk.javascript.internal.core.codeassist.NullReporter;
import org.eclipse.wst.jsdt.core.compiler.InvalidInputException;
import org.eclipse.wst.jsdt.internal.compiler.parser.Scanner;
import org.eclipse.wst.jsdt.internal.compiler.parser.TerminalTokens;

/**
 * Implementation of completion engine for JavaScript scripts.
 *
 */
public class JavaScriptCompletionEngine extends ScriptCompletionEngine {
    /**
     * Specified maximum index search time. After that time code assist will
     * return search results to a user.
     */
    private final static int TIME_BOUND_FOR_CONTENT_ASSIST = 3000;

    /**
     * Removes entries whose names collide with members declared in Object and
     * prefers explicit declarations over implicit ones.
     */
    private static Collection<IJSIndexEntry> filterEntries(
            Collection<IJSIndexEntry> entries) {
        // Names of members declared on Object, recognised by keys beginning with the Object/
        // prefix. Collecting them in a first pass lets the second pass drop same-named entries
        // from other owners whatever their position in the input.
        Set<String> declaredInObject = new HashSet<String>();

        for (IJSIndexEntry entry : entries) {
            if (entry.getKey().startsWith("Object/")) {
                declaredInObject.add(entry.getName());
            }
        }

        // Groups entries by runtime class plus name. LinkedHashMap keeps groups in first-seen
        // order, so the result follows the input order.
        LinkedHashMap<String, List<IJSIndexEntry>> entriesMap = new LinkedHashMap<String, List<IJSIndexEntry>>();
        for (IJSIndexEntry entry : entries) {
            if (!entry.getKey().startsWith("Object/")) {
                if (declaredInObject.contains(entry.getName())) {
                    // collision with something declared in Object
                    continue;
                }
            }

            // For a function entry named foo the key is the class's toString, the separator and
            // foo, so a function and a variable both named foo fall into separate groups and both
            // survive.
            String key = entry.getClass() + "$%&" + entry.getName();
            List<IJSIndexEntry> existingEntries = entriesMap.get(key);
            if (existingEntries == null) {
                existingEntries = new ArrayList<IJSIndexEntry>(1);
                entriesMap.put(key, existingEntries);
            }

            // The first entry of a group is always kept, even when it is implicit. Any implicit
            // entry arriving later for the same group is dropped.
            if (existingEntries.size() == 0) {
                existingEntries.add(entry);
            } else {
                // Take explicit declarations over implicit ones. Several
                // explicit declarations are all kept.

                if (!entry.getIsImplicit()) {
                    // An explicit entry replaces the group only when the group so far holds an
                    // implicit entry. Implicit entries only ever enter as a group's first member,
                    // so checking index 0 is enough. Example: implicit a, explicit a, explicit a
                    // leaves the two explicit entries.
                    if (existingEntries.get(0).getIsImplicit()) {
                        existingEntries.clear();
                    }
                    existingEntries.add(entry);
                }
            }
        }

        // Flattens the groups in group order; the set also removes any entry that appears twice by
        // equals.
        Set<IJSIndexEntry> result = new LinkedHashSet<IJSIndexEntry>();
        for (List<IJSIndexEntry> currentList : entriesMap.values()) {
            result.addAll(currentList);
        }
        return result;
    }

    /**
     * Collects functions and variables visible under entryName: members of types brought into
     * scope by enclosing with() statements, plus top-level entries from the project-wide
     * IndexSearcher and from localIndex. With exactMatch false the local lookups are prefix
     * lookups; with it true every top-level key must equal entryName. The result is an unordered
     * HashSet, possibly empty but not null.
     */
    public static Set<IJSIndexEntry> getExactEntries(String entryName,
            ILocalIndex localIndex, String projectName, String moduleName,
            JSModuleIndexer indexer, boolean exactMatch) {
        Set<IJSIndexEntry> entries = new HashSet<IJSIndexEntry>();

        // The indexer is optional. Without it the with() scopes are skipped and only the name
        // lookups below run.
        if (indexer != null) {
            JSScope finalScope = indexer.getScopeAtFinalPosition();

            Set<Object> withTypes = new HashSet<Object>();
            // Walks outward from the scope at the completion position through every parent,
            // pooling the types of each with() scope, so nested with() statements all contribute.
            for (JSScope currentScope = finalScope; currentScope != null; currentScope = currentScope
                    .getParent()) {
                if (currentScope instanceof JSWithScope) {
                    Set<Object> currentTypes = ((JSWithScope) currentScope)
                            .getTypes();
                    if ((currentTypes != null) && (currentTypes.size() != 0)) {
                        withTypes.addAll(currentTypes);
                    }
                }
            }

            if (withTypes.size() != 0) {
                Set<String> withStringTypes = new HashSet<String>();

                // resolve types in with() statements (into strings)
                for (Object withType : withTypes) {
                    if (withType instanceof String) {
                        withStringTypes.add((String) withType);
                    } else if (withType instanceof IReferenceVariableType) {
                        Set<String> resolved = ((IReferenceVariableType) withType)
                                .resolve(projectName, moduleName, localIndex,
                                        null);
                        if (resolved != null && resolved.size() != 0) {
                            withStringTypes.addAll(resolved);
                        }
                    }
                }

                // Members of with() types are always prefix-matched here, even when the caller
                // asked for an exact name.
                Collection<IJSIndexEntry> withEntries = getTypeEntries(
                        withStringTypes, entryName, localIndex, projectName,
                        false, moduleName);
                if (withEntries != null) {
                    entries.addAll(withEntries);
                }
            }
        }

        // Global Search
        List<IJSIndexEntry> globalFunctionEntries = IndexSearcher.find(
                "/" + projectName, "JS_FUNCTION",
                entryName, moduleName, false);
        // Only the local lookups switch between exact and prefix search. The project-wide searches
        // use the same arguments in both modes, so exact filtering for them happens in the loops
        // below.
        Set<IJSIndexEntry> localFunctionEntries = null;
        if (exactMatch) {
            localFunctionEntries = localIndex.findEntries(
                    "JS_FUNCTION", entryName);
        } else {
            localFunctionEntries = localIndex.findEntriesStartingWith(
                    "JS_FUNCTION", entryName);
        }

        List<IJSIndexEntry> globalVariableEntries = IndexSearcher.find(
                "/" + projectName, "JS_VAR",
                entryName, moduleName, false);
        Set<IJSIndexEntry> localVariableEntries = null;
        if (exactMatch) {
            localVariableEntries = localIndex.findEntries(
                    "JS_VAR", entryName);
        } else {
            localVariableEntries = localIndex.findEntriesStartingWith(
                    "JS_VAR", entryName);
        }

        // All four loops apply the same two filters. Under exactMatch the key itself must equal
        // entryName. Any key containing a slash is an owner-qualified member and is skipped, so
        // only unqualified top-level names remain.
        for (IJSIndexEntry entry : localFunctionEntries) {
            if (exactMatch && !entry.getKey().equals(entryName)) {
                continue;
            }

            if (entry.getKey().contains("/")) {
                continue;
            }

            entries.add(entry);
        }

        for (IJSIndexEntry entry : globalFunctionEntries) {
            if (exactMatch && !entry.getKey().equals(entryName)) {
                continue;
            }

            if (entry.getKey().contains("/")) {
                continue;
            }

            entries.add(entry);
        }

        for (IJSIndexEntry entry : localVariableEntries) {
            if (exactMatch && !entry.getKey().equals(entryName)) {
                continue;
            }

            if (entry.getKey().contains("/")) {
                continue;
            }

            entries.add(entry);
        }

        for (IJSIndexEntry entry : globalVariableEntries) {
            if (exactMatch && !entry.getKey().equals(entryName)) {
                continue;
            }

            if (entry.getKey().contains("/")) {
                continue;
            }

            entries.add(entry);
        }

        return entries;
    }

    /**
     * Possible types of the first part of a dotted expression, like XXX in
     * XXX.field1.field2...
     */
    public static Set<String> getFirstPartTypes(ILocalIndex localIndex,
            String projectName, String firstPart, JSModuleIndexer indexer,
            String moduleName) {
        // For 'this' the type comes from the indexer's view of the enclosing scope at the
        // completion position, not from a name lookup. An unresolved or untyped this yields an
        // empty set. This branch needs a non-null indexer.
        if ("this".equals(firstPart)) {
            JSModuleIndexer.ThisResolvingResult thisResolved = indexer
                    .resolveThis(indexer.getScopeAtFinalPosition());
            if (!thisResolved.resolved) {
                return Collections.emptySet();
            }

            JSTypeDescription typeDescription = thisResolved.type;
            if (typeDescription == null) {
                return Collections.emptySet();
            }

            Set<String> result = new HashSet<String>();
            result.add(typeDescription.getTypeName());
            return result;
        }

        // Any other first part is looked up by exact name, with() members included. Its declared
        // types are then resolved under a fresh context whose start time is now.
        Set<IJSIndexEntry> firstPartEntries = getExactEntries(firstPart,
                localIndex, projectName, moduleName, indexer, true);
        return getPossibleEntryTypes(firstPartEntries,
                projectName, localIndex, moduleName,
                new ReferenceResolvingContext(System.currentTimeMillis()));
    }

    /**
     * Returns possible types for particular entries. Reference types of
     * variables and functions are resolved into type names.
     */
    public static Set<String> getPossibleEntryTypes(
            Collection<IJSIndexEntry> entries, String projectName,
            ILocalIndex localIndex, String moduleName,
            ReferenceResolvingContext context) {

        // Variable and function entries contribute their type lists: strings count as type names
        // and reference types are resolved through the context. Entries of any other class, such
        // as type entries, add nothing.
        Set<String> result = new HashSet<String>();

        for (IJSIndexEntry entry : entries) {
            if (entry instanceof VariableJSIndexEntry) {
                List<Object> types = ((VariableJSIndexEntry) entry).getTypes();
                for (Object type : types) {
                    if (type instanceof String) {
                        result.add((String) type);
                    } else if (type instanceof IReferenceVariableType) {
                        Set<String> resolved = ((IReferenceVariableType) type)
                                .resolve(projectName, moduleName, localIndex,
                                        context);
                        // In the variable branch the context's abort check ends the scan right
                        // after a resolution and returns the types gathered so far. The function
                        // branch resolves without this check.
                        if (context.shouldAbort()) {
                            return result;
                        }
                        if (resolved != null && resolved.size() != 0) {
                            result.addAll(resolved);
                        }
                    }
                }
            } else if (entry instanceof FunctionJSIndexEntry) {
                List<Object> types = ((FunctionJSIndexEntry) entry).getTypes();
                for (Object type : types) {
                    if (type instanceof String) {
                        result.add((String) type);
                        continue;
                    } else if (type instanceof IReferenceVariableType) {
                        Set<String> resolved = ((IReferenceVariableType) type)
                                .resolve(projectName, moduleName, localIndex,
                                        context);
                        if (resolved != null && resolved.size() != 0) {
                            result.addAll(resolved);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns entries which have particular name and are defined in particular
     * types or their supertypes.
     */
    private static Collection<IJSIndexEntry> getTypeEntries(Set<String> types,
            String entryName, ILocalIndex localIndex, String projectName,
            boolean exactMatch, String moduleName) {
        Set<IJSIndexEntry> result = new HashSet<IJSIndexEntry>();

        // Lookup covers the given types and, through StructureUtils, their supertypes, so an
        // inherited member is found under its declaring type. Example: types {Foo} with a
        // supertype Bar and entryName len give the search keys Foo/len and Bar/len.
        Set<String> typesAndSupertypes = StructureUtils.addSupertypesStr(types,
                projectName, localIndex);

        for (String type : typesAndSupertypes) {
            // Members are indexed under owner/name keys, which is why getExactEntries skips keys
            // containing a slash.
            String searchKey = type + "/" + entryName;

            List<IJSIndexEntry> globalFunctionEntries = IndexSearcher.find(
                    "/" + projectName, "JS_FUNCTION",
                    searchKey, moduleName, false);
            List<IJSIndexEntry> globalVariableEntries = IndexSearcher.find(
                    "/" + projectName, "JS_VAR",
                    searchKey, moduleName, false);

            Set<IJSIndexEntry> localFunctionEntries;
            if (exactMatch) {
                localFunctionEntries = localIndex.findEntries(
                        "JS_FUNCTION", searchKey);
            } else {
                localFunctionEntries = localIndex.findEntriesStartingWith(
                        "JS_FUNCTION", searchKey);
            }

            Set<IJSIndexEntry> localVariableEntries;
            if (exactMatch) {
                localVariableEntries = localIndex.findEntries(
                        "JS_VAR", searchKey);
            } else {
                localVariableEntries = localIndex.findEntriesStartingWith(
                        "JS_VAR", searchKey);
            }

            // Local results already come from an exact or prefix lookup, so they are added
            // unfiltered. Global results are filtered by key equality only in exact mode.
            result.addAll(localFunctionEntries);
            result.addAll(localVariableEntries);

            if (exactMatch) {
                for (IJSIndexEntry entry : globalFunctionEntries) {
                    if (entry.getKey().equals(searchKey)) {
                        result.add(entry);
                    }
                }

                for (IJSIndexEntry entry : globalVariableEntries) {
                    if (entry.getKey().equals(searchKey)) {
                        result.add(entry);
                    }
                }
            } else {
                result.addAll(globalFunctionEntries);
                result.addAll(globalVariableEntries);
            }
        }

        // Entries of other owners whose names match an Object member are dropped, and explicit
        // declarations win over implicit ones.
        return filterEntries(result);
    }

    /**
     * Walks the dotted parts left to right. Each intermediate part is matched exactly and its
     * possible types, plus supertypes, become the left types for the next part; the last part is
     * prefix-matched unless forceExactMatch is set. Example: {"Foo"} with ["bar", "ba"] looks up
     * "Foo/bar" exactly, then prefix "T/ba" for each type T of bar. Returns null, not an empty
     * collection, when nothing matches or parts is empty.
     */
    public static Collection<IJSIndexEntry> resolveSequence(
            Set<String> initialTypes, List<String> parts,
            ILocalIndex localIndex, String projectName, String moduleName,
            boolean forceExactMatch, ReferenceResolvingContext context) {
        Set<String> currentLeftPartTypes = initialTypes;
        Collection<IJSIndexEntry> possibleRightPartEntries = null;
        for (int i = 0; i < parts.size(); i++) {
            String currentPart = parts.get(i);

            // Only the last part is prefix-matched because it is the word still being typed;
            // earlier parts are complete names. Example: parts [a, b, c] give exact, exact,
            // prefix, and with forceExactMatch all three are exact.
            boolean exactMatch = forceExactMatch ? true : !(i == parts.size()
                    - 1);
            possibleRightPartEntries = getTypeEntries(currentLeftPartTypes,
                    currentPart, localIndex, projectName, exactMatch, moduleName);
            // Between parts, the types of the matched entries (resolved through the shared
            // context) plus their supertypes become the owners searched for the next part.
            if (i != parts.size() - 1) {
                currentLeftPartTypes = getPossibleEntryTypes(
                        possibleRightPartEntries, projectName, localIndex,
                        moduleName, context);
                currentLeftPartTypes = StructureUtils.addSupertypesStr(
                        currentLeftPartTypes, projectName, localIndex);
            }
        }

        // An empty parts list leaves the variable null, and an empty final match is reported as
        // null as well, so callers test for null.
        if (possibleRightPartEntries == null || possibleRightPartEntries.size() == 0) {
            return null;
        }

        return possibleRightPartEntries;
    }

    private boolean useEngine = true;
    /**
     * Created anew in each complete() call from the source and the final position. It supplies the
     * possibly dotted prefix before the cursor and tells whether that prefix is a member access.
     */
    AssitUtils.PositionCalculator calculator;

    /**
     * Name of the module being completed.
     */
    private String moduleName;

    /**
     * If set to <b>true</b> - <code>complete()</code> moves the completion
     * position to the end of the identifier at the cursor.
     */
    private boolean startFromIdentifierEnd;

    /**
     * Used for time bound calculations.
     */
    private long startTime;
    /**
     * Collected proposals grouped by insertion string in same group and stored
     * in consistent order. Before reporting proposals are filtered in order to
     * remove conflicting proposals. For example two proposals with insertion
     * string "a" but one pointing to type and another to function.
     */
    private Map<String, List<CompletionProposal>> collectedProposals = new LinkedHashMap<String, List<CompletionProposal>>();
    /**
     * Stores proposal priorities.
     */
    private Map<CompletionProposal, Integer> priorities = new IdentityHashMap<CompletionProposal, Integer>();

    /**
     * Current priority level of proposals.
     */
    private int currentPriorityLevel = 0;

    /**
     * Static list of doc tags stored as {tag name, display text, description} triples, shared by
     * every engine instance. The static block fills it once when the class loads, and
     * registerScriptDocCompletion appends further tags. doJavaDocCompletion reads index 0 as the
     * tag and attaches the whole array as extra info.
     */
    static ArrayList<String[]> javadocCompletions = new ArrayList<String[]>();

    static {
        // Several tags take their name or display text from the Messages bundle rather than from a
        // literal.
        registerScriptDocCompletion("alias", "alias", Messages.JavaScriptCompletionEngine_9);
        registerScriptDocCompletion("author", "author", Messages.JavaScriptCompletionEngine_12);
        registerScriptDocCompletion("classDescription", "classDescription", Messages.JavaScriptCompletionEngine_15);
        registerScriptDocCompletion("constructor", "contructor", Messages.JavaScriptCompletionEngine_18);
        registerScriptDocCompletion(
                Messages.JavaScriptCompletionEngine_1,
                Messages.JavaScriptCompletionEngine_0, Messages.JavaScriptCompletionEngine_21);
        registerScriptDocCompletion(Messages.JavaScriptCompletionEngine_2,
                "[{type-name[,type-name]}] [description]", Messages.JavaScriptCompletionEngine_24);
        registerScriptDocCompletion("deprecated", Messages.JavaScriptCompletionEngine_3, Messages.JavaScriptCompletionEngine_27);
        registerScriptDocCompletion("extends",
                "{type-name[,type-name]} [description]", Messages.JavaScriptCompletionEngine_30);
        registerScriptDocCompletion("id", "type-name", Messages.JavaScriptCompletionEngine_33);
        registerScriptDocCompletion(Messages.JavaScriptCompletionEngine_34,
                Messages.JavaScriptCompletionEngine_35, Messages.JavaScriptCompletionEngine_36);
        registerScriptDocCompletion("memberOf", "{type-name}", Messages.JavaScriptCompletionEngine_39);
        registerScriptDocCompletion("method", "[method-name]", Messages.JavaScriptCompletionEngine_42);
        registerScriptDocCompletion("namespace", "dotted name", Messages.JavaScriptCompletionEngine_45);
        registerScriptDocCompletion("param",
                "param-name [{type-name[|type-name]}] [description]",
                Messages.JavaScriptCompletionEngine_48
                        + Messages.JavaScriptCompletionEngine_49
                        + Messages.JavaScriptCompletionEngine_50);
        registerScriptDocCompletion(Messages.JavaScriptCompletionEngine_51,
                Messages.JavaScriptCompletionEngine_52,
                Messages.JavaScriptCompletionEngine_53);
        registerScriptDocCompletion("sdoc",
                "path", Messages.JavaScriptCompletionEngine_56
                        + Messages.JavaScriptCompletionEngine_57);
        registerScriptDocCompletion("see", "type-name/method-name#", Messages.JavaScriptCompletionEngine_60);
        registerScriptDocCompletion(Messages.JavaScriptCompletionEngine_61,
                Messages.JavaScriptCompletionEngine_62,
                Messages.JavaScriptCompletionEngine_63);
        registerScriptDocCompletion(
                "version", "version", Messages.JavaScriptCompletionEngine_66);
    }

    /**
     * Appends without checking for duplicates, so registering the same key twice produces two
     * proposals for it.
     */
    public static void registerScriptDocCompletion(String key, String display,
            String desc) {
        javadocCompletions.add(new String[] { key, display, desc });
    }

    /**
     * Executes 'complete' operation for global scope. In other words code
     * assist should propose variable names for provided source module together
     * with built-in types, keywords etc...
     * 
     * @param cu
     *            source module which completion is executed
     * @param startPart
     *            start 'name' part from which we should propose names (variable
     *            names or keywords)
     * @param localIndex
     *            indexes of symbols
     * @param position
     *            position of invocation
     */
    private void abstractGlobalCompletion(ISourceModule cu, String startPart,
            ILocalIndex localIndex, int position, JSModuleIndexer indexer) {
        // The project name falls back to an empty string when there is no script project, giving
        // the bare slash as project path in the index searches. The module's model element must
        // not be null here.
        IScriptProject project = cu.getModelElement().getScriptProject();
        String projectName = project != null ? project.getProject().getName()
                : "";

        // Prefix lookup, since startPart is the partial identifier; with() members are included.
        Set<IJSIndexEntry> entries = getExactEntries(startPart, localIndex, projectName,
                moduleName, indexer, false);

        // Keys combine category and name. A function and a variable with the same name are both
        // proposed, while the same name in the same category coming from several indexes is
        // proposed once.
        HashSet<String> proposed = new HashSet<String>();
        for (IJSIndexEntry entry : filterEntries(entries)) {
            if (proposed.contains(entry.getCategory() + entry.getName())) {
                continue;
            }

            proposed.add(entry.getCategory() + entry.getName());

            // The offset passed is position minus the prefix length, e.g. 17 for position 20 and
            // startPart 'doc'. Each entry gets its own resolver bound to the project, module and
            // combined index, so its reference types can be resolved when the proposal is shown.
            proposeEntry(entry, position - startPart.length(),
                    new ReferenceTypeResolver(projectName, moduleName,
                            localIndex));
        }

        // Keywords and constants are matched by case-sensitive prefix, so an empty startPart
        // offers all of them. proposeKeyword sends them straight to the requestor, outside the
        // priority buckets.
        for (String keyword : JavaScriptKeywords.getJavaScriptKeywords()) {
            if (keyword.startsWith(startPart)) {
                proposeKeyword(keyword);
            }
        }

        for (String keyword : JavaScriptKeywords.getJavaScriptConstants()) {
            if (keyword.startsWith(startPart)) {
                proposeKeyword(keyword);
            }
        }
    }

    /**
     * Returns a copy of content in which the cursor's line is replaced by the same number of
     * spaces. Every other character and every offset stay unchanged. complete() parses this copy
     * to build the index.
     */
    private String blankCompletionLine(String content, int position) {
        if (content.length() == 0) {
            return "";
        }

        // Looking at the character before the cursor keeps charAt in range when the cursor equals
        // content.length(). A cursor just after a line break then finds that break and starts its
        // line there.
        position = (position == 0) ? 0 : position - 1;

        int lineStart = 0;
        for (int i = position; i >= 0; --i) {
            char ch = content.charAt(i);
            if (ch == '\r' || ch == '\n') {
                lineStart = i + 1;
                break;
            }
        }

        // Example: content 'x = a.\nfoo' with position 6 gives lineStart 0 and lineEnd 6, so the
        // result is six spaces followed by '\nfoo'. Both CR and LF end a line, so CRLF text is
        // handled.
        int lineEnd = content.length();
        for (int i = lineStart; i < content.length(); ++i) {
            char ch = content.charAt(i);
            if (ch == '\r' || ch == '\n') {
                lineEnd = i;
                break;
            }
        }

        StringBuilder builder = new StringBuilder();

        if (lineStart != 0) {
            builder.append(content.substring(0, lineStart));
        }

        for (int i = lineStart; i < lineEnd; ++i) {
            builder.append(' ');
        }

        if (lineEnd != content.length()) {
            builder.append(content.substring(lineEnd));
        }

        return builder.toString();
    }

    /**
     * Aborts code assist when the time bound is exceeded.
     */
    protected void abortIfTimeLimit() {
        // Compares the wall-clock milliseconds elapsed since startTime, which complete() sets at
        // its start, against the 3000 ms bound. The exception unwinds out of complete(), whose
        // finally block still reports what was collected.
        if (System.currentTimeMillis() - startTime > TIME_BOUND_FOR_CONTENT_ASSIST) {
            throw new CompletionOutOfTime(
                    Messages.JavaScriptCompletionEngine_69, Messages.JavaScriptCompletionEngine_70);
        }
    }

    /**
     * Handles one completion request. It resets per-call state, starts requestor reporting, and
     * always ends it in the finally block, including on early return or timeout. The position is
     * an offset into the module's source and must lie between 0 and the source length; outside
     * that range nothing is proposed.
     */
    public void complete(ISourceModule cu, int position, int sourceLevel) {
        startTime = System.currentTimeMillis();

        // Stored in the inherited field at which proposals are created. It keeps the caller's
        // position even if position is moved below.
        this.actualCompletionPosition = position;

        // Clears proposals and priorities left over from an earlier call, because these fields
        // belong to the engine instance.
        initializeCompletion();
        CompilerEnvirons compilerEnvirons;

        requestor.beginReporting();

        try {
            String content = cu.getSourceContents();

            // On rejection, the finally block still runs and reports an empty collection.
            if (position < 0 || position > content.length()) {
                return;
            }

            if (position > 0) {
                content.charAt(position - 1);
                if (position > 0) {
                    content.charAt(position - 1);
                }
            }

            // Moves position to the index of the last character of the identifier under the
            // cursor. Example: in 'foo.barBaz;' with the cursor at offset 6, the scan stops at ';'
            // (offset 10) and position becomes 9. If the identifier runs to the end of the text,
            // position becomes content.length() - 1.
            if (startFromIdentifierEnd) {
                if (position < content.length()
                        && Character.isJavaIdentifierPart(content.charAt(position))) {
                    for (int counter = position; counter < content.length(); counter++) {
                        char ch = content.charAt(counter);
                        if (!Character.isJavaIdentifierPart(ch)) {
                            position = counter - 1;
                            break;
                        }

                        if (counter == content.length() - 1) {
                            position = counter;
                        }
                    }
                }
            }

            calculator = new AssitUtils.PositionCalculator(content, position, false);

            char[] fileName = cu.getFileName();

            // The first constructor argument makes the scanner return comments as tokens, which
            // the doc-comment check needs. Scanning starts at the beginning of the file.
            Scanner scanner = new Scanner(true, false, false, sourceLevel,
                    new char[0][], new char[0][0], false);
            scanner.setSource(content.toCharArray());
            scanner.initialPosition = 0;
            try {
                int nextToken;
                // Reads tokens until one ends past the cursor or the text ends. If a doc-comment
                // token spans the cursor, edges included, only doc-tag completion runs and the
                // method returns.
                do {
                    nextToken = scanner.getNextToken();
                    if (nextToken == TerminalTokens.TokenNameCOMMENT_JAVADOC
                            && scanner.getCurrentTokenStartPosition() <= position
                            && scanner.getCurrentTokenEndPosition() >= position) {
                        doJavaDocCompletion(content, position);
                        return;
                    }
                } while (scanner.getCurrentTokenEndPosition() <= position
                        && nextToken != TerminalTokens.TokenNameEOF);
            } catch (InvalidInputException e) {
            }

            // Reached after the doc-comment check, including when the scanner rejected malformed
            // input. The intact source is parsed only for the extraProcessing hook; the tree that
            // is indexed comes from the blanked copy, so the unfinished text on the cursor's line
            // never reaches the indexer.
            compilerEnvirons = new CompilerEnvirons();
            Parser parser = new Parser(compilerEnvirons, new NullReporter());
            String blankedContent = blankCompletionLine(content, position);
            ScriptOrFnNode parse = parser.parse(content, new String(fileName), 0);
            extraProcessing(parse);

            parse = parser.parse(blankedContent, new String(fileName), 0);

            // startPart is the typed prefix, dotted for member access (e.g. 'a.b.fo'). The source
            // range runs from its start to the position.
            String startPart = calculator.getCompletion();
            this.setSourceRange(position - startPart.length(), position);

            // Entries produced while indexing this module's tree go into localModuleIndex through
            // the requestor callback; the char-array form of addIndexEntry ignores its input. The
            // indexer also receives the position, on which getScopeAtFinalPosition later relies.
            final ILocalIndex localModuleIndex = new LocalIndex();
            JSModuleIndexer moduleIndexer = new JSModuleIndexer(
                    new String(cu.getFileName()), new SourceElementRequestorStub(),
                    new IIndexingRequestor2() {

                        @Override
                        public void addIndexEntry(char[] category, char[] key) {
                        }

                        @Override
                        public void addIndexEntry(IJSIndexEntry entry) {
                            localModuleIndex.addEntry(entry);
                        }

                    }, content, parse, position);
            moduleIndexer.index();

            // Combines the module's own index, the builtins and each buildpath library index into
            // the single index used by every lookup below.
            ComplexLocalIndex localIndex = new ComplexLocalIndex();
            localIndex.addIndex(localModuleIndex);

            localIndex.addIndex(Builtins.getIndex());
            // Builtins.getIndex() fills the library indexes, so they are looked up after it.
            List<ILocalIndex> libraryIndexes = this.calculateLibraryIndexes(cu);
            for (ILocalIndex libraryIndex : libraryIndexes) {
                localIndex.addIndex(libraryIndex);
            }

            // moduleName is set before the lookups below, all of which pass it to the index
            // searches.
            if (cu.getFileName() != null) {
                this.moduleName = new String(cu.getFileName());
            }

            // Do this call only after module is indexed and name is set. So
            // final scope would be properly set
            moduleIndexer.getScopeAtFinalPosition();

            // A member access such as 'obj.pr' goes to member completion and anything else to
            // global completion. Both position arguments of the global call receive the same
            // value.
            if (calculator.isMember()) {
                doCompletionOnMember(parse, cu, position, startPart,
                        localIndex, moduleIndexer);
            } else {
                doGlobalCompletion(parse, cu, position, position, startPart,
                        localIndex, content, moduleIndexer);
            }
        } finally {
            // Runs on every exit, including the early returns and CompletionOutOfTime, so the
            // proposals saved so far are handed over before endReporting closes the session.
            reportCollectedProposals();
            requestor.endReporting();
        }
    }

    /**
     * Resets per-call state. The priority level returns to 0, and saveProposal records that level
     * for each proposal.
     */
    private void initializeCompletion() {
        currentPriorityLevel = 0;

        collectedProposals.clear();
        priorities.clear();
    }

    /**
     * Reports proposals collected during completion to the requestor. Before
     * reporting proposals are filtered in order to remove similar items.
     */
    private void reportCollectedProposals() {
        // filterCollectedProposals accepts each chosen proposal on the requestor itself. This loop
        // then accepts the entries of the list it returns.
        List<CompletionProposal> toReport = filterCollectedProposals();
        for (CompletionProposal proposal : toReport) {
            requestor.accept(proposal);
        }
    }

    /**
     * Filters collected completion proposals and reports only those of the
     * highest priority level in each group.
     */
    private List<CompletionProposal> filterCollectedProposals() {
        // Buckets are keyed by insertion text and kept in first-saved order. In each bucket the
        // highest recorded level is found and only proposals at that level are accepted, so
        // equal-level proposals with the same text are all kept. Example: levels 0, 1, 1 report
        // the two level-1 proposals. saveProposal creates each bucket together with its first
        // proposal, so no bucket is empty.
        List<CompletionProposal> result = new ArrayList<CompletionProposal>();
        // Go on bucket by bucket. Process with all collected info and report
        // only some of proposals collected.
        for (Map.Entry<String, List<CompletionProposal>> entry : collectedProposals.entrySet()) {
            List<CompletionProposal> proposals = entry.getValue();
            int maxPriorityLevel = Integer.MIN_VALUE;

            // Calculate maximum priority level in bucket
            for (CompletionProposal proposal : proposals) {
                // This local shadows the field of the same name and holds only this proposal's
                // level.
                int currentPriorityLevel = getPriorityLevel(proposal);
                maxPriorityLevel = (currentPriorityLevel > maxPriorityLevel) ? currentPriorityLevel
                        : maxPriorityLevel;
            }

            // Report proposals of priority level
            for (CompletionProposal proposal : proposals) {
                int currentLevel = getPriorityLevel(proposal);
                if (currentLevel == maxPriorityLevel) {
                    requestor.accept(proposal);
                }
            }
        }

        return result;
    }

    /**
     * Returns proposal priority.
     */
    private int getPriorityLevel(CompletionProposal proposal) {
        // Lookup is by object identity because priorities is an IdentityHashMap. A proposal
        // missing from it counts as level 0.
        Integer lvl = priorities.get(proposal);
        int currentPriorityLevel = 0;
        if (lvl != null) {
            currentPriorityLevel = lvl;
        }
        return currentPriorityLevel;
    }

    /**
     * Gathers the index of every library named on the project's raw buildpath. An entry qualifies
     * when its path has exactly two segments and the first equals the library marker string; the
     * second segment is the library name. Unknown libraries and libraries without an index are
     * skipped. A module with no model element or project yields an empty list, and a
     * ModelException is printed and the list is returned as it stands.
     */
    private List<ILocalIndex> calculateLibraryIndexes(ISourceModule module) {
        List<ILocalIndex> toReturn = new ArrayList<ILocalIndex>();

        IModelElement modelElement = module.getModelElement();
        if (modelElement != null) {
            IScriptProject scriptProject = modelElement.getScriptProject();
            if (scriptProject != null) {
                try {
                    IBuildpathEntry[] entries = scriptProject
                            .getRawBuildpath();
                    if (entries != null) {
                        for (IBuildpathEntry entry : entries) {
                            if (entry.getPath() != null
                                    && entry.getPath().segmentCount() == 2
                                    && entry.getPath().segment(0) != null
                                    && entry.getPath().segment(0)
                                            .equals("com.privavik.javascript.core.LIBRARY")) {
                                String libraryName = entry.getPath().segment(1);
                                Library library = LibraryManager.getManager()
                                        .getLibraryByName(libraryName);

                                if (library != null) {
                                    ILocalIndex libraryIndex = Builtins
                                            .getLibraryIndex(library);

                                    if (libraryIndex != null) {
                                        toReturn.add(libraryIndex);
                                    }
                                }
                            }
                        }
                    }
                } catch (ModelException e) {
                    e.printStackTrace();
                }
            }
        }

        return toReturn;
    }

    /**
     * Executes 'complete' operation for case of completion on 'member'
     * structure. In this case we should propose results like 'method'
     * 'variable' and 'field' names. In this case we should propose only results
     * that match by '.' started structure.
     */
    private void doCompletionOnMember(ScriptOrFnNode parseResult,
            ISourceModule cu, int position, String startPart,
            ILocalIndex localIndex, JSModuleIndexer indexer) {

        // Here the project name is null, not empty, when the module has no script project.
        IScriptProject project = cu.getModelElement().getScriptProject();
        String projectName = project == null ? null : project.getProject()
                .getName();

        // An owner and the member being typed are both required. The member may be empty after a
        // trailing dot.
        List<String> parts = this.getParts(startPart);
        if (parts.size() < 2) {
            return;
        }

        // Replacement starts right after the last dot. Example: startPart 'a.b.fo' at position 30
        // gives 30 - (6 - 3 - 1) = 28, the offset of 'fo'.
        int replaceStart = position
                - (startPart.length() - startPart.lastIndexOf('.') - 1);

        // The first part's types, widened by their supertypes, seed the walk over the remaining
        // parts.
        Set<String> firstEntryTypes = getFirstPartTypes(localIndex, projectName, parts
                .get(0), indexer, moduleName);
        firstEntryTypes = StructureUtils.addSupertypesStr(firstEntryTypes,
                projectName, localIndex);

        // Check if code assist session should be already finished.
        this.abortIfTimeLimit();

        // The parts after the first. The last of them is the prefix that resolveSequence matches
        // by prefix.
        List<String> memberParts = new ArrayList<String>();
        for (int i = 1; i < parts.size(); i++) {
            memberParts.add(parts.get(i));
        }

		// Starts its own resolving context from the current time, separate from this call's
		// startTime.
		Collection<IJSIndexEntry> entriesToPropose = resolveSequence(
				firstEntryTypes, memberParts, localIndex, projectName, moduleName,
				false, new ReferenceResolvingContext(System.currentTimeMillis()));

        // Check if code assist session should be already finished.
        this.abortIfTimeLimit();

        if (entriesToPropose == null || entriesToPropose.size() == 0) {
            return;
        }

        HashSet<String> proposed = new HashSet<String>();
        // A member whose name equals the fully typed last part is not proposed again. An empty
        // last part, from a trailing dot, keeps every member.
        String lastPart = parts.get(parts.size() - 1);
        for (IJSIndexEntry entry : filterEntries(entriesToPropose)) {
            if (lastPart.length() != 0 && lastPart.equals(entry.getName())) {
                continue;
            }

            // Same category-plus-name deduplication as in global completion.
            if (proposed.contains(entry.getCategory() + entry.getName())) {
                continue;
            }

            proposed.add(entry.getCategory() + entry.getName());

            proposeEntry(entry, replaceStart, new ReferenceTypeResolver(
                    projectName, moduleName, localIndex));
        }
    }

    /**
     * Executes 'complete' operation for global scope. After a 'new' keyword
     * only types are proposed.
     */
    private void doGlobalCompletion(ScriptOrFnNode parseResult,
            ISourceModule cu, int position, int pos, String startPart,
            ILocalIndex localIndex, String moduleContent, JSModuleIndexer indexer) {
        // Example: for 'x = new Fo' with the cursor after 'Fo', only types whose names start with
        // 'Fo' are proposed.
        if (isNewCompletion(moduleContent, pos, startPart)) {
            newInstanceCompletion(cu, localIndex, startPart);
        } else {
            abstractGlobalCompletion(cu, startPart, localIndex, pos, indexer);
        }
    }

    private void doJavaDocCompletion(String content, int offset) {
        StringBuilder bld = new StringBuilder();

        for (int index = offset - 1; index > 0; index--) {
            char c = content.charAt(index);

            if (Character.isJavaIdentifierPart(c) || c == '@') {
                bld.append(c);
            } else {
                break;
            }
        }

        bld = bld.reverse();

        String completeOn = bld.toString();
        for (String[] s : javadocCompletions) {
            String tag = "@" + s[0];
            if (tag.toLowerCase().startsWith(completeOn.toLowerCase())) {
                CompletionProposal proposal = createProposal(
                        3, offset
                                - bld.length());

                proposal.setName(s[0].toCharArray());
                proposal.setCompletion(tag.toCharArray());
                proposal.setReplaceRange(offset - bld.length(), offset);
                proposal.extraInfo = s;

                // Doc-tag proposals go straight to the requestor, outside the priority buckets.
                this.requestor.accept(proposal);
            }
        }
    }

    /**
     * Allows subclasses to post-process the initial parse tree.
     */
    protected void extraProcessing(ScriptOrFnNode ast) {
    }

    protected int getEndOfEmptyToken() {
        return 0;
    }

    public IAssistParser getParser() {
        return null;
    }

    /**
     * Splits mixed string to 'dotted' parts. A trailing dot adds an empty
     * part.
     */
    private List<String> getParts(String startPart) {
        // String.split drops trailing empty strings, so the check below restores the empty final
        // part after a trailing dot. startPart must be non-empty because its last character is
        // read.
        String[] partsArray = startPart.split(Messages.JavaScriptCompletionEngine_73);
        List<String> parts = new ArrayList<String>();
        for (String part : partsArray) {
            parts.add(part);
        }
        if (startPart.charAt(startPart.length() - 1) == '.') {
            parts.add("");
        }

        return parts;
    }

    private boolean isNewCompletion(String moduleContent, int pos,
            String startPart) {
        // Decides whether the word just before the typed prefix is exactly 'new'. The prefix must
        // start at offset 5 or later, then whitespace is skipped backwards and the identifier
        // before it is taken. Example: 'x = new Fo' with pos 10 and startPart 'Fo' gives a prefix
        // start of 8; the space at 7 is skipped to 'w' at 6, the identifier scan stops at the
        // space at 3, and substring(4, 7) is 'new'.
        if (pos < 3) {
            return false;
        }

        // Something has to precede the token
        if (pos - startPart.length() < 5) {
            return false;
        }

        int previousNonWhitespacePos = this.skipWhitespaceBackwards(
                moduleContent, pos - startPart.length() - 1);
        if (previousNonWhitespacePos == -1) {
            return false;
        }

        int previousIdentifierStart = this.skipIdentifierBackwards(
                moduleContent, previousNonWhitespacePos);

        // A -1 means the identifier runs back to the start of the text, which is rejected. A start
        // equal to the non-whitespace position means that character is not an identifier part, for
        // example an operator.
        if (previousIdentifierStart == -1
                || previousIdentifierStart >= previousNonWhitespacePos) {
            return false;
        }

        String previousIdentifier = moduleContent.substring(
                previousIdentifierStart + 1, previousNonWhitespacePos + 1);

        if ("new".equals(previousIdentifier)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns <code>true</code> if completion starts from the end of the
     * identifier at the cursor.
     */
    public boolean isStartFromIdentifierEnd() {
        return startFromIdentifierEnd;
    }

    /**
     * Returns the use engine flag.
     */
    public boolean isUseEngine() {
        return useEngine;
    }

    /**
     * Proposes types whose names start with startPart, taken from the local and project-wide
     * indexes. The project path is built from a Messages string plus the project name, which stays
     * empty when there is no project.
     */
    private void newInstanceCompletion(ISourceModule cu, ILocalIndex localIndex,
            String startPart) {
        IScriptProject project = cu.getModelElement().getScriptProject();
        String projectName = "";
        if (project != null && project.getProject() != null) {
            projectName = project.getProject().getName();
        }

        Set<IJSIndexEntry> entries = new HashSet<IJSIndexEntry>();
        // Global Search
        List<IJSIndexEntry> globalTypeEntries = IndexSearcher.find(
                Messages.JavaScriptCompletionEngine_76 + projectName, "JS_TYPE", startPart,
                moduleName, true);

        Set<IJSIndexEntry> localTypeEntries = localIndex
                .findEntriesStartingWith("JS_TYPE", startPart);

        entries.addAll(localTypeEntries);
        entries.addAll(globalTypeEntries);

        for (IJSIndexEntry entry : filterEntries(entries)) {
            // Skips a type whose name equals the fully typed startPart, or whose name contains the
            // marker string taken from Messages.
            if (entry instanceof TypeJSIndexEntry
                    && (entry.getName().equals(startPart) || entry.getName()
                            .contains(Messages.JavaScriptCompletionEngine_77))) {
                continue;
            }

            // The two-argument overload is used, so these proposals take the inherited start and
            // end positions and skip the time check.
            proposeEntry(entry, new ReferenceTypeResolver(projectName,
                    moduleName, localIndex));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.dltk.codeassist.ScriptCompletionEngine#processFieldName(org
     * .eclipse.dltk.core.IField, java.lang.String)
     */
    protected String processFieldName(IField field, String token) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.dltk.codeassist.ScriptCompletionEngine#processMethodName(
     * org.eclipse.dltk.core.IMethod, java.lang.String)
     */
    protected String processMethodName(IMethod method, String token) {
        return method.getElementName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.dltk.codeassist.ScriptCompletionEngine#processTypeName(org
     * .eclipse.dltk.core.IType, java.lang.String)
     */
    protected String processTypeName(IType type, String token) {
        return null;
    }

    /**
     * Registers extra proposal element.
     * 
     * @param entry
     * @param startPosition
     * @param typeResolver
     */
    private void proposeEntry(IJSIndexEntry entry, int startPosition,
            IReferenceTypeResolver typeResolver) {
        // Picks a proposal kind from the entry's class and modifier bits and checks the time bound
        // first, so a long proposal list can stop partway. The proposal is then saved under its
        // name for the priority filter.
        int proposalKind = 0;

        // Check if we allowed to return results
        abortIfTimeLimit();

        if (entry instanceof FunctionJSIndexEntry) {
            if ((entry.getModifiers() & 0x40000) != 0) {
                proposalKind = 5;
            } else if ((entry.getModifiers() & 0x4000) != 0) {
                proposalKind = 25;
            } else {
                proposalKind = 24;
            }
            proposalKind = 10;
        } else if (entry instanceof VariableJSIndexEntry) {
            // Variables get one of three kinds; the bits are tested in order and the first set one
            // decides. Entries of other classes keep kind 0.
            if ((entry.getModifiers() & 0x80000) != 0) {
                proposalKind = 1;
            } else if ((entry.getModifiers() & 0x4000) != 0) {
                proposalKind = 23;
            } else {
                proposalKind = 4;
            }
        } else if (entry instanceof TypeJSIndexEntry) {
            proposalKind = 7;
        }

        CompletionProposal proposal = createProposal(proposalKind,
                actualCompletionPosition);

        char[] name = entry.getName().toCharArray();
        proposal.setName(name);
        proposal.setCompletion(name);
        // The range is the engine's current source range made relative to offset. Both the name
        // and the inserted text are the entry's bare name.
        proposal.setReplaceRange(startPosition - offset, endPosition - offset);
        // The entry and its resolver travel with the proposal so the requestor can later read the
        // entry and resolve its reference types.
        proposal.extraInfo = entry;
        proposal.extraInfo2 = typeResolver;

        // The proposal is queued rather than accepted, so the bucket filter can choose among
        // proposals with the same text.
        saveProposal(proposal);
    }

    /**
     * Registers extra proposal element.
     * 
     * @param entry
     * @param typeResolver
     */
    private void proposeEntry(IJSIndexEntry entry,
            IReferenceTypeResolver typeResolver) {
        // Kinds here depend only on the entry's class, not on modifier bits, and no time check is
        // made.
        int proposalKind = 0;
        if (entry instanceof FunctionJSIndexEntry) {
            proposalKind = 5;
            proposalKind = 10;
        } else if (entry instanceof VariableJSIndexEntry) {
            proposalKind = 4;
        } else if (entry instanceof TypeJSIndexEntry) {
            proposalKind = 7;
        }

        CompletionProposal proposal = createProposal(proposalKind,
                actualCompletionPosition);

        char[] name = entry.getName().toCharArray();
        proposal.setName(name);
        proposal.setCompletion(name);
        proposal.setReplaceRange(startPosition - offset, endPosition - offset);
        proposal.extraInfo = entry;
        proposal.extraInfo2 = typeResolver; // resolver of reference types

        saveProposal(proposal);
    }

    /**
     * Keywords bypass saveProposal, so a keyword and an entry with the same text are both reported
     * regardless of priority.
     */
    private void proposeKeyword(String keyword) {
        CompletionProposal proposal = createProposal(
                2, actualCompletionPosition);

        char[] name = keyword.toCharArray();
        proposal.setName(name);
        proposal.setCompletion(name);
        proposal.setReplaceRange(startPosition - offset, endPosition - offset);

        this.requestor.accept(proposal);
    }

    /**
     * Sets whether completion starts from the end of the identifier at the
     * cursor.
     * 
     * @param startFromIdentifierEnd
     */
    public void setStartFromIdentifierEnd(boolean startFromIdentifierEnd) {
        this.startFromIdentifierEnd = startFromIdentifierEnd;
    }

    public void setUseEngine(boolean useEngine) {
        this.useEngine = useEngine;
    }

    /**
     * Returns the index of the first non-identifier character at or below pos, or -1 when every
     * character from pos down to 0 is an identifier part. pos must be less than content.length().
     */
    private int skipIdentifierBackwards(String content, int pos) {
        for (int i = pos; i >= 0; i--) {
            char ch = content.charAt(i);
            if (!Character.isJavaIdentifierPart(ch)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same backward scan as skipIdentifierBackwards, but it stops at the first non-whitespace
     * character, or returns -1 if there is none down to 0.
     */
    private int skipWhitespaceBackwards(String content, int pos) {
        for (int i = pos; i >= 0; i--) {
            char ch = content.charAt(i);
            if (!Character.isWhitespace(ch)) {
                return i;
            }
        }

        return -1;
    }

    private void saveProposal(CompletionProposal proposal) {
        if (proposal == null) {
            return;
        }

        // Buckets are keyed by completion text, and a bucket is created on its first use. Each
        // proposal is tagged with the level that initializeCompletion sets to 0, and
        // filterCollectedProposals later compares these levels.
        List<CompletionProposal> proposals = collectedProposals.get(new String(
                proposal.getCompletion()));
        if (proposals == null) {
            proposals = new ArrayList<CompletionProposal>();
            collectedProposals.put(new String(proposal.getCompletion()),
                    proposals);
        }
        proposals.add(proposal);
        priorities.put(proposal, currentPriorityLevel);
    }
}
