package mpi.eudico.client.annotator.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import mpi.eudico.client.annotator.Constants;
import mpi.eudico.client.annotator.util.Tag2D;
import mpi.eudico.client.annotator.util.Tier2D;
import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Shows the tiers of a transcription as rows, each annotation as a box with its value, along a
 * time axis. The annotations marked by the links viewer, the selected time span and the active
 * annotation are drawn in their own colours.
 */
public class TimeLineViewer extends JComponent {
    private static final int ROW_HEIGHT = 40;
    private static final int TAG_TOP = 14;
    private static final int TAG_HEIGHT = 20;
    private static final Color GROUP_COLOR = new Color(255, 200, 80);
    private static final Color SOURCE_COLOR = new Color(120, 210, 120);
    private static final Color TARGET_COLOR = new Color(120, 170, 255);
    private static final Color SELECTION_COLOR = new Color(220, 230, 255);

    private int msPerPixel = 10;
    private List<Tier2D> visibleTiers = new ArrayList<Tier2D>();
    private List<Tag2D> selectedAnnotations = new ArrayList<Tag2D>();
    private String currentAction = "";
    private int beginTargets;
    private Annotation activeAnnotation;
    private long selectionBegin;
    private long selectionEnd;
    private long maxTime;

    public TimeLineViewer(TranscriptionImpl transcription) {
        setFont(Constants.DEFAULTFONT);
        for (Map.Entry<String, List<Annotation>> tier : transcription.getTierAnnotations().entrySet()) {
            Tier2D tier2d = new Tier2D(tier.getKey());
            for (Annotation annotation : tier.getValue()) {
                Tag2D tag2d = new Tag2D(annotation);
                tag2d.setX((int) (annotation.getBeginTimeBoundary() / msPerPixel));
                tag2d.setWidth((int) (annotation.getEndTimeBoundary() / msPerPixel) - tag2d.getX());
                tag2d.setTruncatedValue(annotation.getValue());
                tier2d.addTag(tag2d);
                maxTime = Math.max(maxTime, annotation.getEndTimeBoundary());
            }
            visibleTiers.add(tier2d);
        }
    }

    public int getMsPerPixel() {
        return msPerPixel;
    }

    public List<Tier2D> getVisibleTiers() {
        return visibleTiers;
    }

    /**
     * @return the index among the visible tiers of the tier holding the annotation, or -1
     */
    public int getTierIndexForAnnotation(Annotation annotation) {
        for (int i = 0; i < visibleTiers.size(); i++) {
            Iterator<Tag2D> it = visibleTiers.get(i).getTags();
            while (it.hasNext()) {
                if (it.next().getAnnotation() == annotation) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @return the live list of the marked tags
     */
    public List<Tag2D> getSelectedAnnotations() {
        return selectedAnnotations;
    }

    public void setSelectedAnnotations(List<Tag2D> selectedAnnotations) {
        this.selectedAnnotations = selectedAnnotations;
    }

    /**
     * @param currentAction "group" when the marked tags are the annotations of a group, "links"
     *            when they are the sources and targets of a link
     */
    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * @param beginTargets the index of the first marked tag that is a link target
     */
    public void setBeginTargets(int beginTargets) {
        this.beginTargets = beginTargets;
    }

    public void setActiveAnnotation(Annotation activeAnnotation) {
        this.activeAnnotation = activeAnnotation;
    }

    public void setSelection(long begin, long end) {
        selectionBegin = begin;
        selectionEnd = end;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension((int) (maxTime / msPerPixel) + 20, Math.max(1, visibleTiers.size()) * ROW_HEIGHT);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle visible = getVisibleRect();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(visible.x, visible.y, visible.width, visible.height);
        if (selectionEnd > selectionBegin) {
            g2d.setColor(SELECTION_COLOR);
            g2d.fillRect((int) (selectionBegin / msPerPixel), 0,
                    (int) ((selectionEnd - selectionBegin) / msPerPixel), getHeight());
        }
        for (int i = 0; i < visibleTiers.size(); i++) {
            int y = i * ROW_HEIGHT;
            g2d.setColor(Color.GRAY);
            g2d.drawLine(visible.x, y + ROW_HEIGHT - 1, visible.x + visible.width, y + ROW_HEIGHT - 1);
            g2d.drawString(visibleTiers.get(i).getName(), visible.x + 2, y + TAG_TOP - 2);
            Iterator<Tag2D> it = visibleTiers.get(i).getTags();
            while (it.hasNext()) {
                Tag2D tag2d = it.next();
                Color mark = getMarkColor(tag2d);
                if (mark != null) {
                    g2d.setColor(mark);
                    g2d.fillRect(tag2d.getX(), y + TAG_TOP, tag2d.getWidth(), TAG_HEIGHT);
                }
                g2d.setColor(tag2d.getAnnotation() == activeAnnotation ? Color.RED : Color.DARK_GRAY);
                g2d.drawRect(tag2d.getX(), y + TAG_TOP, tag2d.getWidth(), TAG_HEIGHT);
                Graphics clipped = g2d.create(tag2d.getX(), y + TAG_TOP, tag2d.getWidth(), TAG_HEIGHT);
                clipped.setColor(Color.BLACK);
                clipped.drawString(tag2d.getTruncatedValue(), 2, TAG_HEIGHT - 6);
                clipped.dispose();
            }
        }
    }

    /**
     * @return the colour of a marked tag: a group's annotation, a link's source or a link's
     *         target; null for a tag that is not marked
     */
    private Color getMarkColor(Tag2D tag2d) {
        int index = selectedAnnotations.indexOf(tag2d);
        if (index < 0) {
            return null;
        }
        if (!currentAction.equals("links")) {
            return GROUP_COLOR;
        }
        return index < beginTargets ? SOURCE_COLOR : TARGET_COLOR;
    }
}
