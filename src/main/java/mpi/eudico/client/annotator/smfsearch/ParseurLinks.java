package mpi.eudico.client.annotator.smfsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the REF_LINK_SETs of an .eaf file into RefLinks for the link index: one RefLink0 per
 * GROUP_REF_LINK and per CROSS_REF_LINK, with one AnnotationLink per id it refers to.
 */
public class ParseurLinks {
    private File eafFile;

    private List<RefLinks> listRefLinks = new ArrayList<RefLinks>();

    /** annotation id to its ALIGNABLE_ANNOTATION or REF_ANNOTATION element */
    private Map<String, Element> annotations = new HashMap<String, Element>();

    /** annotation id to the name of its tier */
    private Map<String, String> tierNames = new HashMap<String, String>();

    /** time slot id to its time */
    private Map<String, Long> timeSlots = new HashMap<String, Long>();

    /** annotation id to its ordinal, the key of that id in the map handed to the parser */
    private Map<String, String> idBdds = new HashMap<String, String>();

    /** the ids of the ref links of the file */
    private Set<String> linkIds = new HashSet<String>();

    /**
     * Creates a parser for one file.
     *
     * @param eafFile the .eaf file to read
     */
    public ParseurLinks(File eafFile) {
        this.eafFile = eafFile;
    }

    /**
     * Reads the links, each annotation with its value, times and tier.
     *
     * @param ordinals ordinal to annotation id, as IndexerEAF.correspondanceNumberIdAnnotation
     *            gives it, or null
     * @throws Exception when the file cannot be read as XML
     */
    public void parserLinks(Map<String, String> ordinals) throws Exception {
        parse(ordinals, false);
    }

    /**
     * Reads the links, each annotation with only its id, complex flag, type, path and ordinal:
     * the values come later from the database.
     *
     * @param ordinals ordinal to annotation id, as IndexerEAF.correspondanceNumberIdAnnotation
     *            gives it, or null
     * @throws Exception when the file cannot be read as XML
     */
    public void parserLinksPartial(Map<String, String> ordinals) throws Exception {
        parse(ordinals, true);
    }

    public List<RefLinks> getListRefLinks() {
        return listRefLinks;
    }

    /**
     * Reads the file. A group set's id is its LINK_SET_NAME and a links set's id its
     * LINK_SET_ID, as ParserGroups and ParserLinks take them.
     *
     * @param ordinals ordinal to annotation id, or null
     * @param partial whether to leave out value, times and tier of the annotations
     * @throws Exception when the file cannot be read as XML
     */
    @SuppressWarnings("unchecked")
    private void parse(Map<String, String> ordinals, boolean partial) throws Exception {
        SAXBuilder sxb = new SAXBuilder();
        // do not resolve external entities
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Element racine = sxb.build(eafFile).getRootElement();

        if (ordinals != null) {
            for (Map.Entry<String, String> entry : ordinals.entrySet()) {
                idBdds.put(entry.getValue(), entry.getKey());
            }
        }

        for (Element slot : (List<Element>) racine.getChild("TIME_ORDER").getChildren("TIME_SLOT")) {
            String time = slot.getAttributeValue("TIME_VALUE");
            timeSlots.put(slot.getAttributeValue("TIME_SLOT_ID"),
                time == null ? 0L : Long.parseLong(time));
        }

        for (Element tier : (List<Element>) racine.getChildren("TIER")) {
            for (Element annotation : (List<Element>) tier.getChildren("ANNOTATION")) {
                Element element = (Element) annotation.getChildren().get(0);
                String id = element.getAttributeValue("ANNOTATION_ID");
                annotations.put(id, element);
                tierNames.put(id, tier.getAttributeValue("TIER_ID"));
            }
        }

        List<Element> sets = racine.getChildren("REF_LINK_SET");

        for (Element set : sets) {
            for (Element link : (List<Element>) set.getChildren()) {
                linkIds.add(link.getAttributeValue("REF_LINK_ID"));
            }
        }

        for (Element set : sets) {
            List<Element> groupLinks = set.getChildren("GROUP_REF_LINK");
            List<Element> crossLinks = set.getChildren("CROSS_REF_LINK");
            RefLinks refLinks = new RefLinks(set.getAttributeValue(
                        groupLinks.isEmpty() ? "LINK_SET_ID" : "LINK_SET_NAME"));
            listRefLinks.add(refLinks);

            for (Element link : groupLinks) {
                refLinks.addRefLink(new RefLink0(link.getAttributeValue("REF_LINK_ID"),
                        link.getAttributeValue("REF_TYPE"),
                        link.getAttributeValue("REF_LINK_NAME"),
                        annotationLinks(link.getAttributeValue("REFS"), "group", partial),
                        new ArrayList<AnnotationLink>()));
            }

            for (Element link : crossLinks) {
                refLinks.addRefLink(new RefLink0(link.getAttributeValue("REF_LINK_ID"),
                        link.getAttributeValue("REF_TYPE"),
                        link.getAttributeValue("REF_LINK_NAME"),
                        annotationLinks(link.getAttributeValue("REF1"), "source", partial),
                        annotationLinks(link.getAttributeValue("REF2"), "target", partial)));
            }
        }
    }

    /**
     * Makes the annotation links of a list of ids. An id naming a ref link of the file gives a
     * complex link with just that id; an id naming no annotation is dropped.
     *
     * @param ids the space separated ids, or null
     * @param typeInLink "group", "source" or "target"
     * @param partial whether to leave out value, times and tier
     * @return the links, in the order of the ids
     */
    private List<AnnotationLink> annotationLinks(String ids, String typeInLink, boolean partial) {
        List<AnnotationLink> list = new ArrayList<AnnotationLink>();

        if (ids == null) {
            return list;
        }

        for (String id : ids.trim().split("\\s+")) {
            Element element = annotations.get(id);

            if (linkIds.contains(id)) {
                list.add(new AnnotationLink(id, true));
            } else if (element != null && partial) {
                AnnotationLink annotationLink = new AnnotationLink(id, false, typeInLink,
                        eafFile.getAbsolutePath());
                annotationLink.setIdBdd(idBdds.get(id));
                list.add(annotationLink);
            } else if (element != null) {
                Element timed = element;

                // a REF_ANNOTATION takes the times of the annotation it refers to
                while (timed.getName().equals("REF_ANNOTATION")) {
                    timed = annotations.get(timed.getAttributeValue("ANNOTATION_REF"));
                }

                list.add(new AnnotationLink(id, idBdds.get(id),
                        element.getChildText("ANNOTATION_VALUE"),
                        timeSlots.get(timed.getAttributeValue("TIME_SLOT_REF1")),
                        timeSlots.get(timed.getAttributeValue("TIME_SLOT_REF2")),
                        tierNames.get(id), typeInLink, false, eafFile.getAbsolutePath()));
            }
        }

        return list;
    }
}
