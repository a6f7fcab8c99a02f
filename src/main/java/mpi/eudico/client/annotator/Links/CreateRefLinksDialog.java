package mpi.eudico.client.annotator.Links;

import javax.swing.JComponent;
import javax.swing.JTextField;

import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Frame asking for the names of a new group table and a new links table; Create tables adds them
 * to the transcription and shows them in the viewer. An empty name creates no table of its kind.
 */
public class CreateRefLinksDialog extends TableDialog {
	private JTextField groupField = new JTextField(15);
	private JTextField linksField = new JTextField(15);
	private LinksViewer viewer;
	private TranscriptionImpl transcription;
	private String type;

	public CreateRefLinksDialog(LinksViewer viewer, TranscriptionImpl transcription, String type) {
		this.viewer = viewer;
		this.transcription = transcription;
		this.type = type;
		showDialog("New table", new String[] { "Group : ", "Links : " },
				new JComponent[] { groupField, linksField }, "Create tables");
	}

	@Override
	protected void apply() {
		String groupName = groupField.getText().trim();
		if (addRefLinks(groupName, "_group", "Group")) {
			viewer.updateGroupTable(groupName, type);
		}
		String linksName = linksField.getText().trim();
		if (addRefLinks(linksName, "_reference", "Link")) {
			viewer.updateReferenceTable(linksName, "reference");
			// As with Table > Open, Source and Target act once a links table is shown.
			viewer.source.removeActionListener(viewer);
			viewer.source.addActionListener(viewer);
			viewer.target.removeActionListener(viewer);
			viewer.target.addActionListener(viewer);
		}
	}

	/**
	 * Adds an empty set with the id name + suffix and the ref type to the transcription.
	 *
	 * @return false, adding nothing, for an empty name
	 */
	private boolean addRefLinks(String name, String suffix, String refType) {
		if (name.isEmpty()) {
			return false;
		}
		RefLinks refLinks = new RefLinks(name + suffix);
		refLinks.setRefType(refType);
		transcription.getListRefLinks().add(refLinks);
		return true;
	}
}
