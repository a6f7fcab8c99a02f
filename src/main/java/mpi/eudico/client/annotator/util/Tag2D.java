/*
 * Pairs one annotation with the pixel geometry and text of its box in the timeline; begin and end
 * times are read from the annotation on each call, while x, width and text are set by whoever lays
 * out the row.
 */
package mpi.eudico.client.annotator.util;

import mpi.eudico.server.corpora.clom.Annotation;

/**
 * The box of one annotation in the timeline: its position, width and the part of its value that
 * fits.
 */
public class Tag2D {
    private Annotation annotation;
    private int x;
    /**
     * In pixels: at 10 ms per pixel, an annotation from 1000 to 1500 ms gets x 100 and width 50.
     */
    private int width;
    /**
     * Empty until set, so a fresh tag draws no text.
     */
    private String truncatedValue = "";

    public Tag2D(Annotation annotation) {
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public long getBeginTime() {
        return annotation.getBeginTimeBoundary();
    }

    public long getEndTime() {
        return annotation.getEndTimeBoundary();
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTruncatedValue() {
        return truncatedValue;
    }

    public void setTruncatedValue(String truncatedValue) {
        this.truncatedValue = truncatedValue;
    }
}
