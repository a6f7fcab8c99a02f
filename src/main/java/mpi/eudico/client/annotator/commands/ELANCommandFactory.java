package mpi.eudico.client.annotator.commands;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Knows the frame that shows each transcription, so that dialogs can be parented on it.
 */
public class ELANCommandFactory {
    private static Map<TranscriptionImpl, JFrame> rootFrames = new HashMap<TranscriptionImpl, JFrame>();

    public static void addRootFrame(TranscriptionImpl transcription, JFrame frame) {
        rootFrames.put(transcription, frame);
    }

    public static JFrame getRootFrame(TranscriptionImpl transcription) {
        return rootFrames.get(transcription);
    }
}
