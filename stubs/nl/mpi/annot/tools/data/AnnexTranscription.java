// Stands in for the maker's search library, which no package registry serves: only the members
// this program calls.
package nl.mpi.annot.tools.data;

import java.io.File;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A transcription of the search domain, read from its .eaf file.
 */
public class AnnexTranscription {
    private final String name;

    /** the root element of the file, or null when the file does not parse */
    private Element rootElement;

    /**
     * Reads the file.
     *
     * @param name the name of the transcription
     * @param type not used by this stand-in
     * @param file the .eaf file
     */
    public AnnexTranscription(String name, int type, File file) {
        this.name = name;
        SAXBuilder sxb = new SAXBuilder();
        // do not resolve external entities
        sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        try {
            rootElement = sxb.build(file).getRootElement();
        } catch (Exception e) {
            // a file that does not parse is no valid transcription
        }
    }

    /**
     * @return whether the file reads as an .eaf file
     */
    public boolean isValid() {
        return rootElement != null && rootElement.getName().equals("ANNOTATION_DOCUMENT");
    }

    /**
     * @return the id of this transcription's node: its name
     */
    public String getNodeId() {
        return name;
    }

    /**
     * @return the root element of the file, or null when the file does not parse
     */
    public Element getRootElement() {
        return rootElement;
    }
}
