/*
 * Writes and reads collections of types through StructureWriter and StructureReader. The format is
 * a count, then for each item an integer tag followed by that item's data. Tag 0 means a plain
 * string. Tags 1 and 2 select reference type classes, which read their own data in their
 * constructors. The tag an item writes must match a case in create for it to be read back.
 */
package com.privavik.javascript.core.indexing.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReferenceFactory {
    public static final int DIRECT_TYPE = 0;

    public static final int CALL_SEQUENCE_TYPE = 1;

    public static final int SINGLE_CALL_RETURN_TYPE = 2;

    /**
     * Any tag other than 1 or 2 gives null, including DIRECT_TYPE, so strings must be handled by
     * the caller.
     */
    public static IReferenceVariableType create(final StructureReader reader, final int type) throws StructureReader.UnableToReadException {
        switch (type) {
        case CALL_SEQUENCE_TYPE:
            return new SequenceReferenceVariableType(reader);
        case SINGLE_CALL_RETURN_TYPE:
            return new FunctionReturnReferenceVariableType(reader);
        }

        return null;
    }

    public static List<IReferenceVariableType> deserializeReferenceCollection(final StructureReader reader)
            throws StructureReader.UnableToReadException {
        // The count is read first and sizes the list. A tag that create does not know puts a null
        // into the list.
        final int size = reader.readInteger();
        final List<IReferenceVariableType> result = new ArrayList<IReferenceVariableType>(size);
        for (int i = 0; i < size; i++) {
            final int typeType = reader.readInteger();
            final IReferenceVariableType type = ReferenceFactory.create(reader, typeType);
            result.add(type);
        }

        return result;
    }

    public static List<Object> deserializeTypesCollection(final StructureReader reader)
            throws StructureReader.UnableToReadException {
        final int size = reader.readInteger();
        final List<Object> result = new ArrayList<Object>(size);
        for (int i = 0; i < size; i++) {
            final int typeType = reader.readInteger();
            // A tag of 0 is followed by the string itself. Any other tag is handed to create,
            // which reads the data that follows.
            if (typeType == ReferenceFactory.DIRECT_TYPE) {
                result.add(reader.readString());
            } else {
                final IReferenceVariableType type = ReferenceFactory.create(reader, typeType);
                result.add(type);
            }
        }

        return result;
    }

    public static void serializeReferenceCollection(final Collection<IReferenceVariableType> collection,
            final StructureWriter writer) {
        writer.writeInteger(collection.size());
        for (final IReferenceVariableType type : collection) {
            // The tag comes from the object's own getType, so it must be 1 or 2 for
            // deserializeReferenceCollection to rebuild it.
            writer.writeInteger(type.getType());
            type.serializeData(writer);
        }
    }

    public static void serializeTypesCollection(final Collection<Object> collection, final StructureWriter writer) {
        writer.writeInteger(collection.size());
        for (final Object type : collection) {
            // Strings are written with tag 0 so that deserializeTypesCollection reads them back as
            // strings.
            if (type instanceof String) {
                writer.writeInteger(ReferenceFactory.DIRECT_TYPE);
                writer.writeString((String) type);
            } else if (type instanceof IReferenceVariableType) {
                final IReferenceVariableType refType = (IReferenceVariableType) type;
                writer.writeInteger(refType.getType());
                refType.serializeData(writer);
            }
        }
    }
}
