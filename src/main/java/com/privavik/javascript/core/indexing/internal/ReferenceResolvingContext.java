/*
 * Carries the start time of a resolution and a recursion depth. increase returns a new context one
 * level deeper with the same start time and leaves this one unchanged. shouldAbort becomes true
 * once more than 1000 ms have passed since that start.
 */
package com.privavik.javascript.core.indexing.internal;

public class ReferenceResolvingContext {
    /**
     * Only declared here; nothing in this class checks depth against it.
     */
    public static final int MAX_DEPTH = 2;
    private int recursionDepth;

    

    private long startTime;

    public ReferenceResolvingContext(final long startTime) {
        this.startTime = startTime;
    }

    public int getRecursionDepth() {
        return this.recursionDepth;
    }

    public ReferenceResolvingContext increase() {
        final ReferenceResolvingContext toReturn = new ReferenceResolvingContext(this.startTime);
        toReturn.setRecursionDepth(this.getRecursionDepth() + 1);
        return toReturn;
    }

    public void setRecursionDepth(final int recursionDepth) {
        this.recursionDepth = recursionDepth;
    }

    public boolean shouldAbort() {
        // Compared with System.currentTimeMillis, so the start time must be in the same
        // milliseconds clock.
        if (System.currentTimeMillis() - this.startTime > 1000)
            return true;
        return false;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
}
