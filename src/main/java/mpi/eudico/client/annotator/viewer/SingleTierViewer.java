package mpi.eudico.client.annotator.viewer;

import mpi.eudico.server.corpora.clom.Tier;

/**
 * A viewer that shows one tier at a time.
 */
public interface SingleTierViewer {

    public void setTier(Tier tier);

    public Tier getTier();
}
