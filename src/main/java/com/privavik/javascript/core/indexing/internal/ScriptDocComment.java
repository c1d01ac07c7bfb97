/*
 * Holds the parsed form of one doc comment: the abstract text, the tag names and their values in
 * two lists paired by index, and a position in the source. A tag may occur more than once.
 * getTagValue returns the value of its first occurrence, and hasTag tests whether a tag is
 * present.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Inline documentation of a javascript element.
 */
public class ScriptDocComment {
    private String commentAbstract;

    /**
     * Paired with values by index: tags[i] owns values[i]. Only addTag keeps the two lists the
     * same length.
     */
    private final List<String> tags = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    /**
     * SDocParser sets this to the offset just after the comment's closing line.
     */
    private int pos = 0;

    public void addTag(final String tag) {
        this.addTag(tag, null);
    }

    /**
     * A null value is stored as "", so every tag has a non-null value.
     */
    public void addTag(final String tag, String tagValue) {
        if (tagValue == null)
            tagValue = "";

        this.tags.add(tag);
        this.values.add(tagValue);
    }

    public String getCommentAbstract() {
        return this.commentAbstract;
    }

    public int getPos() {
        return this.pos;
    }

    /**
     * The live list is returned, and getParameters reads it together with getValues by the same
     * index.
     */
    public List<String> getTags() {
        return this.tags;
    }

    /**
     * Only the first occurrence of a repeated tag is found.
     */
    public String getTagValue(final String tagName) {
        final int index = this.tags.indexOf(tagName);
        if (index == -1)
            return null;

        return this.values.get(index);
    }

    public List<String> getValues() {
        return this.values;
    }

    public void setCommentAbstract(final String commentAbstract) {
        this.commentAbstract = commentAbstract;
    }

    public void setPos(final int pos) {
        this.pos = pos;
    }

    /**
     * Returns content of ScriptDoc comment for this object, joining all
     * comment-related data.
     */
    @Override
    public String toString() {
        // Gives the abstract plus a space, then a CR LF, then each tag on its own line as "tag =
        // value", or just the tag when its value is empty. An abstract "Adds" with @param "x"
        // gives "Adds \r\n@param = x".
        final StringBuilder bld = new StringBuilder();
        bld.append("\r\n");
        for (int i = 0; i < this.tags.size(); i++) {
            final String tag = this.tags.get(i);
            final String value = this.values.get(i).length() == 0 ? "" : " = " + this.values.get(i);
            bld.append(tag + value);

            if (i != (this.tags.size() - 1))
                bld.append("\r\n");
        }

        return (this.commentAbstract == null ? "" : this.commentAbstract + " ") + bld.toString();
    }

    /**
     * Checks whether the comment contains the given tag.
     */
    public boolean hasTag(final String tag) {
        for (final String currentTag : this.tags) {
            if (tag.equals(currentTag)) {
                return true;
            }
        }

        return false;
    }
}
