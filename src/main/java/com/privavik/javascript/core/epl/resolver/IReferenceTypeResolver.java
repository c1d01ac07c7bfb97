package com.privavik.javascript.core.epl.resolver;

import java.util.Collection;
import java.util.Set;

/**
 * Turns the types of an index entry (type names, or reference types) into type names; attached to
 * every completion proposal.
 */
public interface IReferenceTypeResolver {

	Set<String> resolve(Collection<Object> types);
}
