package mpi.eudico.util;

/**
 * A named list of the values an annotation or a link type may take.
 */
public class ControlledVocabulary {
    private String name;
    private CVEntry[] entries;

    public ControlledVocabulary(String name, CVEntry[] entries) {
        this.name = name;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public CVEntry[] getEntries() {
        return entries;
    }
}
