package mpi.eudico.server.corpora.clomimpl.dobes;

/**
 * The id and value of an annotation as read from an .eaf file.
 */
public class AnnotationRecord {
    private String annotationId;
    private String value;

    public AnnotationRecord(String annotationId, String value) {
        this.annotationId = annotationId;
        this.value = value;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public String getValue() {
        return value;
    }
}
