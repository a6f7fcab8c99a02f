package mpi.eudico.client.annotator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The row of one tier in the timeline, holding the boxes of its annotations.
 */
public class Tier2D {
    private String name;
    private List<Tag2D> tags = new ArrayList<Tag2D>();

    public Tier2D(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addTag(Tag2D tag) {
        tags.add(tag);
    }

    public Iterator<Tag2D> getTags() {
        return tags.iterator();
    }
}
