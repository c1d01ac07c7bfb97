/*
 * Stores one JavaScript variable: its name, declaration offsets, doc comment, modifiers, implicit
 * and field flags, and a set of types. Variables can be linked as references of each other.
 * addType with another description links the two both ways and copies types between them. A plain
 * type added later is also pushed to every linked variable. mergeInto folds a second description
 * into this one, and asDLTKFieldInfo turns the name and offsets into a DLTK field record.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.dltk.compiler.ISourceElementRequestor;

/**
 * Description of a single type of JavaScript variable.
 * 
 * <p>
 * Variable can be described in different ways, but sometimes it is very
 * convenient to keep it as a set of types.
 */
public class JSVariableDescription implements Cloneable {

    /**
     * Variable name.
     */
    private final String name;

    /** Variable types. */
    private final Set<Object> types = new HashSet<Object>();

    /**
     * Variables linked through addType or mergeInto; a plain type added to this variable is also
     * added to each of them.
     */
    private final Set<JSVariableDescription> references = new HashSet<JSVariableDescription>();

    /**
     * Creates new <code>JSVariableDescription</code> object.
     * 
     * @param name
     *            variable name.
     * @param startOffset
     *            variable declaration start in the script text.
     * @param endOffset
     *            variable declaration end in the script text.
     */
    public JSVariableDescription(final String name, int startOffset, int endOffset, String comment) {
        // A start offset of 0 counts as unknown, so the end offset is used in its place: (0, 15)
        // gives start 15, end 15.
        this.name = name;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        if (startOffset == 0)
            this.startOffset = endOffset;
        this.comment = comment;
    }

    /**
     * Variable declaration start in the script text.
     */
    private int startOffset;

    /**
     * Variable declaration end in the script text.
     */
    private int endOffset;

    /**
     * Stored and copied by clone, but not passed on by asDLTKFieldInfo.
     */
    private int modifiers;

    private String comment;

    /**
     * Decides in mergeInto whose function types win; after a merge the flag stays set only if both
     * sides were implicit.
     */
    private boolean isImplicit;
    private boolean isField;

    /**
     * Adds a reference to another variable; a variable never references itself.
     * 
     * @param ref
     *            referenced variable.
     */
    private void addReference(JSVariableDescription ref) {
        // Skipping itself keeps a variable from appearing in its own reference set.
        if (ref != this)
            this.references.add(ref);
    }

    /**
     * Unlike addType, this does not pass the type on to references, so adding a type never loops
     * around a cycle of linked variables.
     */
    private void addSimpleType(Object type) {
        this.types.add(type);
    }

    private void addSimpleTypes(Set<Object> types) {
        if (types == null || types.size() == 0)
            return;

        this.types.addAll(types);
    }

    /**
     * A description is never added as a type of itself.
     */
    public void addType(Object type) {
        if (this == type)
            return;

        if (type instanceof JSVariableDescription) {
            // A description is not stored in the type set. It becomes a reference, and its current
            // types are exchanged with this variable's types.
            JSVariableDescription referenceToAdd = (JSVariableDescription) type;

            // Each existing reference is first linked to the new variable and then given its
            // types. The two calls happen before the new variable is added, so it is not linked to
            // itself.
            for (JSVariableDescription reference : this.references) {
                reference.addReference(referenceToAdd);
            }
            for (JSVariableDescription reference : this.references) {
                reference.addSimpleTypes(referenceToAdd.getTypes());
            }
            this.references.add(referenceToAdd);
            referenceToAdd.addReference(this);

            // The order matters: this variable first takes the other's types, so the other then
            // receives the combined set.
            this.addSimpleTypes(referenceToAdd.getTypes());
            referenceToAdd.addSimpleTypes(this.getTypes());

            return;
        }

        this.types.add(type);

        // Plain types are also pushed to direct references through addSimpleType, which does not
        // propagate any further.
        for (JSVariableDescription reference : this.references) {
            reference.addSimpleType(type);
        }
    }

    /**
     * Each element goes through addType, so descriptions in the collection are linked rather than
     * stored as types.
     */
    public void addTypes(Collection<Object> typesToAdd) {
        if (typesToAdd == null || typesToAdd.size() == 0)
            return;

        for (Object type : typesToAdd) {
            this.addType(type);
        }
    }

    /**
     * The declaration start and the name start both use startOffset. The comment, modifiers and
     * types are not carried over.
     */
    public ISourceElementRequestor.FieldInfo asDLTKFieldInfo() {
        final ISourceElementRequestor.FieldInfo info = new ISourceElementRequestor.FieldInfo();
        info.name = this.getName();
        info.declarationStart = this.getStartOffset();
        info.nameSourceStart = this.getStartOffset();
        info.nameSourceEnd = this.getEndOffset();
        
        return info;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Built through the constructor, so a start offset of 0 is replaced by the end offset in
        // the copy as well.
        final JSVariableDescription result = new JSVariableDescription(this
                .getName(), this.getStartOffset(), this.getEndOffset(), this
                .getComment());
        result.setImplicit(this.getIsImplicit());
        // The copy has no references yet, so addTypes only fills the copy's own set here.
        result.addTypes(this.getTypes());
        // References are copied one way only: the referenced variables get no link back to the
        // clone.
        for (JSVariableDescription reference : this.references) {
            result.addReference(reference);
        }
        result.setModifiers(this.getModifiers());
        result.isField = this.isField;
        return result;
    }

    public String getComment() {
        return this.comment;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    public boolean getIsImplicit() {
        return this.isImplicit;
    }

    public int getModifiers() {
        return this.modifiers;
    }

    /**
     * Returns variable name.
     * 
     * @return variable name.
     */
    public String getName() {
        return this.name;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    /**
     * Returns JavaScript types associated with this variable.
     * 
     * @return <code>Set&lt;Object&gt;</code> with JavaScript types.
     */
    public Set<Object> getTypes() {
        // The live set is returned, so changes made by callers show up in this variable.
        return this.types;
    }

    public boolean isField() {
        return this.isField;
    }

    /**
     * When the source is implicit and this variable already has a function type, the source's
     * FunctionVariableType entries are skipped. When this is implicit and the source is not, an
     * explicit function type from the source replaces this variable's function types. In every
     * other case the type sets are simply united.
     */
    public void mergeInto(JSVariableDescription source) {
        if (source.getTypes() != null) {
            if (source.isImplicit) {
                if (StructureUtils.hasFunctionType(this) != null) {
                    for (Object type : source.getTypes()) {
                        if (!(type instanceof FunctionVariableType)) {
                            this.types.add(type);
                        }
                    }
                } else {
                    this.types.addAll(source.getTypes());
                }
            } else if (this.isImplicit && !source.isImplicit) {
                // The function types are collected first and removed afterwards, so the set is not
                // changed while it is being iterated.
                if (StructureUtils.hasFunctionType(source) != null) {
                    final List<Object> typesToRemove = new ArrayList<Object>();
                    for (Object type : this.types) {
                        if (type instanceof FunctionVariableType) {
                            typesToRemove.add(type);
                        }
                    }
                    this.types.removeAll(typesToRemove);
                }
                this.types.addAll(source.getTypes());
            } else {
                this.types.addAll(source.getTypes());
            } 
        }

        // A zero start counts as unset. Otherwise the earlier non-zero start wins and brings its
        // own end: this 40–45 merged with source 10–14 gives 10–14.
        if (this.startOffset == 0) {
            this.startOffset = source.startOffset;
            this.endOffset = source.endOffset;
        } else if (source.startOffset != 0 && source.startOffset < this.startOffset) {
			this.startOffset = source.startOffset;
			this.endOffset = source.endOffset;
        }

        this.isImplicit = this.isImplicit && source.isImplicit;

        // Source references are copied one way, excluding this variable itself.
        for (JSVariableDescription reference : source.references) {
            if (this != reference)
                this.references.add(reference);
        }
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setField(boolean isField) {
        this.isField = isField;
    }

    public void setImplicit(boolean isImplicit) {
        this.isImplicit = isImplicit;
    }

    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }
    
    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }
    
    public void setEndOffset(int offset) {
        this.endOffset = offset;
    }
}
