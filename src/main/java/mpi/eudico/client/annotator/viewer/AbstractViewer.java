package mpi.eudico.client.annotator.viewer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import mpi.eudico.client.annotator.ViewerManager;
import mpi.eudico.client.mediacontrol.ControllerEvent;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Base of the viewers: a Swing panel that knows its viewer manager and keeps its preferences per
 * transcription while the program runs.
 */
public abstract class AbstractViewer extends JPanel {
    private static Map<TranscriptionImpl, Map<String, Object>> preferences = new HashMap<TranscriptionImpl, Map<String, Object>>();
    private ViewerManager viewerManager;

    public ViewerManager getViewerManager() {
        return viewerManager;
    }

    public void setViewerManager(ViewerManager viewerManager) {
        this.viewerManager = viewerManager;
    }

    /**
     * @return the value stored under key for the transcription, or null
     */
    public Object getPreference(String key, TranscriptionImpl transcription) {
        Map<String, Object> map = preferences.get(transcription);
        return map == null ? null : map.get(key);
    }

    public void setPreference(String key, Object value, TranscriptionImpl transcription) {
        Map<String, Object> map = preferences.get(transcription);
        if (map == null) {
            map = new HashMap<String, Object>();
            preferences.put(transcription, map);
        }
        map.put(key, value);
    }

    public abstract void controllerUpdate(ControllerEvent event);

    public abstract void updateSelection();

    public abstract void updateActiveAnnotation();

    public abstract void updateLocale();

    public abstract void preferencesChanged();
}
