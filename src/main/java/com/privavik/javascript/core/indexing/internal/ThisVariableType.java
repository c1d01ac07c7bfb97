/*
 * Declares an empty class with no fields or methods.
 */
package com.privavik.javascript.core.indexing.internal;

public class ThisVariableType {
}
