package mpi.eudico.server.corpora.clom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that models a basic RelationLink.
 */
public class RefLink0 implements Cloneable {
    /** unique identifier */
    private String id;
    /** used to provide visual differentiation  */
    private Color color;
    /**  defines the type of link */
    private String type = "";
    /** the label of a relation link */
    private String value = "";
    /** link to another ControlledVocabularyEntry */
    private String cveId;
    /** language reference */
    private String langRef;
    /** Annotations as source*/
    private List<AnnotationLink> posSource = new ArrayList<AnnotationLink>();
    /** Annotations as target*/
    private List<AnnotationLink> posTarget = new ArrayList<AnnotationLink>();
    /** Backup of the source positions before the last change */
    private List<AnnotationLink> oldPosSource = new ArrayList<AnnotationLink>();
    /** Backup old position */
    private List<AnnotationLink> oldPosTarget = new ArrayList<AnnotationLink>();
    /** Backup position in case of redo*/
    private List<AnnotationLink> redoPosSource = new ArrayList<AnnotationLink>();
    /** Backup position in case of redo*/
    private List<AnnotationLink> redoPosTarget = new ArrayList<AnnotationLink>();    
    private String refType = "";
    
    
    private String idSourceLst;
    private String idTargetLst;

    /**
     * No-arg constructor
     */
    public RefLink0() {
        // init() sets id, type, value and cveId to "", the id lists to "/" and the lists to empty
        // ones; langRef stays null.
        init();
    }

    /**
     * Constructor of RefLink
     * @param id RefLink id
     * @param type RefLink type
     * @param value RefLink value
     * @param posSource List position of source
     * @param posTarget List position of target
     */
    public RefLink0(String id, String type, String value,
                    List<AnnotationLink> posSource, List<AnnotationLink> posTarget) {
        init();
        this.id = id;
        // The given lists are stored by reference, so later changes by the caller show here. A
        // null argument replaces the empty list set by init().
        this.posSource = posSource;
        this.posTarget = posTarget;

        // Null type and value are stored as "" so the getters return a non-null string after
        // construction; setType and setValue do not do this.
        if (type != null) {
            this.type = type;
        } else {
            this.type = "";
        }

        if (value != null) {
            this.value = value;
        } else {
            this.value = "";
        }
    }

    /**
     * Constructor RefLink
     * @param id RefLink id
     * @param value RefLink value
     * @param posSource List position
     */
    public RefLink0(String id, String value, List<AnnotationLink> posSource) {
        init();
        this.id = id;

        if (value != null) {
            this.value = value;
        } else {
            this.value = "";
        }

        // posTarget keeps the empty list from init().
        this.posSource=posSource;
    }

    public Object clone() {
        Object o = null;

        try {
            // The class implements Cloneable, so Object.clone does not throw here. The copy is
            // shallow: all list fields are shared with the original.
            o = super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
        }

        return o;
    }

    public void setIdSourceLst() {
        // Appends to the current value, which starts as "/" after init(). For example, ids a1 and
        // a2 give "/a1/a2/". Each call appends again, so calling it twice repeats the ids.
        for (AnnotationLink S : posSource) {
            idSourceLst = idSourceLst + S.getIdAnnotation() + "/";
        }
    }

    public void setIdTargetLst() {
        for (AnnotationLink T : posTarget) {
            idTargetLst = idTargetLst + T.getIdAnnotation() + "/";
        }
    }

    public String getIdSourceLst() {
        return idSourceLst;
    }

    public String getIdTargetLst() {
        return idTargetLst;
    }
    
    /**
     * Initialize the basic variables
     */
    private void init() {
    	id = "";
    	color = new Color(238,238,238);
    	type = "";
    	value = "";
    	cveId  = "";
    	posSource = new ArrayList<AnnotationLink>();
    	posTarget = new ArrayList<AnnotationLink>();
    	idSourceLst = "/";
    	idTargetLst = "/";

    }

    /**
     * Add new annotations source
     * @param posSource List annotations id source
     */
    public void addAllPosSource(List<AnnotationLink> posSource) {
        // The previous list is kept for removeAllPosSource. A new list is built so this backup is
        // not changed.
        oldPosSource = this.posSource;
        List<AnnotationLink> interm = new ArrayList<AnnotationLink>();
        interm.addAll(this.posSource);
        // Ids already present, including ones earlier in the same argument, are skipped. For
        // example, [a] plus [a, b, b] gives [a, b].
        for (AnnotationLink pos: posSource) {
        	if (checkIdInListAnnotationLink(pos.getIdAnnotation(), interm)) {
        		interm.add(pos);
        	}
        }
        
        this.posSource = interm;
    }
    
    /**
     * Test if the annotation list already contains a link to annotation
     * @param idAnnotation Annotation id
     * @param listAnnotationLink list
     * @return true if the id is not yet in the list
     */
    private boolean checkIdInListAnnotationLink(String idAnnotation, List<AnnotationLink> listAnnotationLink) {
    	List<String> listId = new ArrayList<String>();
    	for (AnnotationLink annotationLink: listAnnotationLink ) {
    		listId.add(annotationLink.getIdAnnotation());
    	}
    	
    	if (listId.contains(idAnnotation)) {
    		return false;
    	}
    	
    	return true;
    	
    }
    /**
     * Add new annotations target
     * @param posTarget List annotation id target
     */
    public void addAllPosTarget(List<AnnotationLink> posTarget) {
        oldPosTarget = this.posTarget;
        List<AnnotationLink> interm = new ArrayList<AnnotationLink>();
        interm.addAll(this.posTarget);
        
        for (AnnotationLink pos: posTarget) {
        	if (checkIdInListAnnotationLink(pos.getIdAnnotation(), interm)) {
        		interm.add(pos);
        	}
        }
        
        this.posTarget = interm;
    }

    /**
     * Remove new positions source
     * @param posSource List annotation id source
     */
    public void removeAllPosSource(List<AnnotationLink> posSource) {
        // The argument is ignored. This restores the list saved by the last add or set, and keeps
        // the current one as the redo list.
        redoPosSource = this.posSource;
        this.posSource = oldPosSource;
    }

    /**
     * Remove new positions target
     * @param posTarget List annotation id target
     */
    public void removeAllPosTarget(List<AnnotationLink> posTarget) {
        // The argument is ignored, as in removeAllPosSource.
        redoPosTarget = this.posTarget;
        this.posTarget = oldPosTarget;
    }

    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }
    
    /**
     * Returns the type; there is no separate name field.
     */
    public String getName() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // the posSource and posTarget can contain several ids
    public List<AnnotationLink> getPosSource() {
        return posSource;
    }

    public void setPosSource(List<AnnotationLink> posSource) {
        // Saves the previous list as the undo backup, as addAllPosSource does.
        oldPosSource = this.posSource;
        this.posSource = posSource;
    }

    public List<AnnotationLink> getPosTarget() {
        return posTarget;
    }

    public void setPosTarget(List<AnnotationLink> posTarget) {
        oldPosTarget = this.posTarget;
        this.posTarget = posTarget;
    }
    
    public String getCveId(){
        return cveId;
    }

    public void setCveId(String cveId){
        this.cveId = cveId;
    }

    public List<AnnotationLink> getRedoPosSource(){
        return redoPosSource;
    }

    public void setRedoPosSource(List<AnnotationLink> redoPosSource){
        this.redoPosSource = redoPosSource;
    }

    public List<AnnotationLink> getRedoPosTarget(){
        return redoPosTarget;
    }

    public void setRedoPosTarget(List<AnnotationLink> redoPosTarget){
        this.redoPosTarget = redoPosTarget;
    }

	public ExternalReference getExtRef() {
		// Always returns null.
		return null;
	}

	public String getLangRef() {
		return langRef;
	}

 
}
