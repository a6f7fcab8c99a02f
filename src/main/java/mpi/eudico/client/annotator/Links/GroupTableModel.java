/*
 * Swing table model that shows the links of one group set of a transcription, one row per
 * RefLink0, with columns for a row number, the values of the linked annotations, a type and a
 * name. The constructor looks for a RefLinks whose id ends in "_group" and whose stem matches the
 * given name, and takes its link list as the rows; otherwise it starts an empty set. addRow,
 * ReplacedGroup and removeFromGroupTable change rows and record the touched row in rowGroupUndo,
 * and new rows get their ids from grlLastId. addCV ties the set to a controlled vocabulary, which
 * changes what the Type column shows and stores.
 */
package mpi.eudico.client.annotator.Links;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.util.CVEntry;
import mpi.eudico.util.ControlledVocabulary;

public class GroupTableModel extends AbstractTableModel {

	private final String[] entetes = { "Id", "Selected Annotations", "Type",
			"Name"};
	
	/**
	 * Row i of the table is element i of this list, so every row index passed in must be a valid
	 * list index.
	 */
	private List<RefLink0> listRefLink = new ArrayList<RefLink0>(); //selected group annotations 
	
	/**
	 * Resolves the annotation ids held by AnnotationLink objects; the constructor replaces it with
	 * the transcription's own map.
	 */
	private Map<String, Annotation> idToAnnotation = new HashMap<String, Annotation>(); //all group annotations
	
	private RefLinks refLinks = new RefLinks(); //All reflinks in tab
	/**
	 * Stays an array of 50 empty slots until addCV finds a vocabulary with the requested name.
	 */
	private CVEntry[] cvEntries = new CVEntry[50];
	private String groupName;
	
	/**
	 * -1 means the last change appended a new row; a value of 0 or more is the index of the row
	 * whose links were changed.
	 */
	private int rowGroupUndo = -1;
	
	private TranscriptionImpl transcriptionImpl;
	
	/**
	 * Only type "group" sets the ref type and searches existing sets; any other type leaves an
	 * empty set. For example, with name "talk", the id "talk_group" matches, while "talk_group2"
	 * does not end in "_group" and is ignored.
	 */
	public GroupTableModel(TranscriptionImpl transcriptionImpl, String name, String type) {
		refLinks = new RefLinks();
		if (type.equals("group")) {
			refLinks.setRefType("Group");
		} 

		listRefLink = new ArrayList<RefLink0>();
		groupName = name;
		idToAnnotation = transcriptionImpl.getIdToAnnotation();
		this.transcriptionImpl = transcriptionImpl;

		if (transcriptionImpl.getListRefLinks() != null
				&& transcriptionImpl.getListRefLinks().size() > 0) {

			for (RefLinks rls : transcriptionImpl.getListRefLinks()) {
				if (type.equals("group")) {
					String idRls = rls.getId();
					// The id ends in "_group" only if stripping that suffix changes it.
					if (!idRls.equals(idRls.replaceAll("_group$", ""))) {

						// With no name given, the first group set found is taken and its stem
						// becomes the name.
						if (name == null)
							name = idRls.replaceAll("_group$", "");

						if (name.equals(idRls.replaceAll("_group$", ""))) {
							this.refLinks = rls;
							if (this.refLinks != null)
								listRefLink = this.refLinks.getListRefLink();
							break;
						}
					}
				}
			}
		}

		// Only a set that has no id yet (a new set, or a matched set with an empty id) gets the
		// name as its id.
		if (name != null && refLinks.getId().equals("") && !name.equals("")) {
			refLinks.setId(name);
		}
			groupName = name;

		fireTableDataChanged();

	}

	public int getColumnCount() {
		return entetes.length;
	}

	public String getColumnName(int columnIndex) {
		return entetes[columnIndex];
	}

	
	/**
	 * An empty list or a row past the end yields "" instead of throwing, which getColumnClass
	 * depends on.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (listRefLink.size() > 0) {
			if (listRefLink.size() > rowIndex) {
					switch (columnIndex) {
					case 0:
						return rowIndex +1 ;
					case 1: // Selected Annotations
						// Collects the distinct begin times of the linked annotations that
						// resolve, sorts them, and then for each time appends every not-yet-used
						// annotation that starts then, so the text reads in time order and each id
						// appears once. For example, links to B (begin 500, "world") and A (begin
						// 100, "hello") give "hello world ". An id that does not resolve is
						// reported on the console once for each begin time.
						String annotationsValues = "";
						List<Long> beginTimes = new ArrayList<Long>();
						List<String> listIdAnnot = new ArrayList<String>();
						
						//calculate all beginTimes
						for(AnnotationLink annotationLink : listRefLink.get(rowIndex).getPosSource()) {
						String idAnnotation = annotationLink.getIdAnnotation();
						Annotation annotation = idToAnnotation.get(idAnnotation);
						
						if(annotation != null && beginTimes.contains(annotation.getBeginTimeBoundary()) != true) 
							beginTimes.add(annotation.getBeginTimeBoundary());
						}
						//rank annotations
						Collections.sort(beginTimes);
				
						for(long bt : beginTimes) 
							for(AnnotationLink annotationLink : listRefLink.get(rowIndex).getPosSource()) {
								String idAnnotation = annotationLink.getIdAnnotation();
								if(listIdAnnot.contains(idAnnotation) == false) {
									Annotation annotation = idToAnnotation.get(idAnnotation);
									if( annotation != null) {
										if(bt == annotation.getBeginTimeBoundary()) {
											annotationsValues += annotation.getValue() + " ";
											listIdAnnot.add(idAnnotation);
										}
									} else {
										
										System.out.println(idAnnotation + " est introuvable !!");
									}
								}
						
						
					}

						return annotationsValues;
						
					// When the set is tied to a non-empty vocabulary id, the row's CV entry id is
					// shown if it has one; otherwise, and when there is no vocabulary, the free
					// type is shown.
					case 2: // Type
						if (refLinks.getCvId() != null) {
							if (refLinks.getCvId().equals("")) {
								return listRefLink.get(rowIndex).getType();

							} else {
								if (!listRefLink.get(rowIndex).getCveId()
										.equals("")) {
									return listRefLink.get(rowIndex).getCveId();
								} else {

									return listRefLink.get(rowIndex).getType();

								}
							}
						} else {
							return listRefLink.get(rowIndex).getType();

						}

					case 3: // Name
						return listRefLink.get(rowIndex).getValue();
					default:
						throw new IllegalArgumentException();
					}
				} else
				return "";
		} else
			return "";
	}

	/**
	 * Each class is taken from row 0, so with rows column 0 reports Integer, and with no rows
	 * every column reports String because getValueAt returns "".
	 */
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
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
	 * rowGroup -1 appends a new link with the next "grl" id; 0 or more merges the annotations into
	 * that row; any value below -1 changes nothing but is still recorded for undo.
	 */
	public void addRow(List<AnnotationLink> listAnnotation, int rowGroup) {
		
		if (rowGroup == -1) {

			int rowCount = getRowCount();

			int id = grlLastId() + 1;
			listRefLink.add(new RefLink0("grl" + id, "", listAnnotation));
			fireTableRowsInserted(rowCount, rowCount);
		} else if (rowGroup >= 0) {
			RefLink0 rl0 = listRefLink.get(rowGroup);
			rl0.addAllPosSource(listAnnotation);

		}

		rowGroupUndo = rowGroup;

		fireTableDataChanged();

	}
	/**
	 * Undoes addRow: -1 drops the last row, which addRow appended, and 0 or more removes the given
	 * annotations from that row.
	 */
	public void removeFromGroupTable(List<AnnotationLink> listAnnotation, int rowGroup) {
		
		if (rowGroup == -1) {

			int rowCount = getRowCount();

			listRefLink.remove(rowCount -1);
		} else if(rowGroup >= 0){
			RefLink0 rl0 = listRefLink.get(rowGroup);
			rl0.removeAllPosSource(listAnnotation);
		}
		fireTableDataChanged();
		
	}
	

	public int getRowCount() {
		return listRefLink.size();
	}

	/**
	 * Every link id in a Group set, and in this model's rows, must be "grl" plus digits, or
	 * parseInt throws NumberFormatException. Returns 0 when neither holds links.
	 */
	public int grlLastId() {

		// Example: Group sets holding grl3 and grl7 and rows holding grl9 give 9, so the next link
		// is named grl10.
		int grlLastId = 0;
		for (RefLinks rls : transcriptionImpl.getListRefLinks()) {
			if (rls != null) {

				if (rls.getRefType().equals("Group")) {
					for (RefLink0 rl : rls.getListRefLink()) {

						int i = Integer.parseInt(rl.getId().replaceAll("grl",""));
						if(i > grlLastId) {
							grlLastId = i;
						}
						
					}

				}
			}
		}
		// The rows of a set not yet in the transcription count too.
		for (RefLink0 rl : listRefLink) {
			grlLastId = Math.max(grlLastId, Integer.parseInt(rl.getId().replaceAll("grl","")));
		}
		
		return grlLastId;
	}

	/**
	 * Always appends a named row whatever rowGroup is; rowGroup is only recorded for undo.
	 */
	public void addRow(List<AnnotationLink> listAnnotation, int rowGroup, String nameAnnotation) {

		int rowCount = getRowCount();

		int id = grlLastId() + 1;
		RefLink0 refLink = new RefLink0("grl" + id, "", listAnnotation);
		refLink.setValue(nameAnnotation);

		listRefLink.add(refLink);

		fireTableRowsInserted(rowCount, rowCount);
		
		fireTableDataChanged();

		rowGroupUndo = rowGroup;

	}
	
	/**
	 * Same cases as addRow, except that for an existing row the annotations replace its links
	 * instead of being added to them.
	 */
	public void ReplacedGroup(List<AnnotationLink> listAnnotation, int rowGroup) {
		if (rowGroup == -1) {

			int rowCount = getRowCount();

			int id = grlLastId() + 1;
			listRefLink.add(new RefLink0("grl" + id, "", listAnnotation));
			fireTableRowsInserted(rowCount, rowCount);
		} else if(rowGroup >= 0){
			
			RefLink0 rl0 = listRefLink.get(rowGroup);
			rl0.setPosSource(listAnnotation);
		}

		rowGroupUndo = rowGroup;

		fireTableDataChanged();

	}

	
	public boolean isCellEditable(int row, int col) {

		// Note that the data/cell address is constant,
		// no matter where the cell appears onscreen.
		if (col < 2) {
			return false;
		} else {
			return true;
		}
	}
	
	public void setValueAt(Object value, int row, int col) {
		// Every edit marks the transcription as changed, even when the column is neither Type nor
		// Name.
		transcriptionImpl.setChanged();
		RefLink0 refLink = listRefLink.get(row);
		if (col == 2) { // Type
			refLink.setType((String) value);
			// With a vocabulary attached, the value is also stored as the CV entry id, which is
			// what column 2 then shows.
			if (refLinks.getCvId() != null && !refLinks.getCvId().equals("")) {
				refLink.setCveId((String) value);
			}
		} else if (col == 3) { // Name
			refLink.setValue((String) value);
		}

		fireTableCellUpdated(row, col);
	}

	public RefLinks getRefLinks() {
		return refLinks;
	}

	public void setRefLinks(RefLinks refLinks) {
		this.refLinks = refLinks;
	}

	/**
	 * The vocabulary id is set even when no vocabulary has that name; then cvEntries keeps its
	 * previous array.
	 */
	public void addCV(TranscriptionImpl t, String name) {
		refLinks.setCvId(name); // controlled vocabulary name

		List<ControlledVocabulary> allCvs = t.getControlledVocabularies();

		for (int i = 0; i < allCvs.size(); i++) {
			ControlledVocabulary cv = allCvs.get(i);

			if (cv.getName().equals(name)) {
				cvEntries = cv.getEntries();
				break;
			}
		}
	}

	public CVEntry[] getCvEntries() {
		return cvEntries;
	}

	public void setCvEntries(CVEntry[] cvEntries) {
		this.cvEntries = cvEntries;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void removeCurrentRow(int rowGroup) {
		listRefLink.remove(rowGroup);

	    fireTableDataChanged();
	}

	public int getRowGroupUndo() {
		return rowGroupUndo;
	}

	public void setRowGroupUndo(int rowGroupUndo) {
		this.rowGroupUndo = rowGroupUndo;
	}
	
	public List<RefLink0> getListRefLink() {
		return listRefLink;
	}

	public void setListRefLink(List<RefLink0> listRefLink) {
		this.listRefLink = listRefLink;
	}

	/**
	 * Keeps the row but empties its links, so its Selected Annotations cell becomes "".
	 */
	public void removeSelectedAnnotations(int rowGroup) {
		RefLink0 rl0 = listRefLink.get(rowGroup);
		List<AnnotationLink> listAnnotation = new ArrayList<AnnotationLink>();
		rl0.setPosSource(listAnnotation);
		
		fireTableDataChanged();
	}

}
