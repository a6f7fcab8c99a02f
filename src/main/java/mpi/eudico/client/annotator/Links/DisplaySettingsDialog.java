package mpi.eudico.client.annotator.Links;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

/**
 * Frame choosing how the links table shows a group among a link's sources and targets: mode "1"
 * the values of its annotations, "2" its name in [ ], "3" its type in { }.
 */
public class DisplaySettingsDialog extends TableDialog {
	private static final String[] MODES = { "Annotation values", "Group names", "Group types" };
	private JComboBox modeCombo = new JComboBox(MODES);
	private LinksViewer viewer;

	public DisplaySettingsDialog(LinksViewer viewer, TranscriptionImpl transcription, String modeDisplay) {
		this.viewer = viewer;
		// The modes are "1" to "3", in the order of the combo; another stored value, such as the
		// empty one a deleted links table leaves, shows the first.
		modeCombo.setSelectedIndex(Math.max(Arrays.asList("1", "2", "3").indexOf(modeDisplay), 0));
		showDialog("Display settings", new String[] { "Groups in links : " },
				new JComponent[] { modeCombo }, "Apply");
	}

	@Override
	protected void apply() {
		viewer.getReferencesModel().setModeDisplay(String.valueOf(modeCombo.getSelectedIndex() + 1));
		viewer.updateReferenceTable();
	}
}
