package mpi.eudico.server.corpora.clom;

/**
 * An annotation of a tier: an id, a value and the time span it covers.
 */
public interface Annotation {

    public String getId();

    public String getValue();

    public long getBeginTimeBoundary();

    public long getEndTimeBoundary();

    /**
     * @return the annotation this one refers to, or null for a time-aligned annotation
     */
    public Annotation getParentAnnotation();
}
