/*
 * Mutable holder pairing a work id with its definition and a set of tags.
 */
package work;

import java.util.HashSet;
import java.util.UUID;

import spec.WorkDefinition;

public final class WorkRequestInfo {
    public HashSet tags;
    public UUID workId;
    public WorkDefinition workSpec;
}
