package mpi.eudico.client.annotator;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import mpi.eudico.client.annotator.commands.ELANCommandFactory;
import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.client.annotator.viewer.TimeLineViewer;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Starts the links editor on an .eaf file: the timeline of its tiers above the links viewer.
 */
public class LinksEditor {

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !new File(args[0]).canRead()) {
            System.err.println("Usage: LinksEditor <file.eaf>");
            System.exit(1);
        }
        final TranscriptionImpl transcription = new TranscriptionImpl(args[0]);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                open(transcription);
            }
        });
    }

    /**
     * Creates the viewers of the transcription and shows them in a frame registered with the
     * command factory.
     *
     * @return the links viewer
     */
    public static LinksViewer open(TranscriptionImpl transcription) {
        TimeLineViewer timeLineViewer = new TimeLineViewer(transcription);
        LinksViewer linksViewer = new LinksViewer(transcription);
        linksViewer.setViewerManager(new ViewerManager(timeLineViewer));

        JFrame frame = new JFrame(new File(transcription.getFullPath()).getName());
        ELANCommandFactory.addRootFrame(transcription, frame);
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                new JScrollPane(timeLineViewer), linksViewer);
        frame.add(splitPane);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1200, 700);
        splitPane.setDividerLocation(220);
        frame.setVisible(true);
        return linksViewer;
    }
}
