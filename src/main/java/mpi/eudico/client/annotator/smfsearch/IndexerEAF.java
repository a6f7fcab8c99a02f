package mpi.eudico.client.annotator.smfsearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mpi.eudico.client.annotator.Constants;
import mpi.eudico.client.annotator.Links.HSQLDBQuery;
import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.server.corpora.clomimpl.dobes.AnnotationRecord;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Create and add documents to the Lucene search index from .eaf files.
 */
public class IndexerEAF {
    private List<String> listStr = new ArrayList<String>();
    /**
     * Static, so it is shared across instances. indexPartial fills it, and partialIndexerEnd and
     * partialIndexerEndFile later read it, whichever instance calls them.
     */
    private static List<DocumentToIndex> listDocuments = new ArrayList<DocumentToIndex>();

    /**
     * Holds one ordinal-to-id map per indexed file, in the order of the domain list.
     */
    private List<Map<String, String>> listMapIdAnnIdBdd = new ArrayList<Map<String, String>>();
    /**
     * Maps a global ordinal, as a decimal string, to an annotation id, numbered across all files
     * of one indexPartial run.
     */
    private Map<String, String> mapIdAnnIdBdd = new HashMap<String, String>();
    /**
     * Maps a file name to that file's ordinal map. The map is handed to ParseurLinks when the file
     * is parsed.
     */
    private static Map<String, Map> mapFileIdAnnIdBdd = new HashMap<String, Map>();

    /**
     * One writer is shared by all instances. Every method or constructor that opens a writer
     * replaces it, and close() closes whichever one is current. Lucene allows only one open writer
     * per index directory, so the previous writer has to be closed before another is opened.
     */
    private static IndexWriter writer;

    /**
     * Creates an instance of this class.
     */
    public IndexerEAF() {
    }

    /**
     * Calls the indexer for a List of files.
     * 
     * @param domain The list of files (found by examining the index of an
     *            analyzed document) to be indexed.
     * 
     * @throws Exception when the index is incorrect
     */
    public void mainIndexer(List<File> domain) throws Exception {
        // Strips the file name from the absolute path of the first file: "/data/a.eaf" with name
        // "a.eaf" gives "/data/". The name is applied as a regular expression. An empty domain
        // throws IndexOutOfBoundsException.
        String indexDir = domain.get(0).getAbsolutePath()
                                .replaceAll(domain.get(0).getName(), "");
        // This constructor recreates the index empty before any file is added, so a full run
        // replaces every earlier document.
        IndexerEAF indexer = new IndexerEAF(indexDir);

        try {
            indexer.index(domain, new TextFilesFilter());
        } finally {
            // Closing in finally releases the index lock even when indexing fails, so a later
            // writer can still open the directory.
            indexer.close();
        }
    }

    /**
     * Calls the indexer for a List of files: only annotation in relation and
     * annotations ref. List stored in listDocuments array list.
     * 
     * @param domain The list of files (found by examining the index of an
     *            analyzed document) to be indexed.
     * 
     * @throws Exception when the index is incorrect
     */
    public void partialIndexer(List<File> domain) throws Exception {
        listDocuments = new ArrayList<DocumentToIndex>();
        // The no-argument constructor opens no writer. Documents are only collected here;
        // partialIndexerEnd or partialIndexerEndFile writes them later.
        IndexerEAF indexer = new IndexerEAF();
        SearchApplicationMediator.getQueryForIndex().getIngester().setDomain(domain);

        listDocuments = indexer.indexPartial(domain, new TextFilesFilter());
    }

    /**
     * Delete the documents with a certain path from the index.
     *
     * @param path The path (equality, no wildcards)
     */
    private void deleteFromIndex(final String path) {
        try {
            // Path is stored unanalyzed, so this term matches only the exact absolute path string
            // used when the document was added.
            writer.deleteDocuments(new Term("Path", path));
            // Committing makes the deletion durable before new documents are added. Errors are
            // only printed, so the caller goes on adding even if the delete failed.
            writer.commit();
        } catch (CorruptIndexException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish the partial indexation.
     * <p>
     * For speed a Transcription Store is used which contains all annotations of
     * the current transcription which was just saved/exported
     *
     * @param theTranscription The transcription store
     *
     * @throws Exception If something bad happens with the file or the
     *             transcription
     *
     */
    public void partialIndexerEndFile(TranscriptionImpl theTranscription)
        throws Exception {

        Directory dir = FSDirectory.open(new File(Constants.ELAN_DATA_DIR + "/index"));
        // false opens the existing index for appending instead of recreating it. Lucene throws if
        // no index exists yet under ELAN_DATA_DIR/index.
        writer = new IndexWriter(dir,
                new StandardAnalyzer(Version.LUCENE_30),
                false, IndexWriter.MaxFieldLength.UNLIMITED);

        try {
            // Only the path of the first entry is deleted, so all entries of listDocuments are
            // expected to come from one file. An empty list deletes nothing and adds nothing, but
            // the commit still runs, and the close below runs whatever happens.
            if (listDocuments.size() > 0) {
                deleteFromIndex(listDocuments.get(0).getPathFile());
            }

            for (DocumentToIndex document : listDocuments) {
                AnnotationLink annotationLink = document.getAnnotationLink();
                String annId = annotationLink.getIdAnnotation();
            
                if (annId != null) {
                    // Maps each annotation found for annId to the string that is then stored as
                    // its tier name.
                    Map<Annotation, String> map = theTranscription
                                                      .getAnnotationWithTierNumber(annId);
                
                    if (map != null) {
                        for (Annotation annotation : map.keySet()) {
                            String tier = map.get(annotation);

                            if (annotation != null) {
                                // The same annotationLink object is overwritten for every
                                // annotation in the map. Each document takes the values current
                                // when getDocument is called, and afterwards the link keeps those
                                // of the last annotation.
                                annotationLink.setValueAnnotation(annotation.getValue());
                                annotationLink.setBeginTime(annotation.getBeginTimeBoundary());
                                annotationLink.setEndTime(annotation.getEndTimeBoundary());
                                annotationLink.setTierName(tier);

                                Document doc = getDocument(annotationLink,
                                        document.getRefLink(),
                                        document.getTypeLinks(),
                                        document.getPathFile());
                                // Add document to the index
                                writer.addDocument(doc);
                            }
                        }
                    }
                }
            }
            writer.commit();
        } finally {
            close();
        }
    }

    /**
     * Finish the partial indexation.
     *
     * <p>
     * Retrieve all the annotations in the transcription corresponding to the
     * field <b>idBdd</b> of each element of <b>listDocuments</b>.<br>
     * Partially (re)build and close the Lucene index.
     * 
     * @param indexDir The location for the Lucene index.
     * 
     * @throws Exception when the indexPath folder does not exit.
     */
    public void partialIndexerEnd_old(String indexDir) throws Exception {
         
        Directory dir = FSDirectory.open(new File(Constants.ELAN_DATA_DIR + "/index"));
        // true wipes every document already in the index, not only those of the files in
        // listDocuments.
        writer = new IndexWriter(dir, new StandardAnalyzer(Version.LUCENE_30),
                true, IndexWriter.MaxFieldLength.UNLIMITED);

        HSQLDBQuery hsqldbquery = new HSQLDBQuery(1);

        for (DocumentToIndex document : listDocuments) {
            AnnotationLink annotationLink = document.getAnnotationLink();
            String annId = annotationLink.getIdBdd();
            
            if (annId != null) {
                hsqldbquery.extractedAnnotationLink(annotationLink);

                // Positions are fixed: value, begin time, end time, tier name. Begin and end must
                // be decimal long strings, or parseLong throws NumberFormatException.
                List<String> dataList = hsqldbquery.getResultSqlQuery();
                String valueAnnotation = dataList.get(0);
                String beginTime = dataList.get(1);
                String endTime = dataList.get(2);
                String tierName = dataList.get(3);

                annotationLink.setValueAnnotation(valueAnnotation);
                annotationLink.setBeginTime(Long.parseLong(beginTime));
                annotationLink.setEndTime(Long.parseLong(endTime));
                annotationLink.setTierName(tierName);

                Document doc = getDocument(annotationLink,
                        document.getRefLink(), document.getTypeLinks(),
                        document.getPathFile());
                // Add document to the index
                writer.addDocument(doc);
            }
        }
        
        // Closing the writer commits the added documents, so no separate commit is made here.
        close();
    }

    /**
     * Fills in value, times and tier of every listDoc entry that has a database id, using one
     * query over all rows, and writes nothing to the index. A row must match both id and file
     * path, so equal ids in different files stay apart. When several rows match, the last one
     * wins.
     */
    public void complexIndexerEnd(List<DocumentToIndex> listDoc) {
        HSQLDBQuery hsqldbquery = new HSQLDBQuery(1);
        hsqldbquery.extractedAnnotationLinkAll();
        List<List<String>> dataListAll = hsqldbquery.getResultSqlQueryAll();

        for (DocumentToIndex document : listDoc) {
            AnnotationLink annotationLink = document.getAnnotationLink();
            String annId = annotationLink.getIdBdd();

            if (annId != null) {
                for (List<String> dataList : dataListAll) {
                    // Row layout: id, value, begin time, end time, tier name, file path.
                    String idAnnotation = dataList.get(0);
                    String valueAnnotation = dataList.get(1);
                    String beginTime = dataList.get(2);
                    String endTime = dataList.get(3);
                    String tierName = dataList.get(4);
                    String pathFile = dataList.get(5);

                    if (annId.equals(idAnnotation) &&
                            pathFile.equals(annotationLink.getPathFile())) {
                        annotationLink.setValueAnnotation(valueAnnotation);
                        annotationLink.setBeginTime(Long.parseLong(beginTime));
                        annotationLink.setEndTime(Long.parseLong(endTime));
                        annotationLink.setTierName(tierName);
                    }
                }
            }
        }
    }

    /**
     * Works like complexIndexerEnd, but also writes one document per matching row into a freshly
     * recreated index. Every matching row adds its own document, so duplicate rows give duplicate
     * documents.
     */
    public void partialIndexerEnd(String indexDir) throws Exception {
         
        Directory dir = FSDirectory.open(new File(Constants.ELAN_DATA_DIR + "/index"));
        // true recreates the index empty, so afterwards only documents built from listDocuments
        // remain.
        writer = new IndexWriter(dir, new StandardAnalyzer(Version.LUCENE_30),
                true, IndexWriter.MaxFieldLength.UNLIMITED);

        try {
            HSQLDBQuery hsqldbquery = new HSQLDBQuery(1);
            hsqldbquery.extractedAnnotationLinkAll();
            List<List<String>> dataListAll = hsqldbquery.getResultSqlQueryAll();

            for (DocumentToIndex document : listDocuments) {
                AnnotationLink annotationLink = document.getAnnotationLink();
                String annId = annotationLink.getIdBdd();

                if (annId != null) {
                    for (List<String> dataList : dataListAll) {
                        // Row layout: id, value, begin time, end time, tier name, file path.
                        String idAnnotation = dataList.get(0);
                        String valueAnnotation = dataList.get(1);
                        String beginTime = dataList.get(2);
                        String endTime = dataList.get(3);
                        String tierName = dataList.get(4);
                        String pathFile = dataList.get(5);

                        if (annId.equals(idAnnotation) &&
                                pathFile.equals(annotationLink.getPathFile())) {
                            annotationLink.setValueAnnotation(valueAnnotation);
                            annotationLink.setBeginTime(Long.parseLong(beginTime));
                            annotationLink.setEndTime(Long.parseLong(endTime));
                            annotationLink.setTierName(tierName);

                            Document doc = getDocument(annotationLink,
                                    document.getRefLink(), document.getTypeLinks(),
                                    document.getPathFile());
                            // Add document to the index
                            writer.addDocument(doc);
                        }
                    }
                }
            }
        } finally {
            close();
        }
    }

    /**
     * Constructor.
     * 
     * @param indexDir The location of the Lucene index.
     * 
     * @throws IOException if the index cannot be opened
     */
    public IndexerEAF(String indexDir) throws IOException {
        // The location is always ELAN_DATA_DIR/index, whatever indexDir holds. Because the writer
        // is static, this also replaces the writer seen by every other instance.
        Directory dir = FSDirectory.open(new File(Constants.ELAN_DATA_DIR + "/index"));

        //create a new index in the directory, removing any
        //previously indexed documents:
        writer = new IndexWriter(dir, new StandardAnalyzer(Version.LUCENE_30),
                true, IndexWriter.MaxFieldLength.UNLIMITED);
    }

    /**
     * Close the index.
     * 
     * @throws IOException when the index cannot be closed.
     */
    public void close() throws IOException {
        // Closes the shared static writer and commits pending changes. Any later write needs a
        // newly opened writer.
        writer.close();
    }

    /**
     * Index all files under the given directory;
     * 
     * @param domain the files to index
     * 
     * @param filter file name filter
     * 
     * @return the list of all documents indexed
     */
    public List<DocumentToIndex> indexPartial(List<File> domain,
        FileFilter filter) throws Exception {
        // Replaces the static list, so documents collected in any earlier run are dropped.
        listDocuments = new ArrayList<DocumentToIndex>();

        for (File f : domain) {
            String fileName = f.getName();

            // Directories, hidden, missing and unreadable files are skipped. The second pass
            // applies the same test, so both passes see the same files.
            if (!f.isDirectory() && !f.isHidden() && f.exists() && f.canRead()) {
                Map<String, String> idAnnIdBdd = correspondanceNumberIdAnnotation(f);
                listMapIdAnnIdBdd.add(idAnnIdBdd);
                // The map is keyed by file name alone, so two files with the same name in
                // different folders share one entry and the later file wins. indexFilePartial
                // reads this entry, which is why this whole pass must finish before the second
                // loop over domain.
                mapFileIdAnnIdBdd.put(fileName, idAnnIdBdd);
            }
        }

        int i = 0;

        for (Map<String, String> map : listMapIdAnnIdBdd) {
            for (int k = 0; k < map.size(); k++) {
                // Keys are the decimal ordinals "0" to size-1 written by
                // correspondanceNumberIdAnnotation, so counting k up to map.size() visits each key
                // once. The running counter i renumbers them across files: a first file with 3
                // annotations and a second with 2 give global keys "0" to "4".
                String value = map.get(Integer.valueOf(k).toString());
                mapIdAnnIdBdd.put(Integer.valueOf(i).toString(), value);
                i++;
            }
        }

        for (File f : domain) {
            if (!f.isDirectory() && !f.isHidden() && f.exists() && f.canRead()) {
                listDocuments.addAll(indexFilePartial(f));
            }
        }

        return listDocuments;
    }

    public Map<String, String> correspondanceNumberIdAnnotation(File eafFile) {
        Map<String, String> mapIdAnnIdBddByFile = new HashMap<String, String>();
        org.jdom.Document document = null;
        SAXBuilder sxb = new SAXBuilder();
        // These three features stop the parser from reading external entities or an external DTD,
        // so parsing depends only on the file itself.
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        InputStreamReader reader = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(eafFile.getAbsoluteFile());
            reader = new InputStreamReader(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try (BufferedReader is = new BufferedReader(reader)) {
            document = sxb.build(is);
        } catch (Exception e) {
            System.out.println("erreur");
        }
        // A file that cannot be read as XML gives no ordinals; its partial parse then fails.
        if (document == null) {
            return mapIdAnnIdBddByFile;
        }

        Element racine = document.getRootElement();
        List listTiers = racine.getChildren("TIER");
        Iterator tierIterator = listTiers.iterator();
        int count = 0;

        while (tierIterator.hasNext()) {
            Element tierElement = (Element) tierIterator.next();
            List listAnnotations = tierElement.getChildren("ANNOTATION");
            Iterator annotationIterator = listAnnotations.iterator();

            while (annotationIterator.hasNext()) {
                Element annotationElement = (Element) annotationIterator.next();
                String idAnnotationCurrent = "";
                String annotationValue = "";
                Element refAnnotation;
                Element alignableAnnotation;

                if (annotationElement.getChild("REF_ANNOTATION") != null) {
                    refAnnotation = annotationElement.getChild("REF_ANNOTATION");
                    idAnnotationCurrent = refAnnotation
                                              .getAttributeValue("ANNOTATION_ID");
                    annotationValue = refAnnotation
                                          .getChild("ANNOTATION_VALUE")
                                          .getText();
                } else {
                    alignableAnnotation = annotationElement
                                              .getChild("ALIGNABLE_ANNOTATION");
                    idAnnotationCurrent = alignableAnnotation
                                              .getAttributeValue("ANNOTATION_ID");
                    annotationValue = alignableAnnotation
                                          .getChild("ANNOTATION_VALUE")
                                          .getText();
                }
                // Ordinals run on across tiers in document order. Tier T1 with a1 and a2, then
                // tier T2 with a3, give {"0"=a1, "1"=a2, "2"=a3}. One key is written for every
                // ANNOTATION element, so the keys stay contiguous from "0".
                mapIdAnnIdBddByFile.put(Integer.valueOf(count).toString(),
                    idAnnotationCurrent);
                count++;
            }
        }

        return mapIdAnnIdBddByFile;
    }

    /**
     * Transcribe one EAF file into Lucene documents by retrieving all idbdd annotation link (group, reference).
     * Extract the element of interest (with other attributes).
     * 
     * @param f a given eaf file, containing annotations.
     * 
     * @return listDocumentsByFile the list of documents corresponding to the
     *         source ref Links, target ref Links in the current file f
     * 
     * @throws Exception On .eaf file annotation parsing issue
     */

    private List<DocumentToIndex> indexFilePartial(File f) throws Exception {
        String fileName = f.getName();
        List<DocumentToIndex> listDocumentsByFile = new ArrayList<DocumentToIndex>();

        ParseurLinks parseurLinks = new ParseurLinks(f);
        // This is the ordinal map built for this file by indexPartial; it guides the partial
        // parse.
        Map map = mapFileIdAnnIdBdd.get(fileName);
        parseurLinks.parserLinksPartial(map);

        List<RefLinks> listRefLinks = parseurLinks.getListRefLinks();

        if (listRefLinks.size() > 0) {
            for (RefLinks refLinks : listRefLinks) {
                //each refLinks has one annotId and a list of refLink
                if (refLinks.getListRefLink().size() > 0) {
                    String typeLinks = "";
                    String idRls = refLinks.getId();
                    // Debug
                    System.out.println("RefLinksId = " + idRls);

                    // The replaceAll test holds only when the id ends with "_group"; the "_group"
                    // suffix is checked first. Ids with neither suffix keep typeLinks empty and
                    // their ref type unchanged.
                    if (!idRls.equals(idRls.replaceAll("_group$", ""))) {
                        // _group case
                        typeLinks = "group";

                        //assign type to the ref links
                        refLinks.setRefType("Group");
                    } else if (!idRls.equals(idRls.replaceAll("_reference$", ""))) {
                        // _reference case
                        typeLinks = "source";

                        //assign type to the ref links
                        refLinks.setRefType("Link");
                    }

                    int i = 0;

                    for (RefLink0 refLink : refLinks.getListRefLink()) {
                        String type = refLink.getType();
                        String name = refLink.getValue();

                        if (refLink.getPosSource().size() > 0) {
                            for (AnnotationLink annotationLink : refLink.getPosSource()) {
                                if (annotationLink != null) {
                                    // Ordering follows String.compareTo: "grl1" and "link5" sort
                                    // after "grl" and are taken as links, while "a12" is not.
                                    String idAnnotation = annotationLink.getIdAnnotation();
                                    //Referencing something that is a Link
                                    //(id sorts after "grl")

                                    if (idAnnotation.compareTo("grl") > 0) {
                                        //locate the ref link with
                                        // id == idAnnotation in listRefLinks

                                        for (RefLinks rls : listRefLinks) {
                                            for (RefLink0 rl : rls.getListRefLink()) {
                                                if (rl.getId().equals(idAnnotation)) {
                                                    //clone the ref link and
                                                    // give it the current
                                                    // type and value
                                                    RefLink0 rlN = (RefLink0) rl.clone();
                                                    // Working on a clone leaves the ref link held in
                                                    // listRefLinks unchanged when the type and value of
                                                    // the referring link are put on it.
                                                    rlN.setType(type);
                                                    rlN.setValue(name);

                                                    for (AnnotationLink annotationLink2 : rlN.getPosSource()) {
                                                        DocumentToIndex doc = new DocumentToIndex(
                                                                annotationLink2,
                                                                rlN, typeLinks,
                                                                f.getAbsolutePath(),
                                                                "source");
                                                        listDocumentsByFile.add(doc);
                                                    }
                                                }
                                            }
                                        }

                                        // A reference to a link yields documents only for the
                                        // referenced link's sources, never for the referring
                                        // annotation itself.
                                        continue;
                                    }

                                    i++;

                                    DocumentToIndex doc = new DocumentToIndex(
                                            annotationLink, refLink, typeLinks,
                                            f.getAbsolutePath());
                                    listDocumentsByFile.add(doc);
                                }
                            }
                        }

                        if (refLink.getPosTarget().size() > 0) {
                            for (AnnotationLink annotationLink : refLink.getPosTarget()) {
                                if (annotationLink != null) {
                                    String idAnnotation = annotationLink.getIdAnnotation();
                                    //Referencing something that is a Link
                                    //(id sorts after "grl")

                                    if (idAnnotation.compareTo("grl") > 0) {
                                        //locate the ref link with
                                        // id == idAnnotation in listRefLinks

                                        for (RefLinks rls : listRefLinks) {
                                            for (RefLink0 rl : rls.getListRefLink()) {
                                                if (rl.getId().equals(idAnnotation)) {
                                                    //clone the ref link and
                                                    // give it the current
                                                    // type and value
                                                    RefLink0 rlN = (RefLink0) rl.clone();
                                                    rlN.setType(type);
                                                    rlN.setValue(name);

                                                    // The referenced link's sources are used here as
                                                    // well. They are tagged "target" both as link type
                                                    // and as constraint.
                                                    for (AnnotationLink annotationLink2 : rlN.getPosSource()) {
                                                        DocumentToIndex doc = new DocumentToIndex(
                                                                annotationLink2,
                                                                rlN, "target",
                                                                f.getAbsolutePath(),
                                                                "target");
                                                        listDocumentsByFile.add(doc);
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }

                                    i++;

                                    DocumentToIndex doc = new DocumentToIndex(
                                            annotationLink, refLink, typeLinks,
                                            f.getAbsolutePath());
                                    listDocumentsByFile.add(doc);
                                }
                            }
                        }
                    }
                }
            }

            return listDocumentsByFile;
        }

        return listDocumentsByFile;
    }

    /**
     * Index all files under the given directory;
     * 
     * @param domain the files to index
     * 
     * @param filter file name filter
     * 
     * @return the number of documents in the index
     */
    public int index(List<File> domain, FileFilter filter) throws Exception {
        for (File f : domain) {
            if (!f.isDirectory() && !f.isHidden() && f.exists() && f.canRead()) {
                indexFile(f);
            }
        }

        // Counts all documents in the index, not only those added by this call. After the
        // recreating constructor the two are the same.
        return writer.numDocs();
    }

    /**
     * Filter accepting only .txt files.
     */
    private static class TextFilesFilter implements FileFilter {
        @Override
        public boolean accept(File path) {
            // The check ignores case, so "A.TXT" is accepted.
            return path.getName().toLowerCase().endsWith(".txt");
        }
    }

    /**
     * A method that creates a Lucene document. Stores the annotation id, the
     * annotation data (value, begin time, end time, tier, path), the path,
     * the link type, the link name and the link constraint.
     * 
     * @param annotationLink base for the attributes
     * @param refLink the reference link providing type and name
     * @param typeLinks the constraint type of the link
     * @param pathFile the path of the current file
     * 
     * @return the created Document
     * 
     * @throws Exception On .eaf file annotation parsing issue
     */
    protected Document getDocument(AnnotationLink annotationLink,
        RefLink0 refLink, String typeLinks, String pathFile)
        throws Exception {
        Document doc = new Document();
        // Every field is stored and indexed unanalyzed without norms. Searches must therefore use
        // the exact stored strings, and scores carry no length weighting.
        doc.add(new Field("Id",
                annotationLink.getIdAnnotation(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));
        String valueAnnotation = annotationLink.getValueAnnotation();
        // Parts are joined with "/". Value "hi", times 1200 and 3400, tier "T1" and path
        // "/d/a.eaf" give "hi/1200/3400/T1//d/a.eaf". The path comes last, so its own slashes
        // never shift the earlier parts.
        doc.add(new Field("AllData",
                valueAnnotation + "/" + annotationLink.getBeginTime() + "/" +
                annotationLink.getEndTime() + "/" + annotationLink.getTierName() +
                "/" + pathFile, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));
        doc.add(new Field("Path",
                pathFile, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        // Type and Name are lowercased, so queries on these fields must be lowercase too.
        doc.add(new Field("Type",
                refLink.getType().toLowerCase(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        doc.add(new Field("Name",
                refLink.getValue().toLowerCase(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        doc.add(new Field("ConstraintLink",
                typeLinks, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        return doc;
    }

    public void optimize() {
        try {
            // Merges the index segments and commits. Failures are only printed.
            writer.optimize();
            writer.commit();
        } catch (CorruptIndexException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the reference link annotation; for the additional field constraintLink.
     *
     * @param annotationLink {@link AnnotationLink} element containing the reference links
     * @param refLink {@link RefLink0} element containing the specific information of a reference link and
     * corresponding annotation
     * @param typeLinks {@link String} establish the constraint Type between elements 
     * @param pathFile {@link String} path of the current file
     * @param constraint {@link String} value stored in the ConstraintLink field
     * @return the created Document
     */
    protected Document getDocumentwithConstraint(AnnotationLink annotationLink,
        RefLink0 refLink, String typeLinks, String pathFile, String constraint)
        throws Exception {
        Document doc = new Document();
        doc.add(new Field("Id",
                annotationLink.getIdAnnotation(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));
        String valueAnnotation = annotationLink.getValueAnnotation();
        doc.add(new Field("AllData",
                valueAnnotation + "/" + annotationLink.getBeginTime() + "/" +
                annotationLink.getEndTime() + "/" + annotationLink.getTierName() +
                "/" + pathFile, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));
        doc.add(new Field("Path",
                pathFile, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        doc.add(new Field("Type",
                refLink.getType().toLowerCase(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        doc.add(new Field("Name",
                refLink.getValue().toLowerCase(), Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        // Unlike getDocument, ConstraintLink holds the constraint argument, and typeLinks is not
        // stored.
        doc.add(new Field("ConstraintLink",
                constraint, Field.Store.YES,
                Field.Index.NOT_ANALYZED_NO_NORMS));

        return doc;
    }

    /**
     * Transcribe one EAF file into Lucene documents by retrieving all annotation link from each eaf file.
     *
     * @param f the given eaf file
     * @throws Exception
     */
    private void indexFile(File f) throws Exception {
        String fileName = f.getName();

        long start = System.currentTimeMillis();
        ParseurLinks parseurLinks = new ParseurLinks(f);
        Map map = mapFileIdAnnIdBdd.get(fileName);
        parseurLinks.parserLinks(map);

        long end = System.currentTimeMillis();
        System.out.println("parserLinks = " + (end - start) + " milliseconds");

        List<RefLinks> listRefLinks = parseurLinks.getListRefLinks();

        if (listRefLinks.size() > 0) {
            for (RefLinks refLinks : listRefLinks) {
                //each refLinks has one annotId and a list of refLink
                String typeLinks = "";
                String idRls = refLinks.getId();

                // Unlike indexFilePartial, the _reference case is tagged "reference" here, and no
                // ref type is set on refLinks.
                if (!idRls.equals(idRls.replaceAll("_group$", ""))) {
                    // _group case
                    typeLinks = "group";
                } else if (!idRls.equals(idRls.replaceAll("_reference$", ""))) {
                    // _reference case
                    typeLinks = "reference";
                }

                int i = 0;

                if (refLinks.getListRefLink().size() > 0) {
                    for (RefLink0 refLink : refLinks.getListRefLink()) {
                        if (refLink.getPosSource().size() > 0) {
                            for (AnnotationLink annotationLink : refLink.getPosSource()) {
                                if (annotationLink != null) {
                                    String idAnnotation = annotationLink.getIdAnnotation();
                                    //Referencing something that is a Link
                                    //(id sorts after "grl")

                                    if (idAnnotation.compareTo("grl") > 0) {
                                        //locate the ref link with
                                        // id == idAnnotation in listRefLinks

                                        for (RefLinks rls : listRefLinks) {
                                            for (RefLink0 rl : rls.getListRefLink()) {
                                                if (rl.getId().equals(idAnnotation)) {
                                                    //index the link's sources
                                                    for (AnnotationLink annotationLink2 : rl.getPosSource()) {
                                                        Document doc = getDocumentwithConstraint(annotationLink2,
                                                                rl, typeLinks,
                                                                f.getAbsolutePath(),
                                                                "source");

                                                        // Add document to the
                                                        // index
                                                        writer.addDocument(doc);
                                                    }
                                                }
                                            }
                                        }

                                        //get the corresponding group in
                                        // listRefLinks
                                        RefLink0 rl = getGroupById(idAnnotation,
                                                listRefLinks);

                                        // rl is the first ref link with this id, the same object
                                        // first matched in the loop above. Its sources are
                                        // therefore added once more, this time with the constraint
                                        // "target".
                                        for (AnnotationLink annotationLink2 : rl.getPosSource()) {
                                            Document doc = getDocumentwithConstraint(annotationLink2,
                                                    rl, typeLinks,
                                                    f.getAbsolutePath(), "target");
                                            // Add document to the index
                                            writer.addDocument(doc);
                                        }

                                        continue;
                                    }

                                    i++;

                                    Document doc = getDocument(annotationLink,
                                            refLink, typeLinks,
                                            f.getAbsolutePath());
                                    // Add document to the index
                                    writer.addDocument(doc);
                                }
                            }
                        }

                        if (refLink.getPosTarget().size() > 0 &&
                                refLink.getPosSource().size() > 0) {
                            for (AnnotationLink annotationLink : refLink.getPosTarget()) {
                                if (annotationLink != null) {
                                    String idAnnotation = annotationLink.getIdAnnotation();
                                    //Referencing something that is a Link
                                    //(id sorts after "grl")

                                    if (idAnnotation.compareTo("grl") > 0) {
                                        //locate the ref link with
                                        // id == idAnnotation in listRefLinks

                                        for (RefLinks rls : listRefLinks) {
                                            for (RefLink0 rl : rls.getListRefLink()) {
                                                if (rl.getId().equals(idAnnotation)) {
                                                    //index the link's targets
                                                    for (AnnotationLink annotationLink2 : rl.getPosTarget()) {
                                                        Document doc = getDocumentwithConstraint(annotationLink2,
                                                                rl, typeLinks,
                                                                f.getAbsolutePath(),
                                                                "target");

                                                        // Add document to the
                                                        // index
                                                        writer.addDocument(doc);
                                                    }
                                                }
                                            }
                                        }

                                        continue;
                                    }

                                    i++;

                                    Document doc = getDocument(annotationLink,
                                            refLink, typeLinks,
                                            f.getAbsolutePath());
                                    // Add document to the index
                                    writer.addDocument(doc);
                                }
                            }
                        }
                    }
                }
            }

            return;
        }
    }

    /**
     * Find the ref link with the given id.
     *
     * @param idAnnotation the id to look for
     * @param listRefLinks the ref links to search
     * @return the matching ref link, or null if there is none
     */
    private RefLink0 getGroupById(String idAnnotation,
        List<RefLinks> listRefLinks) {
        // Returns the first match in list order, or null when no ref link has the id.
        for (RefLinks rls : listRefLinks) {
            //iterate over all ref link to find which one has which id
            for (RefLink0 rl : rls.getListRefLink()) {
                if (rl.getId().equals(idAnnotation)) {
                    //found
                    return rl;
                }
            }
        }

        return null;
    }

    /**
     * Find the annotation record with the given annotation id.
     * 
     * @param annotationId the annotation id to look for
     * @param listAnnotations the records to search
     * @return the matching record, or null if there is none
     */
    private AnnotationRecord getAnnotationById(String annotationId,
        List<AnnotationRecord> listAnnotations) {
        // Linear search in which the first record with the id wins; the result is null when none
        // has it.
        for (AnnotationRecord annotationRecord : listAnnotations) {
            if (annotationRecord.getAnnotationId().equals(annotationId)) {
                return annotationRecord;
            }
        }

        return null;
    }

    public static List<DocumentToIndex> getListDocuments() {
        // Returns the static list itself, so changes the caller makes are seen by later
        // partialIndexerEnd calls.
        return listDocuments;
    }

    public static void setListDocuments(List<DocumentToIndex> listDocuments) {
        // Replaces the list that partialIndexerEnd and partialIndexerEndFile read, for all
        // instances.
        IndexerEAF.listDocuments = listDocuments;
    }
}
