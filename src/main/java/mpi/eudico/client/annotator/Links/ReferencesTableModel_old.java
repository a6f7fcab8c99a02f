/*
 * Swing table model that shows one set of reference links from a transcription. Each row is one
 * link, with a row number, its sources and targets rendered as text, a type and a name. The
 * constructor picks the set whose id, minus the "_reference" suffix, matches the requested noun,
 * and takes that set's link list as its rows. Sources and targets hold either plain annotation
 * ids, looked up in the transcription's id-to-annotation map, or "setId:linkId" references to
 * links of another set, which getValueAt expands according to the display mode. The add, replace
 * and remove methods change the row list and fire table events, and most of them record the edited
 * row in the undo row fields.
 */
package mpi.eudico.client.annotator.Links;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.util.CVEntry;
import mpi.eudico.util.ControlledVocabulary;

@SuppressWarnings("serial")
public class ReferencesTableModel_old extends AbstractTableModel {
	/**
	 * Column headers: getColumnCount and getColumnName read this array, and getValueAt switches
	 * over the same five indexes.
	 */
	private final String[] entetes = { "Id", "Sources", "Targets", "Type", "Name" };
	/**
	 * Rows of the table: each index is one RefLink0, and new links are always appended at the end.
	 */
	private List<RefLink0> listRefLink = new ArrayList<RefLink0>();
	private Map<String, Annotation> idToAnnotation =new HashMap<String, Annotation>();
	/**
	 * The set being shown. Its CV id decides how column 3 is read and written, and its id prefixes
	 * the group references built elsewhere.
	 */
	private RefLinks refLinks=new RefLinks();
	/**
	 * Filled with the entries of the vocabulary chosen through addCV when a vocabulary of that
	 * name exists.
	 */
	private CVEntry[] cvEntries = new CVEntry[50];
	private String referenceName;
	private TranscriptionImpl transcription;
	/**
	 * Rendering mode for the Sources and Targets columns, "1", "2" or "3"; getValueAt treats null
	 * as "1".
	 */
	private String modeDisplay="1";
	/**
	 * Row last changed by a source edit, where -1 means a new row was appended; callers read it
	 * back for undo.
	 */
	private int rowReferencesSourceUndo=-1;
	private int rowReferencesTargetUndo=-1;
	private TranscriptionImpl transcriptionImpl;
	
	
	/**
	 * The search only runs when type is "reference"; any other type leaves the model with no rows.
	 * It stops at the first set whose id ends in "_reference" and whose prefix equals the noun.
	 * For example, set id "gestures_reference" with noun "gestures" is selected.
	 */
	public ReferencesTableModel_old(TranscriptionImpl transcription,
            					String referencesNoun, String type) {
		
		super();
		refLinks = new RefLinks();
		listRefLink = new ArrayList<RefLink0>();
		idToAnnotation = transcription.getIdToAnnotation();
		this.transcription=transcription;
		transcriptionImpl = transcription;
		String idRefLink="";
		if(transcription.getListRefLinks()!=null && transcription.getListRefLinks().size()>0){
			for (RefLinks rls : transcription.getListRefLinks()) {
				if (type.equals("reference")) {
					idRefLink = rls.getId();
					// only sets whose id ends with "_reference" are reference sets
					if (!idRefLink.equals(idRefLink.replaceAll("_reference$", "")) ){
						if (referencesNoun==null) {
							// With no noun given, the first reference set seen supplies it, so the
							// next check always selects that set.
							referencesNoun=idRefLink.replaceAll("_reference$", "");
						}
						if (referencesNoun.equals(idRefLink.replaceAll("_reference$", ""))) {
							refLinks=rls;
							if (refLinks != null) {
								listRefLink = refLinks.getListRefLink();
								break;
							}
						}
					}
				}

			}
		}
		// An empty set id is replaced by the noun, so the set carries the reference name.
		if (referencesNoun != null && refLinks.getId().equals("")
				&& !referencesNoun.equals("")) {
			refLinks.setId(referencesNoun);
		}
		referenceName=referencesNoun;
		fireTableDataChanged();
	}
	
	public List<RefLink0> getListRefLink() {
		return listRefLink;
	}

	public void setListRefLink(List<RefLink0> listRefLink) {
		this.listRefLink = listRefLink;
	}
	
	@Override
	public int getColumnCount() {
		return entetes.length;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return entetes[columnIndex];
	}
	
	@Override
	public int getRowCount() {
		return listRefLink.size();
	}
	
	/**
	 * Builds each cell on demand from the current rows and mode. If there are no rows at all,
	 * every cell is "".
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (modeDisplay == null) {
			modeDisplay = "1";
		}
		if (listRefLink.size() > 0) {
			switch (columnIndex) {
			case 0:
				// Shows the 1-based row position, not the link's own "crl" id, so the numbers
				// shift when rows are removed.
				return rowIndex+1;

			case 1:
				String annotationsValues = "";
				if (listRefLink.get(rowIndex)
						.getPosSource() != null
						&& listRefLink.get(rowIndex)
								.getPosSource()
								.size() > 0) {
					RefLinks refLinks=null;
					RefLink0 refLink = null;
					String idAnnot;
					String idAnnotation;
					Annotation annotation;
					// beginTimes keeps distinct begin times and listAllAnnotations keeps every
					// annotation found; mode 1 uses both to order the output by time.
					List<Long> beginTimes=new ArrayList<Long>();
					List<Annotation> listAllAnnotations=new ArrayList<Annotation>();
					List<Annotation> listAnnotations=new ArrayList<Annotation>();
					List<String> listIdAnnot=new ArrayList<String>();
					for (AnnotationLink annotationLink : listRefLink
							.get(rowIndex)
							.getPosSource()) {
						idAnnotation = annotationLink.getIdAnnotation();
						// an id containing ':' points to a link of another set ("setId:linkId")
						if (!idAnnotation.equals(idAnnotation
								.replaceAll(":", ""))) {
							refLinks = null;
							refLink = null;

							for (RefLinks rls : transcription.getListRefLinks()) {
								// ":.+" cuts from the first colon to leave the set id, and ".+:"
								// cuts up to the last colon to leave the link id. Example:
								// "gestures_reference:crl3" gives set "gestures_reference" and
								// link "crl3". Neither loop breaks, so the last match wins.
								if(rls.getId().equals(idAnnotation.replaceAll(":.+", ""))){
									refLinks=rls;
								}
							}
							if(refLinks!=null){
								for (RefLink0 rl : refLinks.getListRefLink()){
									if(rl.getId().equals(idAnnotation.replaceAll(".+:", ""))){
										refLink=rl;
									}
								}
								if(refLink != null){
									// mode 1: annotation values, mode 2: link names, mode 3: link types
									if(modeDisplay.equals("1")){
										// In mode 1 a referenced link is shown through the
										// annotations of its sources only.
										for (AnnotationLink annotationLink2 : refLink.getPosSource()) {
										idAnnot = annotationLink2.getIdAnnotation();
										annotation = idToAnnotation.get(idAnnot);

										if (annotation != null) {
											if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
												beginTimes.add(annotation.getBeginTimeBoundary());
											}
											listAllAnnotations.add(annotation);
										} else {
											// Ids with no annotation in the map are printed to
											// standard output and skipped, so the cell still
											// renders.
											System.out.println(idAnnot + " est introuvable !!");
										}
									}
								}
									else if(modeDisplay.equals("2")){
										annotationsValues +=" [" + refLink.getValue() + "] ";
									}
									else if(modeDisplay.equals("3")){
										annotationsValues += " {" + refLink.getType() + "} ";
									}
								}
							}
						} 
						else {
							if (!idAnnotation.equals("")) {
								listIdAnnot.add(idAnnotation);
								annotation = idToAnnotation
										.get(idAnnotation);
								if (annotation != null) {
									if (modeDisplay == null) {
										modeDisplay = "1";
									}
									// In modes 2 and 3, plain annotations are appended in list
									// order, without sorting.
									if (!modeDisplay.equals("1")) {
										annotationsValues += annotation.getValue() + " ";
									}
									else {
										if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
											beginTimes.add(annotation.getBeginTimeBoundary());
										}
										listAllAnnotations.add(annotation);
									}
								} 
								else {
									System.out.println(idAnnotation
											+ " est introuvable !!");
								}
							}
						}
					}
					// in mode 1 the values are listed in order of their begin times
					if(modeDisplay.equals("1")){
						// Example: A at 500, B at 100 and C at 500 give times [100, 500] and the
						// text "B A C ". Annotations with equal times keep the order they were
						// found in, and the contains check prints each annotation object once.
						Collections.sort(beginTimes);
						for(long bt : beginTimes){
							for(Annotation annotation2 : listAllAnnotations){
								if(!listAnnotations.contains(annotation2) && bt == annotation2.getBeginTimeBoundary()){
									listAnnotations.add(annotation2);
									annotationsValues += annotation2.getValue() + " ";
								}
							}
						}
						return annotationsValues;
					}
					return annotationsValues;
				}
				return annotationsValues;
			

			// The Targets column repeats the source logic over the target list.
			case 2:
				annotationsValues = "";
				if (listRefLink.get(rowIndex).
						getPosTarget() != null
						&& listRefLink.get(rowIndex).
						getPosTarget().size() > 0) {
					RefLinks refLinks=null;
					RefLink0 refLink = null;
					String idAnnotation;
					Annotation annotation;
					List<Long> beginTimes=new ArrayList<Long>();
					List<Annotation> listAllAnnotations=new ArrayList<Annotation>();
					List<Annotation> listAnnotations=new ArrayList<Annotation>();

					for (AnnotationLink annotationLink : listRefLink.get(rowIndex).
							getPosTarget()) {
						idAnnotation = annotationLink.getIdAnnotation();
						if (!idAnnotation.equals(idAnnotation
								.replaceAll(":", ""))) {
							refLinks = null;
							refLink = null;

							for(RefLinks rls : transcription.getListRefLinks()) {
								if(rls.getId().equals(idAnnotation.replaceAll(":.+", ""))){
									refLinks=rls;
								}
							}
							if(refLinks!=null){
								for (RefLink0 rl : refLinks.getListRefLink()){
									if(rl.getId().equals(idAnnotation.replaceAll(".+:", ""))){
										refLink=rl;
									}
						}
								if(refLink != null){
									if(modeDisplay.equals("1")){
										// A referenced link is expanded through its sources here
										// as well, not its targets.
										for (AnnotationLink annotationLink2 : refLink.getPosSource()) {
										String idAnnot = annotationLink2.getIdAnnotation();
										// Unlike the Sources column, this branch also skips empty
										// ids inside a referenced link.
										if (!idAnnot.equals("")) {
											annotation = idToAnnotation.get(idAnnot);

											if (annotation != null) {
												if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
													beginTimes.add(annotation.getBeginTimeBoundary());
												}
												listAllAnnotations.add(annotation);
											} else {
												System.out.println(idAnnot
												+ " est introuvable !!");
											}
										}
									}
									}
									else if(modeDisplay.equals("2")){
										annotationsValues +=" [" + refLink.getValue() + "] ";
									}
									else if(modeDisplay.equals("3")){
										annotationsValues += " {" + refLink.getType() + "} ";
									}
								}
							}
					} else {
						if (!idAnnotation.equals("")) {
							annotation = idToAnnotation.get(idAnnotation);
							if (annotation != null) {
								if (modeDisplay == null) {
									modeDisplay = "1";
								}
								if (!modeDisplay.equals("1")) {
									annotationsValues += annotation.getValue() + " ";
								}
								else {
									if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
										beginTimes.add(annotation.getBeginTimeBoundary());
									}
									listAllAnnotations.add(annotation);
								}
							} 
							else {
								System.out.println(idAnnotation
										+ " est introuvable !!");
							}
						}
					}
					}
					if(modeDisplay.equals("1")){
						Collections.sort(beginTimes);
						for(long bt : beginTimes){
							for(Annotation annotation2 : listAllAnnotations){
								if(bt == annotation2.getBeginTimeBoundary() && !listAnnotations.contains(annotation2)){
									listAnnotations.add(annotation2);
									annotationsValues += annotation2.getValue() + " ";
								}
							}
						}
						return annotationsValues;
					}
					return annotationsValues;
				}
				return annotationsValues;

			// If the set has a non-empty CV id, the link's CV entry id is shown, falling back to
			// the free-text type when that entry id is empty.
			case 3:
				if (refLinks.getCvId() != null) {
					if (refLinks.getCvId().equals("")) {
						return listRefLink.get(rowIndex).getType();
					} 
					else {
						if (!listRefLink.get(rowIndex).getCveId().equals("")) {
							return listRefLink.get(rowIndex).getCveId();
						} else {
							return listRefLink.get(rowIndex).getType();
						}
					}
				} 
				else {
					return listRefLink.get(rowIndex).getType();
				}

			case 4:
				if (listRefLink.get(rowIndex) != null) {
					return listRefLink.get(rowIndex).getValue();
				} 
				else {
					return "";
				}

			default:
				// Any column index above 4 throws here, but only when rows exist.
				throw new IllegalArgumentException();
			}
		}
		return "";
	}
	
	/**
	 * The class is taken from the value in row 0. With no rows, getValueAt returns "", so every
	 * column reports String until rows exist; then column 0 reports Integer. Column 4 and above
	 * always report Object.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
	  switch (columnIndex){
	    case 0:
	      return getValueAt(0, columnIndex).getClass();
	    case 1:
			return getValueAt(0, columnIndex).getClass();
	    case 2:
	      return getValueAt(0, columnIndex).getClass();
	    case 3:
	      return getValueAt(0, columnIndex).getClass();
	    default:
			return Object.class;
	  }
	}
	
	/**
	 * Returns the link at that index of the given set, or null when the set is null; an index out
	 * of range throws.
	 */
	private RefLink0 getGroup(int row, RefLinks refLinks) {
		if (refLinks != null) {
			return refLinks.getListRefLink().get(row);
		}
		return null;
	}
	
	// highest number used in the "crl<n>" ids of the links
	public int getRowCountId() {
		int crlLastId = 0;
		int count;
		for (int i = 0; i<listRefLink.size(); i++) {
			RefLink0 refLink  = listRefLink.get(i);
			String id = refLink.getId();
			// Every "crl" is removed and the rest is parsed, so "crl7" counts as 7. An id whose
			// remainder is not a number makes parseInt throw NumberFormatException. With no rows
			// the result is 0, so the first new id is "crl1".
			count= Integer.parseInt(id.replaceAll("crl", ""));
			if (count > crlLastId) {
				crlLastId = count;
			}
		}
		return crlLastId;
	}

	/**
	 * rowReference -1 appends a new link whose sources are the given list. A row index of 0 or
	 * more replaces that row's sources. Any other negative value only records the undo row and
	 * refreshes.
	 */
	public void replacedSources(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = getRowCountId()+1;
			
			listRefLink.add(new RefLink0("crl" + id,"", listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} 
		else if (rowReference >= 0) {
			RefLink0  refLink = listRefLink.get(rowReference);
			refLink.setPosSource(listAnnotations); 
		}
		rowReferencesSourceUndo=rowReference;
		fireTableDataChanged();
	}
	
/**
 * Same row rules as replacedSources, applied to targets; a new link starts with an empty source
 * list.
 */
public void replacedTargets(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = getRowCountId()+1;
			
			listRefLink.add(new RefLink0("crl" + id, "", "",new ArrayList<AnnotationLink>(), listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} 
		else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.setPosTarget(listAnnotations); 
		}
		fireTableDataChanged();
		rowReferencesTargetUndo=rowReference;
	}
	
	/**
	 * Like replacedSources, but for an existing row the given annotations are added to the sources
	 * instead of replacing them.
	 */
	public void addRow(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = getRowCountId()+1;
			
			listRefLink.add(new RefLink0("crl" + id,"", listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} 
		else if (rowReference >= 0) {
			RefLink0  refLink = listRefLink.get(rowReference);
			refLink.addAllPosSource(listAnnotations); 
		}
		rowReferencesSourceUndo=rowReference;
		fireTableDataChanged();
	}
	
	
	/**
	 * Target counterpart of addRow: a new row gets these targets, and an existing row has them
	 * added.
	 */
	public void addTargets(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = getRowCountId()+1;
			
			listRefLink.add(new RefLink0("crl" + id, "", "",new ArrayList<AnnotationLink>(), listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} 
		else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.addAllPosTarget(listAnnotations); 
		}
		fireTableDataChanged();
		rowReferencesTargetUndo=rowReference;
	}
	/**
	 * Only Type and Name are editable; the Id, Sources and Targets columns are changed through the
	 * model's methods.
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col < 3) {
			return false;
		} 
		else {
			return true;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// The transcription is marked changed before the edit, even for columns other than 3 and
		// 4.
		transcriptionImpl.setChanged();
		RefLink0 refLink = listRefLink.get(row);
		if (col == 3) {
			// With a CV attached, the same string is also stored as the CV entry id, which column
			// 3 then displays in preference to the type.
			refLink.setType((String) value);
			if (refLinks.getCvId() != null 
					&& !refLinks.getCvId().equals("")) {
				refLink.setCveId((String) value);
			}
		} 
		else if (col == 4) {
			refLink.setValue((String) value);
		}
		fireTableCellUpdated(row, col);
	}
	
	public RefLinks getRefLinks() {
		return refLinks;
	}
	
	public void setRefLinks(RefLinks refLinks) {
		this.refLinks=refLinks;
	}
	
	/**
	 * Adds a "setId:linkId" reference to the link at rowGroup of another set. rowReference -1
	 * appends a new link holding only that reference, and a row index of 0 or more adds it to that
	 * row's sources. A negative rowGroup only shows a dialog.
	 */
	public void addSource(TranscriptionImpl transcription, RefLinks refLinks, int rowGroup, int rowReference) {
		if (rowGroup >= 0) {
			if (rowReference == -1) {
				int rowCount = getRowCount();
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(
									  refLinks.getId() + ":" +
									  refLinks.getListRefLink().get(rowGroup).getId(), true);
				listIdGroup.add(annotationLink);
				
				int id = getRowCountId()+1;
				listRefLink.add(new RefLink0("crl" + id, "", listIdGroup));
				fireTableRowsInserted(rowCount, rowCount);
			} 
			else if (rowReference >= 0) {
				RefLink0  refLink = getGroup(rowGroup, refLinks);

				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(
									  refLinks.getId() + ":" +
									  refLink.getId(), true);
				listIdGroup.add(annotationLink);

				listRefLink.get(rowReference).addAllPosSource(listIdGroup);
				// Only the Sources cell of that row is refreshed.
				fireTableCellUpdated(rowReference, 1);
			}
			rowReferencesSourceUndo=rowReference;
		} 
		else {
			JOptionPane.showMessageDialog(null,"Select a link please !","Error",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
		
	/**
	 * With -1 the last row is removed, matching the append that the add methods make for -1; on an
	 * empty model this throws. A row index of 0 or more removes the given annotations from that
	 * row's sources.
	 */
	public void removeSource(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			listRefLink.remove(rowCount-1);
		} 
		else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.removeAllPosSource(listAnnotations); 
		}
		fireTableDataChanged();
	}
	
/**
 * Target counterpart of removeSource, with the same handling of -1.
 */
public void removeTarget(List<AnnotationLink> listAnnotations, int rowReference) {
		
		if (rowReference == -1) {
			int rowCount = getRowCount();
			listRefLink.remove(rowCount-1);
		} 
		else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.removeAllPosTarget(listAnnotations); 
		}
		fireTableDataChanged();
	}
	
/**
 * Builds the group's "setId:linkId" reference and removes it from the links of this model's own
 * set. A negative rowGroup does nothing.
 */
public void deleteGroupFromLinks(TranscriptionImpl transcription, RefLinks refLinksGroup, int rowGroup) {
	
	if (rowGroup >= 0) {
		RefLink0 refLink = getGroup(rowGroup, refLinksGroup);
		String id = refLinksGroup.getId() + ":" + refLink.getId();
		
		List<AnnotationLink> newSources;
		List<AnnotationLink> newTargets;
		
		// drop every reference to the group from the sources and targets of all links
		for (RefLink0  rl : refLinks.getListRefLink()) {
			newSources = new ArrayList<AnnotationLink>();
			newTargets = new ArrayList<AnnotationLink>();
			
			int i = 0;
			String idAnnotation;
			for (AnnotationLink annotationLink : rl.getPosSource()) {
				idAnnotation = annotationLink.getIdAnnotation();

				if (!id.equals(idAnnotation)) {
					newSources.add(annotationLink);
				}
				i++;
			}
			
			i = 0;
			for (AnnotationLink annotationLink : rl.getPosTarget()) {
				idAnnotation = annotationLink.getIdAnnotation();
				if (!id.equals(idAnnotation)) {
					newTargets.add(annotationLink);
				}
				i++;
			}
			// Each link gets new filtered lists; other entries keep their order.
			rl.setPosSource(newSources);
			rl.setPosTarget(newTargets);
		}
		
	} 
}

/**
 * Scans this model's own set, not the set passed in, for the group's reference in any source or
 * target. It returns at the first hit, and returns false for a negative rowGroup.
 */
public boolean verifyGroupInLinks(TranscriptionImpl transcription, RefLinks refLinks, int rowGroup) {
	if (rowGroup >= 0) {
		RefLink0 refLink = getGroup(rowGroup, refLinks);
		String id = refLinks.getId() + ":" + refLink.getId();
		
		String idAnnotation;
		for (RefLink0 rl : this.refLinks.getListRefLink()) {
			int i = 0;
			for (AnnotationLink annotationLink : rl.getPosSource()) {
				idAnnotation = annotationLink.getIdAnnotation();
				if (id.equals(idAnnotation)) {
					return true;
				}
				i++;
			}
			
			i = 0;
			for (AnnotationLink annotationLink : rl.getPosTarget()) {
				idAnnotation = annotationLink.getIdAnnotation();
				if (id.equals(idAnnotation)) {
					return true;
				}
				i++;
			}
		}

	} 
	return false;
}
	
	/**
	 * Target counterpart of the group form of addSource. It refreshes only the Targets cell of an
	 * existing row.
	 */
	public void addTargets(RefLinks refLinks, int rowGroup, int rowReference) {
		
		if (rowGroup >= 0) {
			if (rowReference == -1) {
				int rowCount = getRowCount();
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(
						 refLinks.getId() + ":" +
						 refLinks.getListRefLink().get(rowGroup).getId(), true);
				listIdGroup.add(annotationLink);
				
				int id = getRowCountId()+1;
				listRefLink.add(new RefLink0("crl" + id,"", "", new ArrayList<AnnotationLink>(),listIdGroup));
				fireTableRowsInserted(rowCount, rowCount);
			}
			else if (rowReference >= 0) {
				RefLink0 refLink = getGroup(rowGroup, refLinks);
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(
										  refLinks.getId() + ":" +
										  refLink.getId(), true);
				listIdGroup.add(annotationLink);
				
				listRefLink.get(rowReference).addAllPosTarget(listIdGroup);
				fireTableCellUpdated(rowReference, 2);
			}
			rowReferencesTargetUndo=rowReference;
		} 
		else {
			JOptionPane.showMessageDialog(null,"Select a link please !","Error",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	public String getReferenceName() {
		return referenceName;
	}
	
	public void setReferenceName(String referenceName) {
		this.referenceName=referenceName;
	}
	
	
	/**
	 * The CV id is set even when no vocabulary has that name; in that case cvEntries keeps its
	 * previous contents.
	 */
	public void addCV(TranscriptionImpl transcription, String nameCV) {
		refLinks.setCvId(nameCV);
		List<ControlledVocabulary> allCvs = transcription.getControlledVocabularies();
			for (int i = 0; i < allCvs.size(); i++) {
				ControlledVocabulary cv = allCvs.get(i);
				if (cv.getName().equals(nameCV)) {
					cvEntries = cv.getEntries();
					break;
				}
			}
	}
	
	
	/**
	 * Later rows move up by one; their "crl" ids stay the same, while the Id column renumbers.
	 */
	public void removeCurrentRow(int rowLink) {
		listRefLink.remove(rowLink);
		fireTableDataChanged();
	}
	
	/**
	 * Clears the row's sources while keeping the link and its targets.
	 */
	public void removeSources(int rowLink) {
		RefLink0 refLink = listRefLink.get(rowLink);
		List<AnnotationLink> listAnnotations = new ArrayList<AnnotationLink>();
		refLink.setPosSource(listAnnotations);
		fireTableDataChanged();
	}
	
	/**
	 * Clears the row's targets while keeping the link and its sources.
	 */
	public void removeTargets(int rowLink) {
		RefLink0 refLink = listRefLink.get(rowLink);
		List<AnnotationLink> listAnnotations = new ArrayList<AnnotationLink>();
		refLink.setPosTarget(listAnnotations);
		fireTableDataChanged();
	}
	
	public CVEntry[] getCvEntries() {
		return cvEntries;
	}
	
	public void setCvEntries(CVEntry[] cvEntries) {
		this.cvEntries=cvEntries;
	}
	
	public String getModeDisplay() {
		return modeDisplay;
	}
	
	/**
	 * Fires no table event; cells show the new mode the next time they are read.
	 */
	public void setModeDisplay(String modeDisplay) {
		this.modeDisplay=modeDisplay;
	}

	/**
	 * Returns -1 when the last source edit appended a new row; otherwise it returns the edited
	 * row.
	 */
	public int getRowReferencesSourceUndo() {
		return rowReferencesSourceUndo;
	}

	public void setRowReferencesSourceUndo(int rowReferencesSourceUndo) {
		this.rowReferencesSourceUndo = rowReferencesSourceUndo;
	}

	public int getRowReferencesTargetUndo() {
		return rowReferencesTargetUndo;
	}

	public void setRowReferencesTargetUndo(int rowReferencesTargetUndo) {
		this.rowReferencesTargetUndo = rowReferencesTargetUndo;
	}
}
