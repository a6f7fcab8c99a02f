/*
 * Reads an XML link file with JDOM and turns each REF_LINK_SET element into a RefLinks object
 * appended to listRefLinks, with one RefLink0 per CROSS_REF_LINK child holding source and target
 * AnnotationLink entries. The space-separated ids in REF1 and REF2 are looked up in the given
 * transcription, and ids missing from its id-to-record map are dropped. Each remaining id becomes
 * either a complex link keyed by the raw id or one link per tier record, filled with value, times
 * and tier number from the transcription. Results stay in the field, so callers call parse and
 * then getListRefLinks; a second parse appends to the same list.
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
public class ParserLinks {
	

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
		// Only direct children of the root named REF_LINK_SET are read; other elements are
		// ignored.
		List <Element>  elementsListRefLinks = racine.getChildren("REF_LINK_SET");
		Iterator<Element> i = elementsListRefLinks.iterator();
		
		
		while (i.hasNext()){
			
			Element elementRefLinks = i.next();
			String idLinks = elementRefLinks.getAttributeValue("LINK_SET_ID");
			RefLinks currentRefLinks =new RefLinks();
			currentRefLinks.setId(idLinks);
			
			// The set is added before its links are read, so a set with no CROSS_REF_LINK children
			// still appears in the list, empty.
			listRefLinks.add(currentRefLinks);
			
			
			List <Element> listRefLink = elementRefLinks.getChildren("CROSS_REF_LINK");

			// The reference type stays unset unless the set has at least one CROSS_REF_LINK child.
			if(listRefLink.size()>0) currentRefLinks.setRefType("Link");
			
			for (Iterator<Element> j = listRefLink.iterator(); j.hasNext();){
				Element elementRefLink = j.next();
				
				String id = elementRefLink.getAttributeValue("REF_LINK_ID");
				String refType = elementRefLink.getAttributeValue("REF_TYPE");
				String refName = elementRefLink.getAttributeValue("REF_LINK_NAME");
				
				String source = elementRefLink.getAttributeValue("REF1");
				String target = elementRefLink.getAttributeValue("REF2");
				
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
				
				
				// The link is attached to its set before the loops below add its source and target
				// entries.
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
						// The comparison is lexicographic: "link1" gives 'l' minus 'g' = 5, so it
						// is complex, while "cr1" gives a negative value and takes the per-tier
						// path. In the complex case only the raw token is stored, as one entry per
						// token.
						if(id.compareTo("grl")>0)  { // link ids sorting after "grl" point to a complex annotation
							complexAnnotation = true;
							AnnotationLink annotationLink = new AnnotationLink (s, complexAnnotation,"source");
							currentRefLink.getPosSource().add(annotationLink);
							continue;
						}
												
						// One AnnotationLink is made per tier entry recorded for this id, so an id
						// found on several tiers yields several source entries.
						for (String tierName : mapIdAnnotationRecord.keySet()) {		
							AnnotationRecord annotationRecord = mapIdAnnotationRecord.get(tierName);
							
							AnnotationLink annotationLink = new AnnotationLink(
									annotationRecord.getAnnotationId(),
									annotationRecord.getValue(), 
									tierName, "source", true);// normal annotation,
																// not
																// complexAnnotation
							Map<Annotation, String> map = transcription.getAnnotationWithTierNumber(s);
							if (map != null) {
								// Every annotation in the map overwrites the same link's value,
								// times and tier name, so when the map has several entries the
								// last one iterated wins.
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
						}
						
						
					} // end if (mapIdAnnotationRecord)						
				}// end for
				

				
				
				
				// Targets follow the same rules as sources, except that per-tier links are built
				// with begin and end times set to 0 before the transcription lookup may overwrite
				// them.
				for (String t : listT) {
					boolean complexAnnotation = false;
					t = t.trim(); 

					if (t.isEmpty() || t.equals("")){
						continue;
					}
					
					Map<String, AnnotationRecord> mapIdAnnotationRecord = transcription.getIdAnnotationRecord().get(t);
										
					if (( null != mapIdAnnotationRecord)) {	
						if(id.compareTo("grl")>0)  { // link ids sorting after "grl" point to a complex annotation
							complexAnnotation = true;
							AnnotationLink annotationLink = new AnnotationLink (t, complexAnnotation, "target");
							currentRefLink.getPosTarget().add(annotationLink);
							continue;
						}
												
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
		this.listRefLinks = listRefLinks;
	}
	
	
	
	
	
}
