/*
 * A node in a tree of scopes, holding a link to its parent and the set of method names recorded as
 * reported. isMethodReported checks only this scope's own set, not its parents'.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OutlineScope {
    private final OutlineScope parent;

    private final List<OutlineScope> children = new ArrayList<OutlineScope>(0);
    private final Set<String> reportedMethods = new HashSet<String>();

    /**
     * The parent is null for a root scope.
     */
    public OutlineScope(final OutlineScope parent) {
        this.parent = parent;
    }

    public void addChild(final OutlineScope child) {
        this.children.add(child);
    }

    public OutlineScope getParent() {
        return this.parent;
    }

    public boolean isMethodReported(final String methodName) {
        return this.reportedMethods.contains(methodName);
    }

    public void methodReported(final String methodName) {
        this.reportedMethods.add(methodName);
    }
}
