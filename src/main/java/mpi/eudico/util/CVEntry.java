package mpi.eudico.util;

/**
 * An entry of a controlled vocabulary.
 */
public class CVEntry {
    private String value;

    public CVEntry(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
