package mpi.eudico.server.corpora.clom;

/**
 * A reference to a resource outside the transcription.
 */
public interface ExternalReference {
}
