/*
 * Shows a frame with two combo boxes naming the transcription's group sets and reference sets,
 * with the viewer's current table names first, and lets the user open one of each. The constructor
 * fills the name arrays, builds the layout and shows the frame. Open tables looks up each selected
 * name plus its suffix in the transcription's set list, makes the match current and has the
 * LinksViewer redraw its group or reference table, then disposes of the frame.
 */
package mpi.eudico.client.annotator.Links;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

public class OpenRefLinksDialogNew extends JFrame implements ActionListener{
	private JLabel groupLabel;
	private JLabel linksLabel;
	private JButton openButton;
	private JTextField groupField;
	private JTextField linksField;
	private LinksViewer viewer;
	
	private TranscriptionImpl transcription;
	private String type;
	private DefaultListModel model;
	private JComboBox listGroupsCombo;
	private JComboBox listLinksCombo;
	/**
	 * Filled once by the constructor; slots left empty stay null and are skipped when the combo
	 * boxes are built.
	 */
	private String[] listGroups;
	private String[] listLinks;
	
	public OpenRefLinksDialogNew(LinksViewer viewer, TranscriptionImpl transcription) {
		this.viewer = viewer;
		this.transcription = transcription;
		
		// Each list has room for the table already shown and every set of the transcription.
		listGroups = new String[transcription.getListRefLinks().size() + 1];
		listLinks =  new String[transcription.getListRefLinks().size() + 1];
		// Each counter is the next free slot; an array takes at most the viewer's name plus one
		// name per set, which matches its size.
		int counter_Group = 0;
		int counter_reference = 0;
		// The viewer's current group name goes in first, so the combo box shows it selected at
		// start.
		if((viewer.getGroupModel().getGroupName()!= null) && ! (viewer.getGroupModel().getGroupName().trim().isEmpty())) {
			listGroups[counter_Group] = viewer.getGroupModel().getGroupName();
		    counter_Group++;
		}
		if((viewer.getReferencesModel().getReferenceName()!= null) && ! (viewer.getReferencesModel().getReferenceName().trim().isEmpty())) {
			listLinks[counter_reference] = viewer.getReferencesModel().getReferenceName();
		    counter_reference++;
		}
		for(RefLinks rls: this.transcription.getListRefLinks()) {
		    // An id ending in _group counts as a group, and that suffix is removed, e.g. a_group
		    // becomes a.
		    if(!(rls.getId().equals(rls.getId().replaceAll("_group$", "")))) {
		    	// The name already taken from the viewer is skipped so it does not appear twice.
		    	if((!rls.getId().replaceAll("_group$", "").equals(viewer.getGroupModel().getGroupName())) && ! (rls.getId() == null) && ! (rls.getId().trim().isEmpty())) {
		    		listGroups[counter_Group] = rls.getId().replaceAll("_group$", "");
		    		counter_Group++;
		    	}
		    	
		    } else if(!(rls.getId().equals(rls.getId().replaceAll("_reference$", "")))) {
		    	if(!(rls.getId().replaceAll("_reference$", "").equals(viewer.getReferencesModel().getReferenceName())) && ! (rls.getId() == null) && ! (rls.getId().trim().isEmpty())) {
			    	listLinks[counter_reference] = rls.getId().replaceAll("_reference$", "");
		    	    counter_reference++;
		    	}
		    	
		    }	
		}
		
		
		// Display component
		initComponent();	
		// The frame is shown as soon as it is built.
		setTitle("Open table");
		setVisible(true);
		pack();
		
		
	}
	

	/**
	 * initialisation du composant
	 */
	private void initComponent(){
		// Lays out the same grid as the import dialog: labels in column 1, combo boxes and button
		// in column 2, blank labels as row spacing.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		Insets insets = new Insets(0, 3, 2, 2);
		gbc.insets = insets;
		JLabel lineLabel;
		add(Box.createVerticalStrut(20));
		add(Box.createHorizontalStrut(10));
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.gridy = 2;

		groupLabel = new JLabel("Group : ");
		add(groupLabel,gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 2;
		listGroupsCombo = new JComboBox();
		for(String lg: listGroups) {
			if(lg != null) {
				listGroupsCombo.addItem(lg);
			}
		}
		add(listGroupsCombo,gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 3;
		lineLabel = new JLabel(" ");
		add(lineLabel,gbc);
		
		add(Box.createVerticalStrut(10));
		add(Box.createHorizontalStrut(10));
		
		gbc.gridx = 1;
		gbc.gridy = 4;
		linksLabel = new JLabel("Links : ");
		add(linksLabel,gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 4;
		listLinksCombo = new JComboBox();
		for(String lr: listLinks) {
			if(lr != null) {
				listLinksCombo.addItem(lr);
			}
		}
		add(listLinksCombo,gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 5;
		lineLabel = new JLabel(" ");
		add(lineLabel,gbc);
		
		add(Box.createVerticalStrut(10));
		add(Box.createHorizontalStrut(10));
		gbc.gridx = 2;
		gbc.gridy = 6;
		openButton = new JButton("Open tables");
		openButton.addActionListener(this);
		add(openButton,gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 7;
		lineLabel = new JLabel(" ");
		add(lineLabel,gbc);
		
		add(Box.createVerticalStrut(20));
		add(Box.createHorizontalStrut(10));
	}
	@Override
	public void actionPerformed(ActionEvent e) {

		if(e.getSource() == openButton){
			// getSelectedItem is null when the combo box has no names, so the lookup is skipped.
			if(listGroupsCombo.getSelectedItem() != null) {
				if(!listGroupsCombo.getSelectedItem().equals("")) {
					List<RefLinks> listRefLinks = transcription.getListRefLinks();
				    for(RefLinks rls: listRefLinks) {
				    	// Every set with the matching id becomes current in turn, and the viewer
				    	// is updated each time.
				    	if(rls.getId().equals(listGroupsCombo.getSelectedItem()+ "_group")) {
				    		transcription.setCurrentRefLinks(rls);
				    		viewer.updateGroupTable((String)listGroupsCombo.getSelectedItem(), "group");
	                          }
	                       }
					 }
			}
			// Runs after the group step, so when both are selected the reference set is the one
			// left current.
			if(listLinksCombo.getSelectedItem() != null) {
				if(!listLinksCombo.getSelectedItem().equals("")) {
						List<RefLinks> listRefLinks = transcription.getListRefLinks();
						for(RefLinks rls: listRefLinks) {
							if(rls.getId().equals(listLinksCombo.getSelectedItem()+ "_reference")) {
								transcription.setCurrentRefLinks(rls);
								viewer.updateReferenceTable((String)listLinksCombo.getSelectedItem(), "reference");
							}
						}
					
			    }
			}
			// The frame is closed after every click on Open tables.
			this.dispose();
		      }
	}
	
	/**
	 * Load of refLinks
	 */
	private void loadRefLinks(){
	    // Does nothing while model is null; type picks whether group or links ids are listed, and
	    // any other value adds nothing.
	    if(model != null){
	    	model.removeAllElements();
		    List<RefLinks> listRefLinks = transcription.getListRefLinks();
		    for(int i=0;i<listRefLinks.size();i++){
		    	String idElement = listRefLinks.get(i).getId();
		    	if(type.equals("group")){
		    	    if(idElement.indexOf("_group$") > 0)
		    	    	model.addElement(idElement.replaceAll("_group$", ""));
		    	}else if(type.equals("links")){
		    	    if(idElement.indexOf("_links$") > 0)
		    	    	model.addElement(idElement.replaceAll("_links$", ""));
		    	}
		    }
	    }
	}
	
	
	
}
