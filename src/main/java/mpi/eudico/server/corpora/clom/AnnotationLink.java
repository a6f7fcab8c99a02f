/*
 * Holds the details of one annotation taking part in a link: its id, value, time span, tier name,
 * role in the link, file path, a complex flag and a database id. Each constructor fills a
 * different subset of these fields and leaves the rest at Java defaults, so strings stay null,
 * times stay 0 and the flag stays false unless a setter fills them later. RefLink0 keeps lists of
 * these objects as sources and targets, and getIdAnnotation is how it tells entries apart.
 */
package mpi.eudico.server.corpora.clom;

/**
 * A class that references an annotation taking part in a link.
 */
public class AnnotationLink {
    private String idAnnotation;
    private String valueAnnotation;
    private long beginTime;
    private long endTime;
    private String tierName;
    private String typeInLink;
    private String pathFile;
   	private boolean complexAnnotation;
   	private String idBdd;
   	
    /**
     * Sets every field except pathFile and idBdd, which stay null.
     */
    public AnnotationLink(String idAnnotation, String valueAnnotation, long beginTime,
                          long endTime, String tierName,String typeInLink,boolean complexAnnotation) {
        this.idAnnotation = idAnnotation;
        this.valueAnnotation = valueAnnotation;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.tierName = tierName;
        this.complexAnnotation = complexAnnotation;
        this.typeInLink=typeInLink;
    }

    /**
     * Leaves beginTime and endTime at 0, so the getters cannot tell an unset time from a real time
     * of 0.
     */
    public AnnotationLink(String idAnnotation, String valueAnnotation,String tierName,String typeInLink,boolean complexAnnotation) {
        this.idAnnotation = idAnnotation;
        this.valueAnnotation = valueAnnotation;
         this.tierName = tierName;
        this.complexAnnotation = complexAnnotation;
        this.typeInLink=typeInLink;
    }    
    
    /**
     * The only constructor that sets idBdd, and it takes idBdd second, before valueAnnotation,
     * while pathFile comes last.
     */
    public AnnotationLink(String idAnnotation, String idBdd, String valueAnnotation, long beginTime,
            long endTime, String tierName,String typeInLink,boolean complexAnnotation,String pathFile) {
    	this.idAnnotation = idAnnotation;
    	this.valueAnnotation = valueAnnotation;
    	this.beginTime = beginTime;
    	this.endTime = endTime;
    	this.tierName = tierName;
    	this.complexAnnotation = complexAnnotation;
    	this.typeInLink=typeInLink;
    	this.pathFile=pathFile;
    	this.idBdd=idBdd;
    } 
    
    
    /**
     * Sets pathFile but leaves the value, tier and times unset.
     */
    public AnnotationLink(String idAnnotation, boolean complexAnnotation,String typeInLink,String pathFile) {
        this.idAnnotation = idAnnotation;
        this.complexAnnotation = complexAnnotation;
        this.typeInLink=typeInLink;
        this.pathFile=pathFile;
    } 
    
    /**
     * All fields keep their defaults until the setters fill them.
     */
    public AnnotationLink() {
    } 
    
    public AnnotationLink(String idAnnotation, boolean complexAnnotation) {
    	this.idAnnotation = idAnnotation;
        this.complexAnnotation = complexAnnotation;
    } 
    
    public AnnotationLink(String idAnnotation, boolean complexAnnotation, String typeInLink) {
    	this.idAnnotation = idAnnotation;
        this.complexAnnotation = complexAnnotation;
        this.typeInLink=typeInLink;
    } 
    
    /**
     * RefLink0 treats this id as the key, skipping an incoming entry whose id is already in its
     * list and joining ids with slashes to build its id strings.
     */
    public String getIdAnnotation(){
        return idAnnotation;
    }

    public void setIdAnnotation(String idAnnotation){
        this.idAnnotation=idAnnotation;
    }

    public String getValueAnnotation(){
         return valueAnnotation;
    }

    public void setValueAnnotation(String valueAnnotation){
        this.valueAnnotation=valueAnnotation;
    }

    public long getBeginTime(){
        return beginTime;
    }
    
    /**
     * No check keeps beginTime at or below endTime; any long is accepted here and in setEndTime.
     */
    public void setBeginTime(long beginTime){
        this.beginTime=beginTime;
    }

    public long getEndTime(){
        return endTime;
    }
    
    public void setEndTime(long endTime){
        this.endTime=endTime;
    }

    public String getTierName(){
        return tierName;
    }

    public void setTierName(String tierName){
        this.tierName=tierName;
    }
    
    public String getTypeInLink(){
        return typeInLink;
    }
    
	public void setTypeInLink(String typeInLink) {
		this.typeInLink = typeInLink;
	}
	
	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getIdBdd() {
		return idBdd;
	}

	public void setIdBdd(String idBdd) {
		this.idBdd = idBdd;
	}

}
