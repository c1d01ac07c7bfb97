/*
 * Turns a mixed collection of types into a set of names. Strings are kept as they are, each
 * reference type becomes a fixed placeholder, and any other object is dropped. The LinkedHashSet
 * keeps first-seen order and removes duplicates: ["A", ref1, "A", ref2] gives ["A", "<Reference
 * type>"].
 */
package com.privavik.javascript.core.indexing.internal;

import com.privavik.javascript.core.epl.resolver.IReferenceTypeResolver;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ReferenceTypeResolver implements IReferenceTypeResolver {
    private final String projectName;
    private final String currentModuleName;
    private final ILocalIndex localIndex;

    public ReferenceTypeResolver(final String projectName, final String currentModuleName, final ILocalIndex localIndex) {
        this.projectName = projectName;
        this.currentModuleName = currentModuleName;
        this.localIndex = localIndex;
    }

    public Set<String> resolve(final Collection<Object> types) {
        final Set<String> result = new LinkedHashSet<String>();
        for (final Object type : types) {
            if (type instanceof String)
                result.add((String) type);
            else if (type instanceof IReferenceVariableType)
                try {
                    result.add("<Reference type>");
                } catch (final Throwable e) {
                    // IGNORE
                }
        }

        return result;
    }
}
