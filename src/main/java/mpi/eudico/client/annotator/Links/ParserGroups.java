/*
 * Reads an XML links file with JDOM and turns each REF_LINK_SET element into a RefLinks named by
 * its LINK_SET_NAME. Each GROUP_REF_LINK child becomes a RefLink0 whose source list holds
 * AnnotationLinks for the ids in its REFS attribute. Ids are looked up in the transcription's
 * annotation record map, and ids it lacks are dropped. Results build up in listRefLinks, which
 * callers read with getListRefLinks after parse; a second parse on the same instance adds to the
 * same list.
 */
package mpi.eudico.client.annotator.Links;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.server.corpora.clomimpl.dobes.AnnotationRecord;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ParserGroups {
	/**
	 * Holds the sets from every parse call on this instance; parse only appends to it.
	 */
	List<RefLinks> listRefLinks = new ArrayList<RefLinks>();

	public ParserGroups() {
         
    }
  
	/**
	 * @return false, with the list unchanged, when the file cannot be read as XML
	 */
	public boolean parse (String path, TranscriptionImpl transcription) {
        Document document = null;
         SAXBuilder sxb = new SAXBuilder();
         // do not resolve external entities
         sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
         sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            // The string is taken as a system id, so a plain file path or a URI can be given.
            document = sxb.build(path);
        }
        catch(Exception e){}      
        if (document == null) {
            return false;
        }
     
        Element racine = document.getRootElement();
        
        List elementsListRefLinks = racine.getChildren("REF_LINK_SET");
        
        Iterator i = elementsListRefLinks.iterator();
      
        while(i.hasNext()) {
        	
        	Element elementRefLinks = (Element)i.next();
        	// A missing attribute gives the set a null id.
        	String idLinks = elementRefLinks.getAttributeValue("LINK_SET_NAME");
        	
        	RefLinks currentRefLinks = new RefLinks();
        	    currentRefLinks.setId(idLinks);
        	   
        	// The set is added before its links are read, so a set with no GROUP_REF_LINK children
        	// is still returned, with no ref type set.
        	listRefLinks.add(currentRefLinks); 	
        	    List listRefLink = elementRefLinks.getChildren("GROUP_REF_LINK");
        	    if(listRefLink.size() > 0)
        	    	currentRefLinks.setRefType("Group");
        	    
        	    Iterator j = listRefLink.iterator();
        	    
        	    while(j.hasNext()) {
        	    	
        	    	Element elementRefLink = (Element)j.next();
            	    String id = elementRefLink.getAttributeValue("REF_LINK_ID");
            	    System.out.println("id = "+id);
            	    String refType = elementRefLink.getAttributeValue("REF_TYPE");
            	    String refName = elementRefLink.getAttributeValue("REF_LINK_NAME");
            	     	    
            	    String source = elementRefLink.getAttributeValue("REFS");        	    
 
            	    List<AnnotationLink> listSources = new ArrayList<AnnotationLink>();
            	    List<AnnotationLink> listTargets = new ArrayList<AnnotationLink>();  
            	    List<String> listS = new ArrayList<String>();
            	    if((source != null)) {
            	    	// Splits on single spaces, so "a1  a2" gives a1, an empty piece and a2;
            	    	// empty pieces are skipped below.
            	    	listS = Arrays.asList(source.split(" "));
            	    }
            	    // The link is added to its set before its sources are resolved; sources are
            	    // filled in below through getPosSource.
            	    RefLink0 currentRefLink = new RefLink0(id, refType, refName, listSources, listTargets);
            	    currentRefLinks.addRefLink(currentRefLink);
            	    
            	    
            	    for(String s:listS) {
            	    	     s = s.trim();
            	    	     if((!s.isEmpty()) && !(s.equals(""))) {
            	    		     // Ids with no entry in the record map add no source.
            	    		     Map<String, AnnotationRecord> mapIdAnnotationRecord = transcription.getIdAnnotationRecord().get(s);
                                  if(mapIdAnnotationRecord != null) {
                                	  boolean complexAnnotation = false;
                                         // ids sorting after "grl" refer to complex annotations
                                         if(id.compareTo("grl")> 0){
                                              complexAnnotation = true;
                                              // A complex source keeps only the raw id, with no
                                              // tier, value or times.
                                              AnnotationLink annotationLink = new AnnotationLink(s,complexAnnotation,"group");
                                              currentRefLink.getPosSource().add(annotationLink);
                                         } else{
                                        	 // One AnnotationLink is made for each tier in the
                                        	 // record map for this id.
                                        	 for(String tierName: mapIdAnnotationRecord.keySet()) {
                                        		 AnnotationRecord annotationRecord = mapIdAnnotationRecord.get(tierName);
                                        		 AnnotationLink annotationLink = new AnnotationLink(annotationRecord.getAnnotationId(),annotationRecord.getValue(),tierName,"group", true);
                 			                     // The lookup depends only on s, so it repeats for
                 			                     // every tier; each pass overwrites value, times and
                 			                     // tier name, and with several entries the last one
                 			                     // iterated wins.
                 			                     Map<Annotation, String> map = transcription.getAnnotationWithTierNumber(s);
                 			                     if(map != null) {
                 	        	      	            for(Annotation annotation: map.keySet()) {
                 	        	      	    	          String  tier = map.get(annotation);
                 	        	      	    	          if(annotation != null) {
                 	        	      	    		         annotationLink.setValueAnnotation(annotation.getValue());
                 				                             annotationLink.setBeginTime(annotation.getBeginTimeBoundary());
                 				                             annotationLink.setEndTime(annotation.getEndTimeBoundary());
                 				                             annotationLink.setTierName(tier);
                 					                     
                 				                         }
                 	        	      	            }
                 	        	      	         }
                                        		 currentRefLink.getPosSource().add(annotationLink);
                                        	 }
                                        	    
                                         }
                                    
                                  
                                }
            	    	     }
            	    }
                
        	    }
        }
        // Returns true even when the file held no REF_LINK_SET elements.
        return true;
    }
	
	public List<RefLinks> getListRefLinks() {
		return listRefLinks;
	}

	/**
	 * Replaces the list, so later parse calls append to the one given here.
	 */
	public void setListRefLinks(List<RefLinks> listRefLinks) {
		this.listRefLinks = listRefLinks;
	}
}
