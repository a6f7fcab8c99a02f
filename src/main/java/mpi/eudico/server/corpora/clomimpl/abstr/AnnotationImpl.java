package mpi.eudico.server.corpora.clomimpl.abstr;

import mpi.eudico.server.corpora.clom.Annotation;

/**
 * An annotation read from an .eaf file. A time-aligned annotation holds its own times; one that
 * refers to a parent annotation takes the times of that parent.
 */
public class AnnotationImpl implements Annotation {
    private String id;
    private String value;
    private long beginTime;
    private long endTime;
    private Annotation parentAnnotation;

    public AnnotationImpl(String id, String value, long beginTime, long endTime) {
        this.id = id;
        this.value = value;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public long getBeginTimeBoundary() {
        return parentAnnotation != null ? parentAnnotation.getBeginTimeBoundary() : beginTime;
    }

    public long getEndTimeBoundary() {
        return parentAnnotation != null ? parentAnnotation.getEndTimeBoundary() : endTime;
    }

    public Annotation getParentAnnotation() {
        return parentAnnotation;
    }

    public void setParentAnnotation(Annotation parentAnnotation) {
        this.parentAnnotation = parentAnnotation;
    }
}
