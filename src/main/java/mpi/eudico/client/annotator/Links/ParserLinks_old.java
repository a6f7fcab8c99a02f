/*
 * Reads an XML link file with JDOM and builds one RefLinks per REF_LINKS element, each holding a
 * RefLink0 per REF_LINK child, and appends them to the listRefLinks field. The space-separated ids
 * in the SOURCE and TARGET attributes are looked up in the transcription's id-to-record map, and
 * ids not found there are skipped. A token containing ':' becomes a single complex AnnotationLink
 * keyed by the raw token; any other token gives one link per tier record. Source links whose
 * REF_LINK_ID ends in "_group" get the "group" role and timing from the transcription. Callers
 * call parse and then getListRefLinks; repeated parses append to the same list.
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

/** 
* <p>Lecture d'un fichier de liens XML  <br>
* et récupération des données  dans une liste de RefLinks <br>
* </p>
*/
public class ParserLinks_old {
	

/**
 * Result list shared by parse and the accessors; parse only appends to it and never clears it, so
 * it keeps the sets from every parse call until setListRefLinks replaces it.
 */
List <RefLinks> listRefLinks = new ArrayList<>();

	
	@SuppressWarnings("unchecked")
	public void parse(String path,TranscriptionImpl transcription) {

		Document document = null;
		// Création de la SAXBuilder
		SAXBuilder sxb = new SAXBuilder();
		// Pas de résolution des entités externes
		sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both external-entity features are switched off before build, so entity declarations in
		// the link file are not resolved from outside sources.
		sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try
		{
			// On crée un nouveau document JDOM avec en argument le
			// fichier XML
			document = sxb.build(path);
		}
		catch (Exception e)
		{}
		// Any exception from build is caught and ignored, leaving document null, so a missing or
		// malformed file makes parse return with the list unchanged.
		if (document == null) {
			return;
		}
		// On initialise un nouvel élément racine avec l'élément racine du
		// document.

		Element racine = document.getRootElement();
		// Only REF_LINKS children of the root are read, and LINKS_ID supplies each set's id.
		List <Element>  elementsListRefLinks = racine.getChildren("REF_LINKS");
		Iterator<Element> i = elementsListRefLinks.iterator();
		
		
		while (i.hasNext()){
			
			Element elementRefLinks = i.next();
			String idLinks = elementRefLinks.getAttributeValue("LINKS_ID");
			RefLinks currentRefLinks =new RefLinks();
			currentRefLinks.setId(idLinks);
			
			// The set is added before its links are read, so a set without REF_LINK children still
			// appears in the list, empty.
			listRefLinks.add(currentRefLinks);
			
			
			// Links are the REF_LINK children; no reference type is set on the set in this parser.
			List <Element> listRefLink = elementRefLinks.getChildren("REF_LINK");

			for (Iterator<Element> j = listRefLink.iterator(); j.hasNext();){
				Element elementRefLink = j.next();
				
				String id = elementRefLink.getAttributeValue("REF_LINK_ID");
				String refType = elementRefLink.getAttributeValue("REF_TYPE");
				String refName = elementRefLink.getAttributeValue("REF_LINK_NAME");
				
				String source = elementRefLink.getAttributeValue("SOURCE");
				String target = elementRefLink.getAttributeValue("TARGET");
				
				List <AnnotationLink> listTargets = new ArrayList<>();
				List <AnnotationLink> listSources = new ArrayList<>();
				List<String> listS = new ArrayList<>();
				List<String> listT = new ArrayList<>();
				// Splitting on a single space turns runs of spaces into empty tokens, e.g. "a1
				// a2" gives "a1", "", "a2"; the loops below skip those after trimming, and a
				// missing attribute leaves the list empty.
				if (source != null) listS = Arrays.asList(source.split(" "));
				if (target != null) listT = Arrays.asList(target.split(" "));
				
				RefLink0 currentRefLink = new RefLink0(id,refType,refName,listSources,listTargets);
				
				
				currentRefLinks.addRefLink(currentRefLink);
				
				
				
				for (String s : listS) { // s is ID (source tier)
					boolean complexAnnotation = false;
					s = s.trim();

					if (s.isEmpty() || s.equals("")){
						continue;
					}
					
					// tierIDs
					Map<String, AnnotationRecord> mapIdAnnotationRecord = transcription.getIdAnnotationRecord().get(s);
										
					if (( null != mapIdAnnotationRecord)) {	
						// Complete Case like this: tier_0ss = a1500 : a1501
						if(!s.equals(s.replaceAll(":", "")))  complexAnnotation = true;
						
						// 1) Simple case: no ':' in the id
						if (!complexAnnotation){							
							for (String tierName : mapIdAnnotationRecord.keySet()) {		
								AnnotationRecord annotationRecord = mapIdAnnotationRecord.get(tierName);
								// Removing a trailing "_group" changes the id only if it ends with
								// that suffix: "r1_group" becomes "r1" and takes the group branch,
								// while "r1" stays equal and takes the plain source branch.
								if(!id.equals(id.replaceAll("_group$", ""))){
									
									AnnotationLink annotationLink = new AnnotationLink(annotationRecord.getAnnotationId(),
											annotationRecord.getValue(), 
											tierName, "group", true);// normal annotation,
																		// not
																		// complexAnnotation
									Map<Annotation, String> map = transcription.getAnnotationWithTierNumber(s);
									if (map != null) {
										// Every annotation in the map overwrites the same link's
										// value, times and tier name, so when the map has several
										// entries the last one iterated wins.
										for (Annotation annotation : map.keySet()) {
											String tier = map.get(annotation);// tier
																					// number
											if (annotation != null) {
												annotationLink.setValueAnnotation(annotation.getValue());
												annotationLink.setBeginTime(annotation.getBeginTimeBoundary());
												annotationLink.setEndTime(annotation.getEndTimeBoundary());
												annotationLink.setTierName(tier);
											}
										}
									}
									currentRefLink.getPosSource().add(annotationLink);
								}else
								{
									// Plain source entries carry only the record's id, value and
									// tier name; no transcription lookup fills in times or a tier
									// number here.
									AnnotationLink annotationLink = new AnnotationLink(annotationRecord.getAnnotationId(),
											annotationRecord.getValue(), 
											tierName, "source", true);
									currentRefLink.getPosSource().add(annotationLink);
								}
							}
							
						}else{							
							// 2) Case like this: tier_0ss = a1500 : a1501				
							AnnotationLink annotationLink = new AnnotationLink (s, complexAnnotation,"source");
							currentRefLink.getPosSource().add(annotationLink);
						}					
					} // end if (mapIdAnnotationRecord)						
				}// end for
				
				
				
				// Targets get no group handling: each non-complex token yields per-tier links with
				// role "target" and times set to 0, which the transcription lookup overwrites when
				// it has annotations for the id.
				for (String t : listT) {
					boolean complexAnnotation = false;
					t = t.trim(); 

					if (t.isEmpty() || t.equals("")){
						continue;
					}
					
					Map<String, AnnotationRecord> mapIdAnnotationRecord = transcription.getIdAnnotationRecord().get(t);
										
					if (( null != mapIdAnnotationRecord)) {	
						// Complete Case like this: tier_0ss = a1500 : a1501
						if(!t.equals(t.replaceAll(":", ""))){
							complexAnnotation = true;
						}
						
						// 1) Simple case: no ':' in the id
						if (!complexAnnotation){							
							for (String tierName : mapIdAnnotationRecord.keySet()) {		
								AnnotationRecord annotationRecord = mapIdAnnotationRecord.get(tierName);
								
								AnnotationLink annotationLink = new AnnotationLink(annotationRecord.getAnnotationId()
										,annotationRecord.getValue(),0,0,tierName,"target",true);
								// normal annotation, not complexAnnotation
								Map<Annotation, String> map = transcription.getAnnotationWithTierNumber(t);
								if (map != null) {
									for (Annotation annotation : map.keySet()) {
										String tier = map.get(annotation);// tier
																				// number
										if (annotation != null) {
											annotationLink.setValueAnnotation(annotation.getValue());
											annotationLink.setBeginTime(annotation.getBeginTimeBoundary());
											annotationLink.setEndTime(annotation.getEndTimeBoundary());
											annotationLink.setTierName(tier);
										}
									}
								}
								
								currentRefLink.getPosTarget().add(annotationLink);
							}
							
						}else{							
							// 2) Case like this: tier_0ss = a1500 : a1501				
							AnnotationLink annotationLink = new AnnotationLink (t, complexAnnotation,"target");
							currentRefLink.getPosTarget().add(annotationLink);
						}					
					} // end if (mapIdAnnotationRecord)					
				}// end for
			}
			
		}

 	}


	
	
	
	

	
	/**
	* @return the listRefLinks
	*/
	public List<RefLinks> getListRefLinks() {
		// Returns the field itself, so later parse calls append to the list the caller already
		// holds.
		return listRefLinks;
	}

	/**
	* @param listRefLinks the listRefLinks to set
	*/
	public void setListRefLinks(List<RefLinks> listRefLinks) {
		// Replaces the result list; later parse calls append to the list passed in here.
		this.listRefLinks = listRefLinks;
	}
	
	
	
	
	
}
