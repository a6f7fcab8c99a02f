/*
 * Loads the sample .eaf through TranscriptionImpl and checks what it reads: annotation values and
 * times, REF_ANNOTATION parents, tier lookups, controlled vocabularies and link sets. It then
 * builds the group and references table models on that transcription, checks their cells and id
 * numbering, and runs the two link parsers on a test file and on a missing one. Each test loads
 * its own transcription, so link edits made in one test can't reach another.
 */
package mpi.eudico.server.corpora.clomimpl.abstr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import mpi.eudico.client.annotator.Links.GroupTableModel;
import mpi.eudico.client.annotator.Links.ParserGroups;
import mpi.eudico.client.annotator.Links.ParserLinks;
import mpi.eudico.client.annotator.Links.ReferencesTableModel;
import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.util.ControlledVocabulary;

import org.junit.Test;

public class TranscriptionImplTest {
    /**
     * The path is relative, so the tests read the sample only when run from the project root.
     */
    public static final String SAMPLE = "src/main/resources/samples/sample.eaf";

    @Test
    public void loadsAnnotationsVocabularyAndLinkSets() throws Exception {
        TranscriptionImpl transcription = new TranscriptionImpl(SAMPLE);

        Annotation cat = transcription.getAnnotation("a2");
        assertEquals("cat", cat.getValue());
        assertEquals(2000, cat.getBeginTimeBoundary());
        assertEquals(3200, cat.getEndTimeBoundary());
        // a REF_ANNOTATION takes the times of its parent
        Annotation gloss = transcription.getIdToAnnotation().get("a7");
        assertSame(cat, gloss.getParentAnnotation());
        assertEquals(2000, gloss.getBeginTimeBoundary());
        assertEquals(3200, gloss.getEndTimeBoundary());
        // The tier lookup maps an id to a map from the annotation to its tier name; an unknown id
        // gives null rather than an empty map.
        assertEquals("gloss", transcription.getAnnotationWithTierNumber("a7").get(gloss));
        assertEquals("N", transcription.getIdAnnotationRecord().get("a7").get("gloss").getValue());
        // Eight annotations in all, counting the referring ones on the gloss tier.
        assertEquals(8, transcription.getIdToAnnotation().size());
        assertNull(transcription.getAnnotationWithTierNumber("a99"));

        ControlledVocabulary cv = transcription.getControlledVocabularies().get(0);
        assertEquals("linkTypes", cv.getName());
        assertEquals(3, cv.getEntries().length);
        assertEquals("repetition", cv.getEntries()[2].getValue());

        // only the sets that got a ref type are kept
        assertEquals(2, transcription.getListRefLinks().size());
        // The set ids keep their "_group" and "_reference" suffixes here; the table models below
        // drop them.
        assertEquals("phrases_group", transcription.getListRefLinks().get(0).getId());
        assertEquals("Group", transcription.getListRefLinks().get(0).getRefType());
        assertEquals("alignments_reference", transcription.getListRefLinks().get(1).getId());
        assertEquals("Link", transcription.getListRefLinks().get(1).getRefType());
    }

    @Test
    public void readsTheOlderVocabularyEntries() throws Exception {
        ControlledVocabulary cv = new TranscriptionImpl("src/test/resources/second.eaf")
                .getControlledVocabularies().get(0);
        assertEquals("languages", cv.getName());
        assertEquals("English", cv.getEntries()[1].getValue());
    }

    @Test
    public void tableModelsShowTheSetsAsRows() throws Exception {
        TranscriptionImpl transcription = new TranscriptionImpl(SAMPLE);

        // A null name makes the model take the phrases set. Column 1 joins the annotation values,
        // column 2 is the type and column 3 the name.
        GroupTableModel groups = new GroupTableModel(transcription, null, "group");
        assertEquals("phrases", groups.getGroupName());
        assertEquals(3, groups.getRowCount());
        assertEquals("the cat ", groups.getValueAt(0, 1));
        assertEquals("noun phrase", groups.getValueAt(0, 2));
        assertEquals("sat down", groups.getValueAt(1, 3));

        ReferencesTableModel links = new ReferencesTableModel(transcription, null, "reference");
        assertEquals("alignments", links.getReferenceName());
        assertEquals(2, links.getRowCount());
        assertEquals("point ", links.getValueAt(0, 1));
        // REF2 names a4 before a3: the values are joined in time order
        assertEquals("sat down ", links.getValueAt(1, 2));
        assertEquals("wave while sitting", links.getValueAt(1, 4));

        // a7, on the gloss tier, begins with a2
        RefLink0 link = transcription.getListRefLinks().get(1).getListRefLink().get(0);
        link.getPosSource().add(new AnnotationLink("a2", true));
        link.getPosSource().add(new AnnotationLink("a7", true));
        link.getPosTarget().add(new AnnotationLink("a7", true));
        // a2 and a7 are added after point, but their values come after it in time order; a7
        // follows a2, its parent, which begins at the same time.
        assertEquals("point cat N ", links.getValueAt(0, 1));
        assertEquals("cat N ", links.getValueAt(0, 2));

        // a table not yet in the transcription numbers its new groups on from its own
        GroupTableModel fresh = new GroupTableModel(transcription, "fresh", "group");
        // A row index of -1 appends, and the two new groups get consecutive ids, grl4 and grl5.
        fresh.addRow(link.getPosTarget(), -1);
        fresh.addRow(link.getPosTarget(), -1);
        assertEquals("grl4", fresh.getListRefLink().get(0).getId());
        assertEquals("grl5", fresh.getListRefLink().get(1).getId());
    }

    @Test
    public void parsersReadGroupsOfAnyIdAndPassOverAnUnreadableFile() throws Exception {
        TranscriptionImpl transcription = new TranscriptionImpl(SAMPLE);

        ParserGroups groups = new ParserGroups();
        groups.parse("src/test/resources/plain-ids.eaflinks", transcription);
        List<AnnotationLink> refs = groups.getListRefLinks().get(0).getListRefLink().get(0).getPosSource();
        assertEquals(2, refs.size());
        // The second reference is resolved against the transcription, which gives it the value and
        // tier name of the gloss annotation.
        assertEquals("N", refs.get(1).getValueAnnotation());
        assertEquals("gloss", refs.get(1).getTierName());

        ParserLinks links = new ParserLinks();
        // A file that can't be read leaves the parser with no link sets and throws nothing.
        links.parse("missing.eaf", transcription);
        assertEquals(0, links.getListRefLinks().size());
    }
}
