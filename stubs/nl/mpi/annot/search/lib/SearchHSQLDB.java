// Stands in for the maker's search library, which no package registry serves: only the members
// this program calls.
package nl.mpi.annot.search.lib;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.mpi.annot.tools.data.AnnexTranscription;

import org.jdom.Element;

/**
 * Puts the tiers and annotations of a transcription into the database schema of a query.
 */
public class SearchHSQLDB {
    /** the schema filled: "search" followed by the query id */
    private final String schema;

    /** the .eaf files to search */
    private List<File> domain = new ArrayList<File>();

    /**
     * Creates an ingester.
     *
     * @param queryId the id of the query whose schema this ingester fills
     */
    public SearchHSQLDB(int queryId) {
        schema = "search" + queryId;
    }

    public List<File> getDomain() {
        return domain;
    }

    public void setDomain(List<File> domain) {
        this.domain = domain;
    }

    /**
     * Replaces the rows of the schema's tiers and annotations tables, creating them when missing,
     * by the tiers and annotations of the transcription. Annotations are numbered in document
     * order from 0, across tiers; a REF_ANNOTATION takes the times of the annotation it refers
     * to.
     *
     * @param transcription a valid transcription
     * @param con the connection to the database
     * @throws SQLException when the database cannot be written
     */
    @SuppressWarnings("unchecked")
    public void ingestCounting(AnnexTranscription transcription, Connection con)
        throws SQLException {
        Statement statement = con.createStatement();
        statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema + " AUTHORIZATION DBA");
        statement.execute("CREATE TABLE IF NOT EXISTS " + schema + ".tiers (tier_id INTEGER, "
            + "tier_name VARCHAR, tier_type VARCHAR, default_locale VARCHAR, annotator VARCHAR, "
            + "participant VARCHAR, n_annotations INTEGER, ref_tier_id INTEGER, "
            + "transcription_type INTEGER, node_id VARCHAR, aligned_annotations INTEGER)");
        statement.execute("CREATE TABLE IF NOT EXISTS " + schema + ".annotations (ann_id INTEGER, "
            + "annotation VARCHAR, ann_position INTEGER, begin_time BIGINT, end_time BIGINT, "
            + "ann_tier_id INTEGER)");
        statement.execute("DELETE FROM " + schema + ".tiers");
        statement.execute("DELETE FROM " + schema + ".annotations");
        statement.close();

        Element root = transcription.getRootElement();
        Map<String, Long> timeSlots = new HashMap<String, Long>();

        for (Element slot : (List<Element>) root.getChild("TIME_ORDER").getChildren("TIME_SLOT")) {
            String time = slot.getAttributeValue("TIME_VALUE");
            timeSlots.put(slot.getAttributeValue("TIME_SLOT_ID"),
                time == null ? 0L : Long.parseLong(time));
        }

        List<Element> tiers = root.getChildren("TIER");
        List<String> tierNames = new ArrayList<String>();
        Map<String, Element> annotations = new HashMap<String, Element>();

        for (Element tier : tiers) {
            tierNames.add(tier.getAttributeValue("TIER_ID"));

            for (Element annotation : (List<Element>) tier.getChildren("ANNOTATION")) {
                Element element = (Element) annotation.getChildren().get(0);
                annotations.put(element.getAttributeValue("ANNOTATION_ID"), element);
            }
        }

        PreparedStatement tierInsert = con.prepareStatement("INSERT INTO " + schema
            + ".tiers VALUES (?, ?, ?, ?, ?, ?, ?, ?, NULL, ?, ?)");
        PreparedStatement annotationInsert = con.prepareStatement("INSERT INTO " + schema
            + ".annotations VALUES (?, ?, ?, ?, ?, ?)");
        int annId = 0;

        for (int tierId = 0; tierId < tiers.size(); tierId++) {
            Element tier = tiers.get(tierId);
            List<Element> tierAnnotations = tier.getChildren("ANNOTATION");
            int aligned = 0;

            for (int position = 0; position < tierAnnotations.size(); position++) {
                Element element = (Element) tierAnnotations.get(position).getChildren().get(0);
                Element timed = element;

                // follow the references up to a time-aligned annotation
                while (timed.getName().equals("REF_ANNOTATION")) {
                    timed = annotations.get(timed.getAttributeValue("ANNOTATION_REF"));
                }

                if (timed == element) {
                    aligned++;
                }

                annotationInsert.setInt(1, annId++);
                annotationInsert.setString(2, element.getChildText("ANNOTATION_VALUE"));
                annotationInsert.setInt(3, position);
                annotationInsert.setLong(4, timeSlots.get(timed.getAttributeValue("TIME_SLOT_REF1")));
                annotationInsert.setLong(5, timeSlots.get(timed.getAttributeValue("TIME_SLOT_REF2")));
                annotationInsert.setInt(6, tierId);
                annotationInsert.executeUpdate();
            }

            String parent = tier.getAttributeValue("PARENT_REF");
            tierInsert.setInt(1, tierId);
            tierInsert.setString(2, tier.getAttributeValue("TIER_ID"));
            tierInsert.setString(3, tier.getAttributeValue("LINGUISTIC_TYPE_REF"));
            tierInsert.setString(4, tier.getAttributeValue("DEFAULT_LOCALE"));
            tierInsert.setString(5, tier.getAttributeValue("ANNOTATOR"));
            tierInsert.setString(6, tier.getAttributeValue("PARTICIPANT"));
            tierInsert.setInt(7, tierAnnotations.size());
            tierInsert.setObject(8, parent == null ? null : Integer.valueOf(tierNames.indexOf(parent)));
            tierInsert.setString(9, transcription.getNodeId());
            tierInsert.setInt(10, aligned);
            tierInsert.executeUpdate();
        }

        tierInsert.close();
        annotationInsert.close();
    }
}
