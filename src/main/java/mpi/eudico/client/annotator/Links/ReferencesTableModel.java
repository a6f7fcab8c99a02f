/*
 * Swing table model that lists the reference links of one named group in a transcription, one row
 * per link, with columns for a 1-based row number, the link's sources, its targets, its type and
 * its name. The constructor picks the group from the transcription's groups whose ids end in
 * "_reference" and keeps that group's link list as the row data. getValueAt turns each source or
 * target id into text, either annotation values sorted by begin time or a summary of a nested
 * link, depending on modeDisplay. The editing methods append a row with the next free "crl" id
 * when given row -1, or change the given row when it is 0 or more, and record that row for undo
 * before firing table events. The Type column can follow a controlled vocabulary set through
 * addCV.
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

public class ReferencesTableModel extends AbstractTableModel {
	/**
	 * Column headers, in the same order as the column cases in getValueAt.
	 */
	private final String[] entetes = {
			"Id", "Sources", "Targets", "Type", "Name"
	};
	private List<RefLink0> listRefLink = new ArrayList<RefLink0>();
	/**
	 * Map from annotation id to annotation, taken from the transcription and used to resolve
	 * source and target ids into displayable values.
	 */
	private Map<String, Annotation> idToAnnotation = new HashMap<String, Annotation>();
	private RefLinks refLinks = new RefLinks();
	/**
	 * Entries of the controlled vocabulary chosen in addCV; they stay as they are when addCV finds
	 * no vocabulary with the given name.
	 */
	private CVEntry[] cvEntries = new CVEntry[50];
	private String referenceName;
	private TranscriptionImpl transcriptionImpl;
	/**
	 * Both transcription fields hold the same transcription passed to the constructor.
	 */
	private TranscriptionImpl transcription;
	/**
	 * Display mode for linked references, as described in getValueAt. A null or empty value is
	 * treated as "1".
	 */
	private String modeDisplay = "1";
	/**
	 * Last row passed to a source or target editing method; -1 both initially and when the last
	 * edit appended a new row.
	 */
	private int rowReferencesSourceUndo = -1;
	private int rowReferencesTargetUndo = -1;

	// Construction du Modèle à partir des Références sélectionnées
	public ReferencesTableModel(TranscriptionImpl t, String referencesNoun, String type) {
		// The model starts with an empty group and list, so it shows no rows unless a matching
		// group is found below.
		refLinks = new RefLinks();
		listRefLink = new ArrayList<RefLink0>();
		idToAnnotation = t.getIdToAnnotation();
		transcription = t;
		transcriptionImpl = t;
		// Groups are only searched when type is "reference"; for any other type the model keeps
		// the empty group.
		if (t.getListRefLinks() != null && t.getListRefLinks().size() > 0) {
			for (RefLinks rls : t.getListRefLinks()) {
				if (type.equals("reference")) {
					String idRls = rls.getId();
					// Only groups whose id ends in "_reference" qualify; the regex strips that
					// suffix, so an unchanged id means the suffix was absent.
					if (!(idRls.equals(idRls.replaceAll("_reference$", "")))) {
						// Pour referencesNoun
						if (referencesNoun == null) {
							// With no noun given, the first qualifying group names itself, e.g. id
							// "gesture_reference" gives the noun "gesture", and that group is then
							// selected by the next check.
							referencesNoun = idRls.replaceAll("_reference$", "");
						}
						if (referencesNoun.equals(idRls.replaceAll("_reference$", ""))) {
							refLinks = rls;
							if (refLinks != null) {
								// The model keeps the list returned by the group as its row data
								// and stops at the first match.
								listRefLink = refLinks.getListRefLink();
								break;
							}
						}
					}
				}
			}
		}
		// When no group matched, the fresh group's id is still empty, so it takes the noun as its
		// id; a matched group keeps its own id.
		if (referencesNoun != null) {
			if (refLinks.getId().equals("") && !referencesNoun.equals("")) {
				refLinks.setId(referencesNoun);
			}
		}
		this.referenceName = referencesNoun;
		fireTableDataChanged();
	}

	public List<RefLink0> getListRefLink() {
		return listRefLink;
	}

	public void setListRefLink(List<RefLink0> listRefLink) {
		this.listRefLink = listRefLink;
	}

	// Nombre de colonnes, les entêtes
	@Override
	public int getColumnCount() {
		return entetes.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return entetes[columnIndex];
	}

	// La valeur d'une cellule
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Mode "1" lists annotation values ordered by begin time and expands nested links into
		// their source annotations; "2" shows a nested link's name in square brackets; "3" shows
		// its type in braces; in modes other than "1" plain annotations appear in list order.
		if (modeDisplay == null || modeDisplay.isEmpty()) {
			modeDisplay = "1";
		}
		// With no rows every cell is "", which getColumnClass relies on when the table is empty.
		if (listRefLink.size() > 0) {
			RefLinks refLinks;
			RefLink0 refLink;
			switch (columnIndex) {
				case 0:
					// Row numbers are shown from 1, so row index 0 displays as 1.
					return rowIndex +1;

				case 1:
				// La colonne des sources
					String annotationsValues = "";
					// Verifie si non vide
					if (listRefLink.get(rowIndex).getPosSource() != null
							&& listRefLink.get(rowIndex).getPosSource().size() > 0) {
						// Begin times and annotations are gathered first and joined into text only
						// after all ids of the row are seen.
						refLinks = null;
						refLink = null;
						List<Long> beginTimes = new ArrayList<Long>();
						List<Annotation> listAllAnnotations = new ArrayList<Annotation>();
						List<Annotation> listAnnotations = new ArrayList<Annotation>();
						List<String> listIdAnnot = new ArrayList<String>();
						// Toutes les sources pour la ligne i
						for (AnnotationLink annotationLink : listRefLink.get(rowIndex).getPosSource()) {
							String idAnnotation = annotationLink.getIdAnnotation();
							// On cherche si référence
							if (idAnnotation.compareTo("grl") > 0) {
								refLink = null;
								// Every group of the transcription is scanned, and the last link
								// with a matching id wins.
								for (RefLinks rls : transcription.getListRefLinks()) {
									refLinks = rls;
									if (refLinks != null) {
										for (RefLink0 rl : refLinks.getListRefLink()) {
											if (rl.getId().equals(idAnnotation)) {
												refLink = rl;
											}
										}
									}
								}
								if (refLink != null) {
									// In mode "1" the nested link's sources join this row's
									// annotations, so they are merged into the same begin-time
									// ordering.
									if (modeDisplay.equals("1")) {
										for (AnnotationLink annotationLink2 : refLink.getPosSource()) {
											String idAnnot = annotationLink2.getIdAnnotation();
											Annotation annotation = idToAnnotation.get(idAnnot);
											if (annotation != null) {
												if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
													beginTimes.add(annotation.getBeginTimeBoundary());
												}
												listAllAnnotations.add(annotation);
											} else {
												System.out.println(idAnnot + " est introuvable !!");
											}
										}
									} else if (modeDisplay.equals("2")) {
										annotationsValues += " [" + refLink.getValue() +"] ";
									} else if (modeDisplay.equals("3")) {
										annotationsValues += " {" + refLink.getType() +"} ";
									}
								}
							} else if (!idAnnotation.equals("")) {
								// Ids that are empty skip both the link lookup and the annotation
								// lookup.
								listIdAnnot.add(idAnnotation);
								// On cherche l'annotation
								Annotation annotation = idToAnnotation.get(idAnnotation);
								if (annotation != null) {
									if (modeDisplay == null) {
										modeDisplay = "1";
									}
									// Outside mode "1" the value is appended at once; in mode "1"
									// it waits for sorting.
									if (!modeDisplay.equals("1")) {
										annotationsValues += annotation.getValue() +" ";
									} else {
										if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
											beginTimes.add(annotation.getBeginTimeBoundary());
										}
										// Liste des Annotations
										listAllAnnotations.add(annotation);
									}
								} else {
									System.out.println(idAnnotation + " est introuvable !!");
								}
							}
						}
						// Gestion de l'ordre des annotations
						if (modeDisplay.equals("1")) {
							// Distinct begin times are sorted and each annotation is appended once
							// under its own time; e.g. A at 200, B at 100 and A again gives times
							// [100, 200] and the text "B A ".
							Collections.sort(beginTimes);
							// Pour chaque beginTime
							for (long bt : beginTimes) {
								// Parcours la liste de toutes les Annotations
								for (Annotation annotation : listAllAnnotations) {
									// Liste d'Annotations en cours
									if (!listAnnotations.contains(annotation)) {

										if (bt == annotation.getBeginTimeBoundary()) {

											listAnnotations.add(annotation);
											// Le résultat agrégé des Annotations
											annotationsValues += annotation.getValue() +" ";
										}
									}
								}
							}
						}
					}
					// An empty source list, or ids that resolve to nothing, yield "".
					return annotationsValues;

				case 2:
					// La colonne des cibles
					annotationsValues = "";
					// Verifie si non vide
						if (listRefLink.get(rowIndex).getPosTarget() != null
								&& listRefLink.get(rowIndex).getPosTarget().size() > 0) {
							// Targets are rendered the same way as sources, except that empty ids
							// inside a nested link are skipped before lookup.
							refLinks = null;
							refLink = null;
							List<Long> beginTimes = new ArrayList<Long>();
							List<Annotation> listAllAnnotations = new ArrayList<Annotation>();
							List<Annotation> listAnnotations = new ArrayList<Annotation>();
							// Toutes les cibles pour la ligne i
							for (AnnotationLink annotationLink : listRefLink.get(rowIndex).getPosTarget()) {
								String idAnnotation = annotationLink.getIdAnnotation();
								// On cherche si référence
								if (idAnnotation.compareTo("grl") > 0) {
									refLink = null;
									for (RefLinks rls : transcription.getListRefLinks()) {
										refLinks = rls;
										if (refLinks != null) {
											for (RefLink0 rl : refLinks.getListRefLink()) {
												if (rl.getId().equals(idAnnotation)) {
													refLink = rl;
												}
											}
										}
									}
									if (refLink != null) {
										if (modeDisplay.equals("1")) {
											// In mode "1" a nested link in the targets contributes
											// the annotations of that link's sources.
											for (AnnotationLink annotationLink2 : refLink.getPosSource()) {
												String idAnnot = annotationLink2.getIdAnnotation();
												if (!idAnnot.equals("")) {
													Annotation annotation = idToAnnotation.get(idAnnot);
													if (annotation != null) {
														if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
															beginTimes.add(annotation.getBeginTimeBoundary());
														}
														listAllAnnotations.add(annotation);
													} else {
														System.out.println(idAnnot + " est introuvable !!");
													}
												}
											}
										} else if (modeDisplay.equals("2")) {
											annotationsValues += " [" + refLink.getValue() +"] ";
										} else if (modeDisplay.equals("3")) {
											annotationsValues += " {" + refLink.getType() +"} ";
										}
									}
								} else {
									if (!idAnnotation.equals("")) {
										// On cherche l'annotation
										Annotation annotation = idToAnnotation.get(idAnnotation);
										if (annotation != null) {
											if (modeDisplay == null) {
												modeDisplay = "1";
											}
											if (!modeDisplay.equals("1")) {
												annotationsValues += annotation.getValue() +" ";
											} else {
												if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
													beginTimes.add(annotation.getBeginTimeBoundary());
												}
												// Liste des Annotations
												listAllAnnotations.add(annotation);
											}
										} else {
											System.out.println(idAnnotation + " est introuvable !!");
										}
									}
								}
							}
							// Gestion de l'ordre des Annotations
							if (modeDisplay.equals("1")) {
								// Same ordering as for sources: one entry per annotation,
								// ascending begin time, ties kept in collection order.
								Collections.sort(beginTimes);
								// Pour chaque beginTime
								for (long bt : beginTimes) {
									// Parcours la liste de toutes les Annotations
									for (Annotation annotation : listAllAnnotations) {
										if (bt == annotation.getBeginTimeBoundary()) {
											// Liste d'Annotation en cours
											if (!listAnnotations.contains(annotation)) {
												listAnnotations.add(annotation);
												// Résultat agrégé des Annotations
												annotationsValues += annotation.getValue() +" ";
											}
										}
									}
								}
							}
						}
					return annotationsValues;

				// When the group has a non-empty controlled vocabulary id and the row has a
				// non-empty entry id, the entry id is shown; every other case shows the row's
				// plain type.
				case 3:
					// La colonne des Types
					if (this.refLinks.getCvId() != null) {
						// A group with an empty vocabulary id always shows the plain type.
						if (this.refLinks.getCvId().equals("")) {
							return listRefLink.get(rowIndex).getType();
						} else if (!(listRefLink.get(rowIndex).getCveId().equals(""))) {
							return listRefLink.get(rowIndex).getCveId();
						} else {
							return listRefLink.get(rowIndex).getType();
						}
					} else {
						return listRefLink.get(rowIndex).getType();
					}

				case 4:
					// La column du nom
					if (listRefLink.get(rowIndex) != null) {
						return listRefLink.get(rowIndex).getValue();
					}
					return "";
			}
			// Reached only for a column index outside 0 to 4 while rows exist.
			throw new IllegalArgumentException();
		} else {
			// Any column of any row returns "" when the list is empty, without checking the
			// indexes.
			return "";
		}
	}
	// Nbre ligne
	@Override
	public int getRowCount() {
		// Rows map one to one onto the link list, so changing that list outside the model changes
		// the row count.
		return listRefLink.size();
	}
	// Class du contenu de la cellule
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
				// The class comes from the first row's value: with rows, column 0 is Integer and
				// columns 1 to 3 are String; with no rows each becomes String because getValueAt
				// returns "".
				return getValueAt(0, columnIndex).getClass();
			case 1:
				return getValueAt(0, columnIndex).getClass();
			case 2:
				return getValueAt(0, columnIndex).getClass();
			case 3:
				return getValueAt(0,columnIndex).getClass();
			default:
				return Object.class;
		}
	}

	// Renvoie la Ref sélectionnée
	private RefLink0 getGroup(int row, RefLinks refLinks) {
		// Returns the link at the given row of the given group, or null for a null group; an
		// out-of-range row throws.
		if (refLinks != null) {
			return refLinks.getListRefLink().get(row);
		} else {
			return null;
		}
	}

	// id le plus haut de la liste des ref
	public int crlLastId() {
		// Starts at 0, so with no "Link" groups the first new id becomes "crl1".
		int crlLastId = 0;
		for (RefLinks rls : transcriptionImpl.getListRefLinks()) {
			if (rls != null) {
				// Only groups of type "Link" count, so ids in other groups cannot raise the
				// maximum.
				if (rls.getRefType().equals("Link")) {
					for (RefLink0 rl : rls.getListRefLink()) {
						// Strips every "crl" and parses the rest, e.g. "crl7" gives 7; a remainder
						// that is not an integer makes parseInt throw NumberFormatException.
						int count = Integer.parseInt(rl.getId().replaceAll("crl", ""));
						if (count > crlLastId) {
							crlLastId = count;
						}
					}
				}
			}
		}
		return crlLastId;
	}

	// Remplace la sélection dans les sources du lien dans le tableau
	public void replacedSources(List<AnnotationLink> listAnnotations, int rowReference) {
		// Row -1 appends a new link whose sources are the given annotations, with id "crl" plus
		// one more than the highest existing number; any other negative row changes nothing but is
		// still recorded for undo.
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = crlLastId() +1;
			listRefLink.add(new RefLink0("crl" + id, "", listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} else if (rowReference >= 0) {
			// The given list replaces the row's sources rather than being added to them.
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.setPosSource(listAnnotations);
		}
		// Recording the row lets a later undo call removeSource with -1 to drop an appended row,
		// or with the row to take the annotations back out.
		this.rowReferencesSourceUndo = rowReference;
		fireTableDataChanged();
	}

	// Remplace la sélection dans les Targets du lien dans le tableau
	public void replacedTargets(List<AnnotationLink> listAnnotations, int rowReference) {
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = crlLastId() +1;
			// A new row built for targets gets empty type and name strings and an empty source
			// list.
			listRefLink.add(new RefLink0("crl" +id, "", "", new ArrayList<AnnotationLink>(), listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.setPosTarget(listAnnotations);
		}
		fireTableDataChanged();
			this.rowReferencesTargetUndo = rowReference;
	}

	// Ajoute une liste d'Annotations à la row en cours
	public void addRow(List<AnnotationLink> listAnnotations, int rowReference) {
		// Same row choice as replacedSources, but an existing row has the annotations added to its
		// current sources.
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = crlLastId() +1;
			listRefLink.add(new RefLink0("crl" +id, "", listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} else if (rowReference >= 0) {

			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.addAllPosSource(listAnnotations);
		}
		this.rowReferencesSourceUndo = rowReference;
		fireTableDataChanged();
	}

	// Ajouter des Targets pour la ligne courrante
	public void addTargets(List<AnnotationLink> listAnnotations, int rowReference) {
		// Adds the annotations to an existing row's targets, or appends a new target-only link for
		// row -1.
		if (rowReference == -1) {
			int rowCount = getRowCount();
			int id = crlLastId() +1;
			listRefLink.add(new RefLink0("crl" +id, "", "", new ArrayList<AnnotationLink>(), listAnnotations));
			fireTableRowsInserted(rowCount, rowCount);
		} else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.addAllPosTarget(listAnnotations);
		}
		fireTableDataChanged();
		this.rowReferencesTargetUndo = rowReference;
	}

	// Cellules éditables
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the Type and Name columns can be edited; numbers, sources and targets change
		// through the methods of this model.
		if (col < 3) {
			return false;
		}
		return true;
	}

	// l'éditeur de cellule
	@Override
	public void setValueAt(Object value, int row, int col) {
		// The transcription is flagged as changed before the edit, for any column.
		this.transcriptionImpl.setChanged();
		RefLink0 refLink = listRefLink.get(row);
		if (col == 3) {
			refLink.setType((String) value);
                        // When the group uses a controlled vocabulary, the typed value is also
                        // stored as the entry id, which column 3 then displays.
                        if (this.refLinks.getCvId() != null ) {
                            if (!this.refLinks.getCvId().equals("")) {
                                refLink.setCveId((String) value);
                            }
                        }
		} else if (col == 4) {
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

	// Ajoute une liste de sources
	public void addSource(TranscriptionImpl t, RefLinks refLinksGroup, int rowGroup, int rowReference) {
		// A negative group row means nothing is selected, so only an information dialog is shown
		// and no undo row is recorded.
		if (rowGroup >= 0) {
			if (rowReference == -1) {
				int rowCount = getRowCount();
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				// The chosen link of the other group is added by its id, so the new row's source
				// points to a nested link rather than to an annotation.
				AnnotationLink annotationLink = new AnnotationLink(refLinksGroup.getListRefLink().get(rowGroup).getId(), true);
				listIdGroup.add(annotationLink);
				int id = crlLastId() +1;
				listRefLink.add(new RefLink0("crl" +id, "", listIdGroup));
				fireTableRowsInserted(rowCount, rowCount);
			} else if (rowReference >= 0) {
				// Liste de Sources de la Référence
				RefLink0 refLink = getGroup(rowGroup, refLinksGroup);
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(refLink.getId(), true);
				listIdGroup.add(annotationLink);
				// Only the Sources cell of that row is repainted, since that is all that changed.
				listRefLink.get(rowReference).addAllPosSource(listIdGroup);
				fireTableCellUpdated(rowReference, 1);
			}
			this.rowReferencesSourceUndo = rowReference;
		} else {
			JOptionPane.showMessageDialog(null, "Select a link please !", "Error", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	// Supprime une liste de sources
	public void removeSource(List<AnnotationLink> listAnnotations, int rowReference) {
		// Row -1 drops the last row, where the -1 branches of the add methods append; an empty
		// list here makes remove throw.
		if (rowReference == -1) {
			int rowCount = getRowCount();
			listRefLink.remove(rowCount -1);
		} else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.removeAllPosSource(listAnnotations);
		}
		fireTableDataChanged();
	}

	// Supprime une liste de targets
	public void removeTarget(List<AnnotationLink> listAnnotations, int rowReference) {
		// Mirror of removeSource for targets: row -1 drops the last row, otherwise the given
		// annotations leave that row's targets.
		if (rowReference == -1) {
			int rowCount = getRowCount();
			listRefLink.remove(rowCount -1);
		} else if (rowReference >= 0) {
			RefLink0 refLink = listRefLink.get(rowReference);
			refLink.removeAllPosTarget(listAnnotations);
		}
		fireTableDataChanged();
	}

	/**
	 * Removes every reference to the chosen link of the other group from the sources and targets
	 * of all links in this model's group, by rebuilding each list without that id; a negative
	 * group row does nothing.
	 */
	public void deleteGroupFromLinks(TranscriptionImpl t, RefLinks refLinksGroup, int rowGroup) {
		if (rowGroup >= 0) {
			RefLink0 refLink = getGroup(rowGroup, refLinksGroup);
			String id = refLink.getId();
			// New lists are built and then set, rather than removing entries while iterating the
			// lists being read.
			for (RefLink0 rl : refLinks.getListRefLink()) {
				List<AnnotationLink> newSources = new ArrayList<AnnotationLink>();
				List<AnnotationLink> newTargets = new ArrayList<AnnotationLink>();
				// posSource
				int i = 0;
				for (AnnotationLink annotationLink : rl.getPosSource()) {
					String idAnnotation = annotationLink.getIdAnnotation();
					// Si le Groupe existe il est supprimé
					if (!id.equals(idAnnotation)) {
						// Si l'Annotation en cours n'est pas le groupe on crée
						// la nouvelle liste
						newSources.add(annotationLink);
					}
					i++;
				}
				// posTarget
				i = 0;
				for (AnnotationLink annotationLink : rl.getPosTarget()) {
					String idAnnotation = annotationLink.getIdAnnotation();
					if (!id.equals(idAnnotation)) {
						newTargets.add(annotationLink);
					}
					i++;
				}
				rl.setPosSource(newSources);
				rl.setPosTarget(newTargets);
			}
		} else {
			return;
		}
	}

	/**
	 * Reports whether the chosen link of the other group appears as a source or target of any link
	 * in this model's group, stopping at the first hit; a negative group row gives false.
	 */
	public boolean verifyGroupInLinks(TranscriptionImpl t, RefLinks refLinksGroup, int rowGroup) {
		if (rowGroup >= 0) {
			RefLink0 refLink = getGroup(rowGroup, refLinksGroup);
			String id = refLink.getId();

			for (RefLink0 rl : refLinks.getListRefLink()) {
				// posSource
				int i = 0;
				for (AnnotationLink annotationLink : rl.getPosSource()) {
					String idAnnotation = annotationLink.getIdAnnotation();
					// Le Groupe est utilisé dans ce lien
					if (id.equals(idAnnotation)) {
						return true;
					}
					i++;
				}
				// posTarget
				i = 0;
				for (AnnotationLink annotationLink : rl.getPosTarget()) {
					String idAnnotation = annotationLink.getIdAnnotation();
					// Le Groupe est utilisé dans ce lien
					if (id.equals(idAnnotation)) {
						return true;
					}
					i++;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	// Ajoute le groupe sélectionné aux cibles
	public void addTargets(RefLinks refLinksGroup, int rowGroup, int rowReference) {
		// Target counterpart of addSource: the chosen link's id goes into the targets of a new or
		// existing row, and only the Targets cell is repainted for an existing row.
		if (rowGroup >= 0) {
			if (rowReference == -1) {
				int rowCount = getRowCount();
				List<AnnotationLink>  listIdGroup = new ArrayList<AnnotationLink>();
				// idGroup sélectionné
				AnnotationLink annotationLink = new AnnotationLink(refLinksGroup.getListRefLink().get(rowGroup).getId(), true);
				listIdGroup.add(annotationLink);
				int id = crlLastId() +1;
				listRefLink.add(new RefLink0("crl" + id, "", "", new ArrayList<AnnotationLink>(), listIdGroup));
				fireTableRowsInserted(rowCount, rowCount);
			} else if (rowReference >= 0) {
				// Pour la ligne courante
				RefLink0 refLink = getGroup(rowGroup, refLinksGroup);
				List<AnnotationLink> listIdGroup = new ArrayList<AnnotationLink>();
				AnnotationLink annotationLink = new AnnotationLink(refLink.getId(), true);
				listIdGroup.add(annotationLink);
				listRefLink.get(rowReference).addAllPosTarget(listIdGroup);
				fireTableCellUpdated(rowReference, 2);
			}
			this.rowReferencesTargetUndo = rowReference;
		} else {
			JOptionPane.showMessageDialog(null, "Select a link please !", "Error", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	// Pour changer le nom
	public String getReferenceName() {
		return referenceName;
	}

	// Pour le nom
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	/**
	 * Sets the group's vocabulary id even when no vocabulary of that name exists; only the first
	 * vocabulary with a matching name supplies cvEntries.
	 */
	public void addCV(TranscriptionImpl t, String nameCV) {
		refLinks.setCvId(nameCV);
		List<ControlledVocabulary> allCvs = t.getControlledVocabularies();
		for (int i = 0; i < allCvs.size(); i++) {
			ControlledVocabulary cv = allCvs.get(i);
			if (cv.getName().equals(nameCV)) {
				this.cvEntries = cv.getEntries();
				break;
			}
		}
	}

	// Supprimer la ligne courrante
	public void removeCurrentRow(int rowLink) {
		// Removes by index and refreshes the whole table; an index out of range throws.
		listRefLink.remove(rowLink);
		fireTableDataChanged();
	}

	// Supprimer les sources de la Référence
	public void removeSources(int rowLink) {
		RefLink0 refLink = listRefLink.get(rowLink);
		List<AnnotationLink> listAnnotations = new ArrayList<AnnotationLink>();
		// Sources are replaced with a new empty list instead of clearing the current one.
		refLink.setPosSource(listAnnotations);
		fireTableDataChanged();
	}

	// Supprimer les cibles de la référence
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
		this.cvEntries = cvEntries;
	}

	/**
	 * May return null or "" if set so; getValueAt treats both as "1".
	 */
	public String getModeDisplay() {
		return modeDisplay;
	}

	public void setModeDisplay(String modeDisplay) {
		this.modeDisplay = modeDisplay;
	}

	/**
	 * Undo rows as recorded by the editing methods: -1 after an append, otherwise the changed row.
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
