package mpi.eudico.server.corpora.clom;

/**
 * A tier of a transcription, as viewers that show a single tier name it.
 */
public interface Tier {
}
