package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SDocParser {

    public static List<ScriptDocComment> parseComments(final String comment) {
        List<ScriptDocComment> result = new ArrayList<ScriptDocComment>();

        String line = null;
        int lineStartPos = 0;

        boolean inComment = false;
        ScriptDocComment currentComment = null;
        String currentTag = null;
        StringBuilder currentValue = new StringBuilder();

        String currentLine;
        // readLine returns null once the offset reaches the end of the text, which ends the loop.
        while ((currentLine = SDocParser.readLine(lineStartPos, comment)) != null) {
            // Lines keep their terminators, so adding their length moves the offset exactly to the
            // next line. lineEndPos becomes the comment's position when its closing line is read.
            final int lineEndPos = lineStartPos + currentLine.length();
            lineStartPos += currentLine.length();
            
            line = currentLine;

            // CR LF is tested first so that both characters are removed, not only the LF.
            if (line.endsWith("\r\n")) // CR LF line end
                line = line.substring(0, line.length() - 2);
            else if (line.endsWith("\n")) // LF line end
                line = line.substring(0, line.length() - 1);
            else if (line.endsWith("\r")) // CR line end
                line = line.substring(0, line.length() - 1);

            if (inComment) {
                // Blank lines inside a comment add nothing to the current value.
                if (line.trim().length() == 0)
                    continue;

                // Any other text on the closing line is discarded. A pending tag, or else the text
                // gathered as the abstract, is stored before the comment is finished.
                if (line.trim().startsWith("*/")) {
                    if (currentTag != null)
                        currentComment.addTag(currentTag, currentValue.toString());
                    else
                        currentComment.setCommentAbstract(currentValue.toString());

                    // Add the comment
                    currentComment.setPos(lineEndPos);
                    inComment = false;
                    // Comments carrying an @ignore tag are parsed but left out of the result.
                    if (!currentComment.hasTag("@ignore"))
                        result.add(currentComment);
                    currentComment = null;

                    // Reset so that the next comment starts with an empty value and no pending
                    // tag.
                    currentValue = new StringBuilder();
                    currentTag = null;

                    continue;
                } else {
                    // Ok, currently we are in comment and we have a line
                    // that should be processed
                    line = SDocParser.removeCommentLinePrefix(line);

                    // A new tag closes the text gathered so far. Before any tag that text is the
                    // abstract; otherwise it becomes the previous tag's value.
                    if (line.startsWith("@")) {
                        if (currentTag == null)
                            currentComment.setCommentAbstract(currentValue.toString());
                        else
                            currentComment.addTag(currentTag, currentValue.toString());

                        currentValue.delete(0, currentValue.length());

                        // The tag name ends at the first space or tab, whichever comes first.
                        // "@param {String} name" gives the tag "@param" with the value "{String}
                        // name".
                        final int firstSpace = line.indexOf(' ');
                        final int firstTab = line.indexOf('\t');

                        int pos = -1;
                        if (firstSpace != -1)
                            pos = firstSpace;
                        if (firstTab != -1) {
                            if (pos != -1)
                                pos = pos < firstTab ? pos : firstTab;
                            else
                                pos = firstTab;
                        }

                        if (pos != -1) {
                            currentTag = line.substring(0, pos);

                            String val = "";
                            if ((pos + 1) < line.length())
                                val = line.substring(pos + 1);

                            if (val.length() != 0)
                                currentValue.append(val);

                            continue;
                        } else {
                            // With no whitespace, the whole line is the tag, and its value comes
                            // only from any lines that follow.
                            currentTag = line;
                            continue;
                        }
                    } else {
                        // Continuation lines are appended with nothing between them, so "first"
                        // and "second" become "firstsecond".
                        currentValue.append(line);
                    }
                }
            } else {
                if (line.trim().startsWith("/**")) {
                    // A comment that closes on its opening line is read as if its text stood on a
                    // line of its own.
                    final int openPos = line.indexOf("/**") + 3;
                    final int closePos = line.indexOf("*/", openPos);
                    if (closePos != -1) {
                        // Each comment found this way gets this line's end as its position, like a
                        // comment closed on a later line.
                        for (ScriptDocComment single : SDocParser.parseComments("/**\n * "
                                + line.substring(openPos, closePos).trim() + "\n */")) {
                            single.setPos(lineEndPos);
                            result.add(single);
                        }
                    } else {
                        inComment = true;
                        currentComment = new ScriptDocComment();
                    }
                }
            }
        }
        
        return result;
    }

    public static String getID(final ScriptDocComment comment) {
        return comment.getTagValue("@id");
    }

    public static Map<String, String> getParameters(final ScriptDocComment comment) {
        Map<String, String> result = new LinkedHashMap<String, String>();

        for (int i = 0; i < comment.getTags().size(); i++) {
            String tag = comment.getTags().get(i);
            String value = comment.getValues().get(i);

            if (tag.equals("@param")) {
                // The value is split on single whitespace characters, so the name must follow the
                // type after exactly one of them.
                String[] parts = value.split("\\s");
                if (parts != null && parts.length >= 2) {
                    if (parts[0].startsWith("{") && parts[0].endsWith("}") && parts[0].length() > 2) {
                        String type = parts[0].substring(1, parts[0].length() - 1);
                        String name = parts[1];

                        result.put(name, type);
                    }
                }
            }
        }

        return result;
    }
    
    public static String[] getSplitID(final ScriptDocComment comment) {
        final String id = comment.getTagValue("@id");
        // A missing or empty @id gives null; otherwise "a.b.c" gives ["a", "b", "c"].
        if ((id == null) || (id.length() == 0))
            return null;
        
        return id.split("\\.");
    }
    
    /**
     * Same as getSplitID, but as a list; null in the same cases.
     */
    public static List<String> getSplitIDAsList(final ScriptDocComment comment) {
        final String[] splitID = SDocParser.getSplitID(comment);
        if (splitID == null)
            return null;
        
        final List<String> result = new ArrayList<String>(splitID.length);
        for (int i = 0; i < splitID.length; i++) {
            result.add(splitID[i]);
        }
        
        return result;
    }

    /**
     * Returns type value without brackets
     */
    public static String getType(final ScriptDocComment comment) {
        // Braces are removed only when both are present. An opening brace without a closing one
        // gives null. Only the part before the first comma is kept, and "Object" counts as no
        // type. For example, "{Number, String}" gives "Number".
        String toReturn = comment.getTagValue("@type");
        if (toReturn == null)
            return null;

        toReturn = toReturn.trim();
        
        if (toReturn.startsWith("{")) {
            if (!toReturn.endsWith("}"))
                return null;
            
            toReturn = toReturn.substring(1, toReturn.length() - 1);
        }
        
        if (toReturn.contains(",")) {
            final int commaIndex = toReturn.indexOf(",");
            toReturn = toReturn.substring(0, commaIndex);
            toReturn = toReturn.trim();
        }

        if ("Object".equals(toReturn))
            return null;
        
        return toReturn;
    }
    
    public static String getBaseType(final ScriptDocComment comment) {
        // @base takes precedence over @extends when both are present.
        String toReturn = comment.getTagValue("@base");
        if (toReturn == null)
            toReturn = comment.getTagValue("@extends");

        if (toReturn != null)
            toReturn = toReturn.trim();
        
        return toReturn;
    }

    public static boolean isMethod(final ScriptDocComment comment) {
        // Returns false only when there is no @method tag and at least one of @class, @property or
        // @constructor is present. A comment with no tags counts as a method.
        if ((comment.getTagValue("@method") == null)
                && ((comment.getTagValue("@class") != null) || (comment.getTagValue("@property") != null) || (comment
                        .getTagValue("@constructor") != null)))
            return false;

        return true;
    }

    /**
     * Returns the text from lineStartPos up to and including the next LF, CR or CR LF pair, or up
     * to the end of the text. It returns null when lineStartPos is at or past the end.
     */
    private static String readLine(final int lineStartPos, final String comment) {
        final StringBuffer result = new StringBuffer();

        for (int i = lineStartPos; i < comment.length(); i++) {
            // The last character always ends the final line, whatever it is, so the rest of the
            // text is returned in one piece.
            if (i == comment.length() - 1) { // This is the final line without
                // line end
                result.append(comment.substring(lineStartPos, comment.length()));
                break;
            } else {
                final char ch = comment.charAt(i);
                switch (ch) {
                case '\r':
                    // A CR followed by LF is consumed as one terminator, so the next line does not
                    // start with a lone LF.
                    if (i < (comment.length() - 1)) { // Not the last symbol in
                        // line
                        if (comment.charAt(i + 1) == '\n') // CR LF pair
                            i++;
                    }
                    // fall through
                case '\n':
                    result.append(comment.substring(lineStartPos, i + 1));
                    return result.toString();
                default:
                    continue;
                }
            }
        }

        if (result.length() == 0)
            return null;

        return result.toString();
    }

    /**
     * Drops everything up to the first '*' and one space after it: "   * text" gives "text". The
     * line is returned unchanged when the '*' is its last character, or when it is followed only
     * by a single space.
     */
    private static String removeCommentLinePrefix(final String line) {
        int starPos = line.indexOf('*');
        if (starPos == -1) // No star prefix
            return line;
        if (starPos == line.length() - 1) // No star prefix, star is last symbol
            return line;

        if (line.charAt(starPos + 1) == ' ')
            starPos++;

        if (starPos == line.length() - 1)
            return line;

        return line.substring(starPos + 1);
    }
}
