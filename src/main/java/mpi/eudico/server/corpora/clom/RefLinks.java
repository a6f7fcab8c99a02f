/*
 * Groups RefLink0 entries under one id and a controlled vocabulary id, keeping them in a list in
 * the order addRefLink is called. init gives id and cvId empty strings and creates the list, so
 * both constructors start with an empty list, while refType starts null.
 */
package mpi.eudico.server.corpora.clom;

import java.util.ArrayList;
import java.util.List;

public class RefLinks {

    /** Identifier */
    private String id;
    
    private String cvId;
    
    /** RelationLink */
    private List<RefLink0> listRefLink;

    private ExternalReference extRef;
    
    private String langRef;

    private String refType;
    

    public RefLinks() {
        init();
    }


    /**
     * @param id RefLinks id
     */
    public RefLinks(String id) {
        // init runs first, so the given id replaces the empty default.
        init();
        this.id = id;
    }
    
    
    private void init() {
        id = "";
        cvId = "";
        listRefLink = new ArrayList<RefLink0>();
    }


    /**
     * Appends without checking for null or for a link already present, so one RefLink0 can appear
     * more than once.
     */
    public void addRefLink(RefLink0 refLink) {
        listRefLink.add(refLink);
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    
    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<RefLink0> getListRefLink() {
        return listRefLink;
    }

    /**
     * A null list here makes a later addRefLink throw NullPointerException.
     */
    public void setListRefLink(List<RefLink0> listRefLink) {
        this.listRefLink = listRefLink;
    }


    /**
     * @return the cvId
     */
    public String getCvId() {
        return cvId;
    }


    /**
     * @param cvId the cvId to set
     */
    public void setCvId(String cvId) {
        this.cvId = cvId;
    }

 
    public String getRefType(){
        return refType;
    }
    
    public void setRefType(String type){
        this.refType = type;
    }

	public String getLinksID() {
		return null;
	}


	public String getLangRef() {
		return null;
	}


	public ExternalReference getExtRef() {
		return null;
	}
    
    
    
}
