/*
 * Lets the user pick a links file, parses it with ParserGroups and appends the reference link sets
 * it yields to the transcription's list. All of this runs in the constructor. It returns early
 * when the choice is cancelled, the file is missing, its name lacks the links extension or the
 * file cannot be parsed. Before the append, checkIdLinks asks about each incoming set whose id is
 * already taken and, on yes, gives it a numbered id. The layout and button handler list group and
 * reference names in two combo boxes; Open tables makes the matching set current and has the
 * LinksViewer redraw its table.
 */
package mpi.eudico.client.annotator.Links;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import mpi.eudico.client.annotator.ElanLocale;
import mpi.eudico.client.annotator.commands.ELANCommandFactory;
import mpi.eudico.client.annotator.util.ElanFileFilter;
import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

public class ImportRefLinksDialog extends JFrame implements ActionListener{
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
	 * Names shown in the group and links combo boxes; null entries are skipped when the boxes are
	 * filled, so unused slots may stay null.
	 */
	private String[] listGroups;
	private String[] listReferences;
	/**
	 * Suffix the chosen file name must end with; the test is case sensitive, so a name ending in
	 * .EAFLINKS is refused.
	 */
	private static String LINKS_EXT = ".eaflinks";
	/**
	 * Absolute path of the chosen file, set only after the extension test has passed.
	 */
	private String linksPath;
	
	/*
	 * Lets the user select a links file and adds its reference links to the transcription
	 */
	public ImportRefLinksDialog(LinksViewer viewer, TranscriptionImpl transcription){
		// file filter type for links files
		int filterType = 30; 
		JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        
        // The chooser keeps its default all-files filter next to this one, so the name is tested
        // again after the user approves.
        chooser.addChoosableFileFilter(ElanFileFilter.createFileFilter(filterType));
        String dir = "";
        // The start folder comes from the transcription path: file:/data/s.eaf loses the file:
        // prefix, then everything from the last separator, leaving /data.
        String eafPath = transcription.getFullPath();
        // With no path, or one containing the fixed marker string, the chooser starts in the
        // working directory instead.
        if (eafPath != null && eafPath.indexOf("aishug294879ryshfda9763afo8947a5gf") == -1) {
            if (eafPath.startsWith("file:")) {
                eafPath = eafPath.substring(5);
            }

            int lastSep = eafPath.lastIndexOf(File.separator);

            // A separator at index 0 (a file in the root) or no separator at all leaves the path
            // unchanged.
            if (lastSep > 0) {
                eafPath = eafPath.substring(0, lastSep);
            }

            dir = eafPath;
        } else {
            dir = System.getProperty("user.dir");
        }

        chooser.setCurrentDirectory(new File(dir));
        
        // filterType is always 30 here, so the title is always set.
        if (filterType == 30) {
            chooser.setDialogTitle(ElanLocale.getString(
                    "LinksViewer.JFileChooser.SelectLinks.Title"));
        }
 
        chooser.setApproveButtonText(ElanLocale.getString("Button.Select"));
        
        // The open dialog is modal, so the rest of the constructor runs only after the user
        // approves or cancels.
        int option = chooser.showOpenDialog(this);
        
        if (option == JFileChooser.APPROVE_OPTION) {
        	File selected = chooser.getSelectedFile();
            // Cancelling or choosing a file that does not exist ends the constructor with the
            // transcription unchanged.
            if ((selected == null) || !selected.exists()) {
                return;
            }
            
            // It exists (at least at this moment)
            final String selectedFilePath = selected.getAbsolutePath();
            
            if (filterType == 30) {
            	if (selectedFilePath.endsWith(LINKS_EXT)) {
                    linksPath = selectedFilePath;
                } else {
                	JOptionPane.showMessageDialog(this, "invalide file format", "Error",
				             JOptionPane.ERROR_MESSAGE);  
                	return;
                }
            	ParserGroups parserGroups = new ParserGroups();
            	// A file that cannot be read as XML adds no sets and is reported.
            	if (!parserGroups.parse(linksPath, transcription)) {
                	JOptionPane.showMessageDialog(this, "invalide file format", "Error",
				             JOptionPane.ERROR_MESSAGE);
                	return;
            	}
            	if(parserGroups.getListRefLinks() != null) {
            		List<RefLinks> listRefLinks = parserGroups.getListRefLinks();
            		List<RefLinks> listRefLinksFromTranscription = transcription.getListRefLinks();
            		// Clashing ids are renamed before the append, so they are checked against the
            		// sets already in the transcription and the ids this rename has given.
            		checkIdLinks(listRefLinks, listRefLinksFromTranscription);
            		// Sets whose rename the user declined keep their clashing ids and are still
            		// appended, so the list can then hold two sets with the same id.
            		listRefLinksFromTranscription.addAll(listRefLinks);
            		// The list fetched from the transcription is extended and then stored back.
            		transcription.setListRefLinks(listRefLinksFromTranscription);
            	}
            	
            }
        }
	}
	
	
	/**
	 * Collects every id already in the transcription, then checks each incoming set against that
	 * list. Only ids ending in _group or _reference lead to a question; on yes, the suffix gets
	 * the lowest free number before it. Each new id is added to listIds so later incoming sets
	 * cannot take it. Incoming ids that do not clash are not added, so two incoming sets with the
	 * same id are not compared with each other.
	 */
	private void checkIdLinks(List<RefLinks> listRefLinks, List<RefLinks> listRefLinksFromTranscription) {
		List<String> listIds = new ArrayList<String>();
		for(RefLinks refLinks: listRefLinksFromTranscription) {
			listIds.add(refLinks.getId());
		}
		for(RefLinks refLinks: listRefLinks) {
			String id = refLinks.getId();
			if(listIds.contains(id)) {
				
				// An id ends in _group when stripping that suffix changes it. Example: a_group
				// clashes while a_group and a_1_group exist, so a_1_group is tried, found taken,
				// and a_2_group is used.
				if(!id.replaceAll("_group$", "").equals(id)) {
					int answer = JOptionPane.showConfirmDialog(
							ELANCommandFactory.getRootFrame(transcription),
							"This table exists "+ id.replaceAll("_group$", "")+". Do you want to replace it ?", "Alert",
							JOptionPane.YES_NO_OPTION);
					// count starts at 1 and only grows while the candidate id is taken.
					int count = 1;
					if (answer == JOptionPane.YES_OPTION) {
						String newId = id.replaceAll("_group$", "_"+count+"_group");
						while(listIds.contains(newId)) {
							count++;
							newId = id.replaceAll("_group$", "_"+count+"_group");
						}
						// Rebuilds the same string as newId after the loop ends.
						refLinks.setId(id.replaceAll("_group$", "_"+count+"_group"));
						listIds.add(refLinks.getId());
                    }
			    } else if(!id.replaceAll("_reference$", "").equals(id)) {
                	int answer = JOptionPane.showConfirmDialog(
                			ELANCommandFactory.getRootFrame(transcription),
                                    "This table exists "+ id.replaceAll("_reference$", "")+". Do you want to replace it ?", "Alert",
                                    JOptionPane.YES_NO_OPTION);
                	int count = 1;
                	if (answer == JOptionPane.YES_OPTION) {
                		String newId = id.replaceAll("_reference$", "_"+count+"_reference");
                	    while(listIds.contains(newId)) {
                	    	count++;
                	    	newId = id.replaceAll("_reference$", "_"+count+"_reference");
                	    }
                		refLinks.setId(id.replaceAll("_reference$", "_"+count+"_reference"));
                		listIds.add(refLinks.getId());
                    }
			     }
			
		    }
		}
		
	}	
	
	
	
	/**
	 * initialisation du composant
	 */
	private void initComponent(){
		// Labels go in column 1 and combo boxes and the button in column 2, rows 2 to 7; blank
		// labels in rows 3, 5 and 7 add spacing. The struts are added without constraints, so
		// GridBagLayout gives them its default cell settings.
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
		for(String lr: listReferences) {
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
	/**
	 * Only clicks on openButton are handled. For each selection that is not empty, the
	 * transcription's sets are searched for the name plus its suffix; a match becomes the current
	 * set, the frame is hidden and the viewer redraws the matching table.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if(e.getSource() == openButton){
			if(!listGroupsCombo.getSelectedItem().equals("")) {
				List<RefLinks> listRefLinks = transcription.getListRefLinks();
			    for(RefLinks rls: listRefLinks) {
			    	// Selecting a matches the set whose id is a_group.
			    	if(rls.getId().equals(listGroupsCombo.getSelectedItem()+ "_group")) {
			    		transcription.setCurrentRefLinks(rls);
			    		this.setVisible(false);
			    		viewer.updateGroupTable((String)listGroupsCombo.getSelectedItem(), "group");
                       }
                }
			 }

			// Runs after the group step, so when both names match, the reference set ends up as
			// the current one.
			if(!listLinksCombo.getSelectedItem().equals("")) {
				
					List<RefLinks> listRefLinks = transcription.getListRefLinks();
					for(RefLinks rls: listRefLinks) {
						if(rls.getId().equals(listLinksCombo.getSelectedItem()+ "_reference")) {
							transcription.setCurrentRefLinks(rls);
				    		this.setVisible(false);
							viewer.updateReferenceTable((String)listLinksCombo.getSelectedItem(), "reference");
						}
					}
				
		    }
			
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
