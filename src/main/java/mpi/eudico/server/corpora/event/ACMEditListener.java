package mpi.eudico.server.corpora.event;

/**
 * Listens to edits of the annotation model.
 */
public interface ACMEditListener {

    public void ACMEdited(ACMEditEvent e);
}
