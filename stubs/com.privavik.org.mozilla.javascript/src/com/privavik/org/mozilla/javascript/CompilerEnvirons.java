/*
 * Stand-in for the forked Rhino parser that the product was built on. The tree is built with
 * org.mozilla:rhino, see Parser.
 */
package com.privavik.org.mozilla.javascript;

/**
 * Parser settings. The callers only use the defaults, so there is nothing to set.
 */
public class CompilerEnvirons {
}
