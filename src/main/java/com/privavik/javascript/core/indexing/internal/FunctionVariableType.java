/*
 * Common contract for function types that can describe themselves as a JSFunctionDescription.
 */
package com.privavik.javascript.core.indexing.internal;

interface FunctionVariableType {
    public JSFunctionDescription getMethodDescription();
}
