package mpi.eudico.client.annotator;

import mpi.eudico.client.annotator.viewer.TimeLineViewer;

/**
 * Holds the viewers of one transcription, so that a viewer can reach the others.
 */
public class ViewerManager {
    private TimeLineViewer timeLineViewer;

    public ViewerManager(TimeLineViewer timeLineViewer) {
        this.timeLineViewer = timeLineViewer;
    }

    public TimeLineViewer getTimeLineViewer() {
        return timeLineViewer;
    }
}
