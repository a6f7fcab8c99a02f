package mpi.eudico.server.corpora.clomimpl.abstr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mpi.eudico.client.annotator.Links.ParserGroups;
import mpi.eudico.client.annotator.Links.ParserLinks;
import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.dobes.AnnotationRecord;
import mpi.eudico.util.CVEntry;
import mpi.eudico.util.ControlledVocabulary;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A transcription loaded from an .eaf file: its tiers with their annotations, its controlled
 * vocabularies and its group and links sets.
 */
public class TranscriptionImpl {
    private String fullPath;
    private boolean changed;
    /** tier name to the annotations of that tier, in file order */
    private Map<String, List<Annotation>> tierAnnotations = new LinkedHashMap<String, List<Annotation>>();
    private Map<String, Annotation> idToAnnotation = new HashMap<String, Annotation>();
    private Map<String, String> idToTierName = new HashMap<String, String>();
    private Map<String, Map<String, AnnotationRecord>> idAnnotationRecord = new HashMap<String, Map<String, AnnotationRecord>>();
    private List<ControlledVocabulary> controlledVocabularies = new ArrayList<ControlledVocabulary>();
    private List<RefLinks> listRefLinks = new ArrayList<RefLinks>();
    private RefLinks currentRefLinks;

    /**
     * Loads the .eaf file at the given path.
     *
     * @param eafPath the path of the .eaf file
     * @throws Exception when the file cannot be read as XML
     */
    public TranscriptionImpl(String eafPath) throws Exception {
        fullPath = new File(eafPath).getAbsolutePath();
        SAXBuilder sxb = new SAXBuilder();
        // do not resolve external entities
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Element racine = sxb.build(new File(fullPath)).getRootElement();

        Map<String, Long> timeSlots = new HashMap<String, Long>();
        Element timeOrder = racine.getChild("TIME_ORDER");
        if (timeOrder != null) {
            for (Object o : timeOrder.getChildren("TIME_SLOT")) {
                Element slot = (Element) o;
                String time = slot.getAttributeValue("TIME_VALUE");
                timeSlots.put(slot.getAttributeValue("TIME_SLOT_ID"), time == null ? 0L : Long.parseLong(time));
            }
        }

        Map<AnnotationImpl, String> parentIds = new HashMap<AnnotationImpl, String>();
        for (Object t : racine.getChildren("TIER")) {
            Element tier = (Element) t;
            String tierName = tier.getAttributeValue("TIER_ID");
            List<Annotation> annotations = new ArrayList<Annotation>();
            tierAnnotations.put(tierName, annotations);
            for (Object a : tier.getChildren("ANNOTATION")) {
                Element aligned = ((Element) a).getChild("ALIGNABLE_ANNOTATION");
                Element ref = ((Element) a).getChild("REF_ANNOTATION");
                Element element = aligned != null ? aligned : ref;
                String id = element.getAttributeValue("ANNOTATION_ID");
                String value = element.getChildText("ANNOTATION_VALUE");
                AnnotationImpl annotation;
                if (aligned != null) {
                    annotation = new AnnotationImpl(id, value,
                            timeSlots.get(aligned.getAttributeValue("TIME_SLOT_REF1")),
                            timeSlots.get(aligned.getAttributeValue("TIME_SLOT_REF2")));
                } else {
                    annotation = new AnnotationImpl(id, value, 0, 0);
                    parentIds.put(annotation, ref.getAttributeValue("ANNOTATION_REF"));
                }
                annotations.add(annotation);
                idToAnnotation.put(id, annotation);
                idToTierName.put(id, tierName);
                Map<String, AnnotationRecord> records = new HashMap<String, AnnotationRecord>();
                records.put(tierName, new AnnotationRecord(id, value));
                idAnnotationRecord.put(id, records);
            }
        }
        for (Map.Entry<AnnotationImpl, String> entry : parentIds.entrySet()) {
            entry.getKey().setParentAnnotation(idToAnnotation.get(entry.getValue()));
        }

        for (Object c : racine.getChildren("CONTROLLED_VOCABULARY")) {
            Element cv = (Element) c;
            List<CVEntry> entries = new ArrayList<CVEntry>();
            for (Object e : cv.getChildren("CV_ENTRY_ML")) {
                entries.add(new CVEntry(((Element) e).getChildText("CVE_VALUE")));
            }
            for (Object e : cv.getChildren("CV_ENTRY")) {
                entries.add(new CVEntry(((Element) e).getText()));
            }
            controlledVocabularies.add(new ControlledVocabulary(cv.getAttributeValue("CV_ID"),
                    entries.toArray(new CVEntry[entries.size()])));
        }

        // Each parser makes a set of every REF_LINK_SET; only the sets of its own kind get a ref
        // type, and the table models read the ref type of every set.
        ParserGroups parserGroups = new ParserGroups();
        parserGroups.parse(fullPath, this);
        ParserLinks parserLinks = new ParserLinks();
        parserLinks.parse(fullPath, this);
        List<RefLinks> parsed = new ArrayList<RefLinks>(parserGroups.getListRefLinks());
        parsed.addAll(parserLinks.getListRefLinks());
        for (RefLinks refLinks : parsed) {
            if (refLinks.getRefType() != null) {
                listRefLinks.add(refLinks);
            }
        }
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * @return tier name to the annotations of that tier, tiers and annotations in file order
     */
    public Map<String, List<Annotation>> getTierAnnotations() {
        return tierAnnotations;
    }

    public Map<String, Annotation> getIdToAnnotation() {
        return idToAnnotation;
    }

    public Annotation getAnnotation(String id) {
        return idToAnnotation.get(id);
    }

    /**
     * @return annotation id to a map of tier name to the record of that annotation
     */
    public Map<String, Map<String, AnnotationRecord>> getIdAnnotationRecord() {
        return idAnnotationRecord;
    }

    /**
     * @return the annotation with this id mapped to the name of its tier, or null when the id is
     *         unknown
     */
    public Map<Annotation, String> getAnnotationWithTierNumber(String id) {
        Annotation annotation = idToAnnotation.get(id);
        if (annotation == null) {
            return null;
        }
        Map<Annotation, String> map = new HashMap<Annotation, String>();
        map.put(annotation, idToTierName.get(id));
        return map;
    }

    public List<ControlledVocabulary> getControlledVocabularies() {
        return controlledVocabularies;
    }

    public List<RefLinks> getListRefLinks() {
        return listRefLinks;
    }

    public void setListRefLinks(List<RefLinks> listRefLinks) {
        this.listRefLinks = listRefLinks;
    }

    public void setCurrentRefLinks(RefLinks currentRefLinks) {
        this.currentRefLinks = currentRefLinks;
    }

    public void setChanged() {
        changed = true;
    }
}
