package mpi.eudico.server.corpora.event;

/**
 * An edit of the annotation model.
 */
public class ACMEditEvent {
}
