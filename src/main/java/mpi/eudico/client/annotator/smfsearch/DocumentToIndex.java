package mpi.eudico.client.annotator.smfsearch;

import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;

/**
 * Mutable holder grouping the values used to index one document; each field can be replaced
 * through its setter.
 */
public class DocumentToIndex {
	private AnnotationLink annotationLink;
	private RefLink0 refLink;
	private String typeLinks;
	private String pathFile;
	private String typeConstraint;
	
	
	
	/**
	 * This constructor leaves typeConstraint null until setTypeConstraint is called, so callers of
	 * getTypeConstraint must handle null.
	 */
	public DocumentToIndex(AnnotationLink annotationLink, RefLink0 refLink,
			String typeLinks, String pathFile) {
		super();
		this.annotationLink = annotationLink;
		this.refLink = refLink;
		this.typeLinks = typeLinks;
		this.pathFile = pathFile;
	}
	
	/**
	 * Same as the four-argument constructor but also sets typeConstraint; no argument is checked,
	 * so any field may be null.
	 */
	public DocumentToIndex(AnnotationLink annotationLink, RefLink0 refLink,
			String typeLinks, String pathFile,String typeConstraint) {
		super();
		this.annotationLink = annotationLink;
		this.refLink = refLink;
		this.typeLinks = typeLinks;
		this.pathFile = pathFile;
		this.typeConstraint=typeConstraint;
	}



	/**
	 * @return the annotationLink
	 */
	public AnnotationLink getAnnotationLink() {
		return annotationLink;
	}

	/**
	 * @param annotationLink the annotationLink to set
	 */
	public void setAnnotationLink(AnnotationLink annotationLink) {
		this.annotationLink = annotationLink;
	}

	/**
	 * @return the refLink
	 */
	public RefLink0 getRefLink() {
		return refLink;
	}

	/**
	 * @param refLink the refLink to set
	 */
	public void setRefLink(RefLink0 refLink) {
		this.refLink = refLink;
	}

	/**
	 * @return the typeLinks
	 */
	public String getTypeLinks() {
		return typeLinks;
	}

	/**
	 * @param typeLinks the typeLinks to set
	 */
	public void setTypeLinks(String typeLinks) {
		this.typeLinks = typeLinks;
	}

	/**
	 * @return the pathFile
	 */
	public String getPathFile() {
		return pathFile;
	}

	/**
	 * @param pathFile the pathFile to set
	 */
	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	/**
	 * @return the typeConstraint
	 */
	public String getTypeConstraint() {
		return typeConstraint;
	}

	/**
	 * @param typeConstraint the typeConstraint to set
	 */
	public void setTypeConstraint(String typeConstraint) {
		this.typeConstraint = typeConstraint;
	}


	


}
