package mpi.eudico.client.annotator.Links;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.util.ControlledVocabulary;

/**
 * Frame choosing the controlled vocabulary of the Type column of the group table and of the links
 * table. The empty choice leaves that table as it is.
 */
public class UsedControlledVocabularyDialog extends TableDialog {
	private JComboBox groupCVCombo = new JComboBox();
	private JComboBox linksCVCombo = new JComboBox();
	private LinksViewer viewer;

	public UsedControlledVocabularyDialog(LinksViewer viewer, TranscriptionImpl transcription) {
		this.viewer = viewer;
		groupCVCombo.addItem("");
		linksCVCombo.addItem("");
		for (ControlledVocabulary cv : transcription.getControlledVocabularies()) {
			groupCVCombo.addItem(cv.getName());
			linksCVCombo.addItem(cv.getName());
		}
		showDialog("Controlled Vocabulary", new String[] { "Group : ", "Links : " },
				new JComponent[] { groupCVCombo, linksCVCombo }, "Apply");
	}

	@Override
	protected void apply() {
		String groupCV = (String) groupCVCombo.getSelectedItem();
		if (!groupCV.equals("")) {
			viewer.updateGroupTable(groupCV);
		}
		String linksCV = (String) linksCVCombo.getSelectedItem();
		if (!linksCV.equals("")) {
			viewer.updateReferenceTable(linksCV);
		}
	}
}
