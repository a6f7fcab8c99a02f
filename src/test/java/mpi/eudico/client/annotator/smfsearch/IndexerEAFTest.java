/*
 * Runs IndexerEAF over the sample and a second file and reads back the Lucene index left under
 * Constants.ELAN_DATA_DIR. Documents are compared as sorted pipe-joined lines, with the files'
 * absolute paths written S and T. A full mainIndexer run writes tier names into AllData. A partial
 * run, finished by partialIndexerEnd, writes tier numbers instead; complexIndexerEnd and
 * partialIndexerEndFile are other ways to end it. Two tests read the documents a partial run
 * gathers straight from IndexerEAF.getListDocuments.
 */
package mpi.eudico.client.annotator.smfsearch;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mpi.eudico.client.annotator.Constants;
import mpi.eudico.client.annotator.Links.HSQLDBQuery;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;

/**
 * Tests the link index of the sample and of a second file. A document is written as
 * "Id|AllData|Path|Type|Name|ConstraintLink", with S for the sample's path and T for the second
 * file's.
 */
public class IndexerEAFTest {
    /**
     * Both paths are resolved against the working directory; index lines carry them as absolute
     * paths, which relative shortens.
     */
    private static final File SAMPLE = new File("src/main/resources/samples/sample.eaf");
    private static final File SECOND = new File("src/test/resources/second.eaf");
    private static final List<File> FILES = Arrays.asList(SAMPLE, SECOND);

    /** the sample's documents of a partial run, whose tiers are the database's tier ids */
    private static final List<String> SAMPLE_PARTIAL = Arrays.asList(
            "a1|the/500/1500/0/S|S|noun phrase|the cat|group",
            "a2|cat/2000/3200/0/S|S|noun phrase|the cat|group",
            "a3|sat/3600/4800/0/S|S|verb phrase|sat down|group",
            "a4|down/5200/6500/0/S|S|verb phrase|sat down|group",
            "a5|point/1000/2500/1/S|S|gesture|pointing|group",
            "a5|point/1000/2500/1/S|S|gesture-speech|point at cat|source",
            "a2|cat/2000/3200/0/S|S|gesture-speech|point at cat|source",
            "a6|wave/4000/5800/1/S|S|gesture-speech|wave while sitting|source",
            "a4|down/5200/6500/0/S|S|gesture-speech|wave while sitting|source",
            "a3|sat/3600/4800/0/S|S|gesture-speech|wave while sitting|source");

    /** the second file's documents of a partial run; crl1's source is the group grl1 */
    private static final List<String> SECOND_PARTIAL = Arrays.asList(
            "a1|hello/100/900/0/T|T|phrase|greeting|group",
            "a2|world/1400/2100/0/T|T|phrase|greeting|group",
            "a1|hello/100/900/0/T|T|translation|translated|source",
            "a2|world/1400/2100/0/T|T|translation|translated|source",
            "a3|bonjour/100/900/1/T|T|translation|translated|source");

    @Test
    public void mainIndexerIndexesEveryLinkedAnnotation() throws Exception {
        // One run over both files; a1 and a2 of the second file are expected under phrase|greeting
        // three times, as group, source and target.
        new IndexerEAF().mainIndexer(FILES);

        assertEquals(sorted(Arrays.asList(
                "a1|the/500/1500/words/S|S|noun phrase|the cat|group",
                "a2|cat/2000/3200/words/S|S|noun phrase|the cat|group",
                "a3|sat/3600/4800/words/S|S|verb phrase|sat down|group",
                "a4|down/5200/6500/words/S|S|verb phrase|sat down|group",
                "a5|point/1000/2500/gesture/S|S|gesture|pointing|group",
                "a5|point/1000/2500/gesture/S|S|gesture-speech|point at cat|reference",
                "a2|cat/2000/3200/words/S|S|gesture-speech|point at cat|reference",
                "a6|wave/4000/5800/gesture/S|S|gesture-speech|wave while sitting|reference",
                "a4|down/5200/6500/words/S|S|gesture-speech|wave while sitting|reference",
                "a3|sat/3600/4800/words/S|S|gesture-speech|wave while sitting|reference"),
                Arrays.asList(
                "a1|hello/100/900/speaker/T|T|phrase|greeting|group",
                "a2|world/1400/2100/speaker/T|T|phrase|greeting|group",
                "a1|hello/100/900/speaker/T|T|phrase|greeting|source",
                "a2|world/1400/2100/speaker/T|T|phrase|greeting|source",
                "a1|hello/100/900/speaker/T|T|phrase|greeting|target",
                "a2|world/1400/2100/speaker/T|T|phrase|greeting|target",
                "a3|bonjour/100/900/translation/T|T|translation|translated|reference")),
                readIndex());
    }

    @Test
    public void partialIndexerEndTakesTheValuesFromTheDatabase() throws Exception {
        // The partial run gathers the documents and partialIndexerEnd writes them, AllData
        // carrying the tier ids of the two lists above.
        new IndexerEAF().partialIndexer(FILES);
        new IndexerEAF().partialIndexerEnd("");

        assertEquals(sorted(SAMPLE_PARTIAL, SECOND_PARTIAL), readIndex());
    }

    @Test
    public void complexIndexerEndFillsTheValuesOfAList() throws Exception {
        new IndexerEAF().partialIndexer(FILES);
        // The documents gathered by the partial run; complexIndexerEnd fills their annotation
        // links in place, so this same list is read afterwards.
        List<DocumentToIndex> documents = IndexerEAF.getListDocuments();
        new IndexerEAF().complexIndexerEnd(documents);

        List<String> lines = new ArrayList<String>();
        for (DocumentToIndex document : documents) {
            AnnotationLink link = document.getAnnotationLink();
            lines.add(link.getIdAnnotation() + "|" + link.getValueAnnotation() + "/"
                    + link.getBeginTime() + "/" + link.getEndTime() + "/" + link.getTierName()
                    + "/" + link.getPathFile());
        }
        // the expected documents up to their AllData
        List<String> expected = new ArrayList<String>();
        for (String line : sorted(SAMPLE_PARTIAL, SECOND_PARTIAL)) {
            // Keeps the text up to the second pipe, Id and AllData: "a1|the/500/1500/0/S|S|noun
            // phrase|the cat|group" gives "a1|the/500/1500/0/S".
            expected.add(line.substring(0, line.indexOf('|', line.indexOf('|') + 1)));
        }
        // relative also sorts, so both sides are in the same order.
        assertEquals(expected, relative(lines));
    }

    @Test
    public void partialIndexerEndFileReplacesTheDocumentsOfOneFile() throws Exception {
        new IndexerEAF().partialIndexer(FILES);
        new IndexerEAF().partialIndexerEnd("");
        // A second partial run over the second file only, ended with that file's transcription;
        // its documents replace the earlier ones of that file while the sample's stay.
        new IndexerEAF().partialIndexer(Arrays.asList(SECOND));
        new IndexerEAF().partialIndexerEndFile(new TranscriptionImpl(SECOND.getPath()));

        // the second file's documents now have the tier names of the transcription
        List<String> second = new ArrayList<String>();
        for (String line : SECOND_PARTIAL) {
            // Tier numbers become names, 0 as speaker and 1 as translation, so
            // "a3|bonjour/100/900/1/T|..." becomes "a3|bonjour/100/900/translation/T|...".
            second.add(line.replace("/0/T", "/speaker/T").replace("/1/T", "/translation/T"));
        }
        assertEquals(sorted(SAMPLE_PARTIAL, second), readIndex());
    }

    @Test
    public void extractedAnnotationLinkGivesValueAndTimes() throws Exception {
        new IndexerEAF().partialIndexer(FILES);
        // Both files hold an a3, so the path picks the second file's, bonjour from 100 to 900.
        AnnotationLink bonjour = null;
        for (DocumentToIndex document : IndexerEAF.getListDocuments()) {
            if (document.getAnnotationLink().getIdAnnotation().equals("a3")
                    && document.getPathFile().equals(SECOND.getAbsolutePath())) {
                bonjour = document.getAnnotationLink();
            }
        }

        HSQLDBQuery query = new HSQLDBQuery(1);
        query.extractedAnnotationLink(bonjour);

        // The query result lists the annotation's value, begin time and end time as strings.
        assertEquals(Arrays.asList("bonjour", "100", "900"), query.getResultSqlQuery());
    }

    /**
     * @return the documents of the link index, sorted
     */
    private static List<String> readIndex() throws Exception {
        // Opened read only; at most 100 hits are read, more than the 17 documents the full run is
        // expected to write.
        IndexSearcher searcher = new IndexSearcher(
                FSDirectory.open(new File(Constants.ELAN_DATA_DIR + "/index")), true);
        List<String> lines = new ArrayList<String>();
        for (ScoreDoc hit : searcher.search(new MatchAllDocsQuery(), 100).scoreDocs) {
            Document doc = searcher.doc(hit.doc);
            // Fields are joined in the order the class comment gives; a field a document lacks
            // reads as "null".
            lines.add(doc.get("Id") + "|" + doc.get("AllData") + "|" + doc.get("Path") + "|"
                    + doc.get("Type") + "|" + doc.get("Name") + "|" + doc.get("ConstraintLink"));
        }
        searcher.close();
        return relative(lines);
    }

    /**
     * @return the lines, sorted, with the files' paths written S and T
     */
    private static List<String> relative(List<String> lines) {
        // Both absolute paths are replaced wherever they occur, in Path and inside AllData;
        // sorting makes the comparison independent of the index's order.
        List<String> result = new ArrayList<String>();
        for (String line : lines) {
            result.add(line.replace(SAMPLE.getAbsolutePath(), "S")
                    .replace(SECOND.getAbsolutePath(), "T"));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * @return the lines of both lists, sorted
     */
    private static List<String> sorted(List<String> first, List<String> second) {
        // Sorted the same way as relative, so expected and read lists line up.
        List<String> result = new ArrayList<String>(first);
        result.addAll(second);
        Collections.sort(result);
        return result;
    }
}
