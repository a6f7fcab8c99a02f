/*
 * Shows the transcription's link data as two tables side by side. On the left are the entries of a
 * group table, each a list of annotation ids with a type and a name. On the right are the entries
 * of a links table, whose sources and targets are annotation ids or ids of group entries. Menu
 * items and the Source and Target buttons go to actionPerformed, which edits the table models or
 * opens dialogs, while the public update methods rebuild a model from the transcription, reinstall
 * the column editors and store the table names, vocabularies and display mode as per-transcription
 * preferences that initTable reads back when the viewer is built. Double clicks put an entry's
 * annotations into the time line viewer's selection, and the export methods write the tables to
 * semicolon-separated files.
 */
package mpi.eudico.client.annotator.viewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import mpi.eudico.client.annotator.Constants;
import mpi.eudico.client.annotator.ElanLocale;
import mpi.eudico.client.annotator.Links.CreateRefLinksDialog;
import mpi.eudico.client.annotator.Links.DisplaySettingsDialog;
import mpi.eudico.client.annotator.Links.GroupTableModel;
import mpi.eudico.client.annotator.Links.ImportRefLinksDialog;
import mpi.eudico.client.annotator.Links.OpenRefLinksDialogNew;
import mpi.eudico.client.annotator.Links.ReferencesTableModel;
import mpi.eudico.client.annotator.Links.ToolTips;
import mpi.eudico.client.annotator.Links.UsedControlledVocabularyDialog;
import mpi.eudico.client.annotator.commands.ELANCommandFactory;
import mpi.eudico.client.annotator.util.ElanFileFilter;
import mpi.eudico.client.annotator.util.Tag2D;
import mpi.eudico.client.annotator.util.Tier2D;
import mpi.eudico.client.mediacontrol.ControllerEvent;
import mpi.eudico.server.corpora.clom.Annotation;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;
import mpi.eudico.server.corpora.clom.Tier;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;
import mpi.eudico.server.corpora.event.ACMEditEvent;
import mpi.eudico.server.corpora.event.ACMEditListener;
import mpi.eudico.util.CVEntry;

/**
 * Several listener interfaces are implemented, but among their methods only actionPerformed and
 * keyPressed do any work; the others have empty bodies, and the tables use their own adapters,
 * created in initTable, for clicks and keys.
 */
public class LinksViewer extends AbstractViewer
        implements SingleTierViewer, ACMEditListener, ActionListener,ItemListener,MouseListener,KeyListener {
    /**
     * The transcription that every table model, annotation lookup, export and stored preference
     * here works with; the constructor reads its id map at once, so it must not be null.
     */
    private TranscriptionImpl transcription;
    /**
     * The update methods assign groupModel a new GroupTableModel and then point groupTable at it
     * with setModel, so after each update this field and groupTable.getModel() are the same
     * object.
     */
    private JTable groupTable;
    private GroupTableModel groupModel;
    private ReferencesTableModel referencesModel;
    private JTable referencesTable;
    /**
     * The titled borders of these two panels show the current table names; initTable and the
     * update methods install a new border each time rather than editing the title of the old one.
     */
    private JPanel leftPanel;
    private JPanel rightPanel;
    private JSplitPane viewerContainer;
    private Font selectedFont = new Font("Times New Roman", Font.PLAIN, 12);
    private Integer selectedSize = 12;
    private JMenuBar menuBar;
    /**
     * Public so other objects can reach them. placeTable lays them out beside the group table, but
     * they only react while this viewer is attached as their listener, which depends on whether a
     * links table is open.
     */
    public JButton target;
    public JButton source;
    private String currentGroupTable = "";
    private String currentReferencesTable = "";
    private String controlledVocabulary;
    /**
     * Kept as fields because actionPerformed recognises the context menu items by comparing the
     * event source with these objects.
     */
    private JMenuItem menuItemRemoveCurrentGroup;
    private JMenuItem menuItemRemoveSelectedAnnotations;
    private JMenuItem menuItemDeleteTableGroup;
    private JMenuItem menuItemRemoveCurrentLink;
    private JMenuItem menuItemRemoveSelectedSources;
    private JMenuItem menuItemRemoveSelectedTargets;
    private JMenuItem menuItemCreateNewGroup;
    private JMenuItem menuItemExportGroup;
    private JMenuItem menuItemExportLinks;
    private JMenuItem menuItemDeleteTableLinks;
    
    /**
     * Keys under which table names, vocabulary ids and the display mode are stored per
     * transcription through setPreference; initTable reads all five at start and the update and
     * delete methods write them back.
     */
    public final static String GROUP_TABLE = "Group.Table";
    public final static String GROUP_CV = "Group.CV";
    public final static String REFERENCE_TABLE = "Reference.Table";
    public final static String REFERENCE_CV = "Reference.CV";
    public final static String REFERENCE_DISPLAY = "Reference.Display";
    /**
     * Appended by exportTable when the chosen file name does not already end with it, the test
     * being made on the lower-cased path.
     */
    private static String CSV_EXT = ".csv";
    /**
     * Action commands set on the menu bar items in initComponents; actionPerformed tells those
     * items apart by these strings.
     */
    private static String CREATE_TABLE = "0";
    private static String OPEN_TABLE = "1";
    private static String USE_CONTROLLED_VOCABULARY = "2";
    private static String DISPLAY_SETTINGS = "3";
    private static String IMPORT_TABLE = "4";
    private static String EXPORT_TABLE = "5";
    public static int INTERLINEARIZE_MAP = 0;
    public static int ANNOTATION_MAP = 1;
    /**
     * Panel titles kept between updates. The update methods overwrite them only when the new table
     * name is not blank, so a blank name leaves the previous title on screen; the delete methods
     * reset them to empty.
     */
    private String titleLeftPanel = "";
    private String titleRightPanel = "";
    /**
     * With redo true the add methods apply to the entry under the table selection and record its
     * index in redoGroup or redoReference; with redo false they reuse the recorded index. Both
     * indexes hold -1 until the first add records one.
     */
    private boolean redo = true;
    private boolean undo = true;
    private int redoGroup = -1;
    private int redoReference = -1;
    /**
     * Annotation id to annotation, taken from the transcription here and read again at the start
     * of each export method.
     */
    private Map<String, Annotation> idToAnnotation = new HashMap<>();

    /**
     * The id map is taken before the interface is built; initComponents then calls initTable,
     * which reads this transcription's stored preferences, so the viewer opens on the tables whose
     * names were last stored for it.
     */
    public LinksViewer(TranscriptionImpl transcription) {
        super();
        this.transcription = transcription;
        idToAnnotation = transcription.getIdToAnnotation();
        initComponents();
    }

    /**
     * Builds the menu bar and the split pane and only then calls initTable and placeTable.
     * initTable sets the borders of leftPanel and rightPanel and creates the tables and buttons
     * that placeTable lays out, so both panels must exist first and placeTable must come last.
     */
    private void initComponents() {
        menuBar = new JMenuBar();
        // Table menu with New, Open and Import; each item carries one of the constant command
        // strings and reports to actionPerformed.
        JMenu tableMenu = new JMenu(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Table"));
        JMenuItem createGroupTableItem = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Table.MenuItem.New"));
        createGroupTableItem.setActionCommand(CREATE_TABLE);
        createGroupTableItem.addActionListener(this);
        JMenuItem openGroupTableItem = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Table.MenuItem.Open"));
        openGroupTableItem.setActionCommand(OPEN_TABLE);
        openGroupTableItem.addActionListener(this);
        JMenuItem importTableItem = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Table.MenuItem.Import"));
        importTableItem.setActionCommand(IMPORT_TABLE);
        importTableItem.addActionListener(this);
        JMenuItem exportTableItem = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Table.MenuItem.Export"));
        exportTableItem.setActionCommand(EXPORT_TABLE);
        exportTableItem.addActionListener(this);
        tableMenu.add(createGroupTableItem);
        tableMenu.add(openGroupTableItem);
        tableMenu.add(importTableItem);
        menuBar.add(tableMenu);
        // Parameters menu; its vocabulary and display settings items each open a dialog from
        // actionPerformed.
        JMenu parametersMenu = new JMenu(ElanLocale.getString(
                    "LinksViewer.JMenuBar.Parameters"));
        JMenuItem controlledVocabularyMenu = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.ControlledVocabulary"));
        controlledVocabularyMenu.setActionCommand(USE_CONTROLLED_VOCABULARY);
        controlledVocabularyMenu.addActionListener(this);
        parametersMenu.add(controlledVocabularyMenu);
        JMenuItem displaySettingsMenu = new JMenuItem(ElanLocale.getString(
                    "LinksViewer.JMenuBar.DisplaySettings"));
        displaySettingsMenu.setActionCommand(DISPLAY_SETTINGS);
        displaySettingsMenu.addActionListener(this);
        parametersMenu.add(displaySettingsMenu);

        menuBar.add(parametersMenu);

        // The viewer lays out one column with a GridBagLayout: the menu bar in row 0 and the split
        // pane in row 1, and the weighty values of 0.1 and 0.7 give most of any extra height to
        // the split pane.
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 0.1;
        gbc.weightx = 1;

        gbc.gridx = 0;
        gbc.gridy = 0;
        add(menuBar, gbc);

        leftPanel = new JPanel();
        leftPanel.setBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.LEFT, TitledBorder.TOP));
        rightPanel = new JPanel();
        rightPanel.setBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.RIGHT, TitledBorder.TOP));

        // Horizontal split with the group side on the left; the preferred width of 800 and the
        // minimum of 400 set next on leftPanel decide where the divider starts and how far it can
        // be pushed toward the left.
        viewerContainer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
                                    leftPanel, rightPanel);        
 
        leftPanel.setPreferredSize(new Dimension(800, leftPanel.getSize().height));
        leftPanel.setMinimumSize(new Dimension(400, leftPanel.getSize().height));

        viewerContainer.setOneTouchExpandable(true);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weighty = 0.7;
        add(viewerContainer, gbc);

        initTable();
        placeTable();

    }

    /**
     * Creates a button with the given action command but neither adds it to the panel nor attaches
     * a listener; callers do both. The panel is read only for its background colour.
     */
    private JButton makeButton(JPanel panel, String text, String action) {
        JButton button = new JButton(text);
        button.setActionCommand(action);

        // The background is copied from the panel only when the os.name system property,
        // upper-cased, contains MAC; elsewhere the button keeps its default look.
        if (System.getProperty("os.name").toUpperCase().contains("MAC")) {
            button.setBackground(panel.getBackground());
        }

        return button;
    }

    /**
     * Reads the five stored preferences, builds both table models from them and configures each
     * JTable: an automatic row sorter, a double click handler that selects the entry's annotations
     * on the time line, an Escape handler that clears that selection, column widths, tooltip
     * renderers and an editor for the type column that comes from the vocabulary. It ends by
     * creating the Source and Target buttons and the two context menus.
     */
    protected void initTable() {
        // Bold font shared by the text field editors created below for the type and name columns.
        Font police = new Font("Arial", Font.BOLD, 14);
        String groupName = (String) getPreference(GROUP_TABLE, transcription);
        String groupCV = (String) getPreference(GROUP_CV, transcription);
        String referenceName = (String) getPreference(REFERENCE_TABLE, transcription);
        String referenceCV = (String) getPreference(REFERENCE_CV, transcription);
        String modeDisplay = (String) getPreference(REFERENCE_DISPLAY, transcription);
        
        groupModel = new GroupTableModel(transcription, groupName,"group");
        // When a name was stored and the model reports a non-blank group name, the title shows the
        // stored name; otherwise the model's own name is used if it is not blank, and the title
        // stays empty when neither applies.
        if (groupName!= null && !groupModel.getGroupName().trim().isEmpty()) {
                titleLeftPanel = "Group : "+groupName;
            } else {
                if(groupModel.getGroupName() != null  && !groupModel.getGroupName().trim().isEmpty()){
                    titleLeftPanel = "Group  : "+groupModel.getGroupName();
                }
            }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        // The stored vocabulary is attached before the table and its editors are built, so
        // getCvEntries below already returns its entries.
        groupModel.addCV(transcription,groupCV);
            
        groupTable = new JTable(groupModel);
        // With automatic sorting the view order can differ from the model order, so the handlers
        // here read the Id in column 0 through getValueAt instead of using the view row as a list
        // index.
        groupTable.setAutoCreateRowSorter(true);
        groupTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double click has already selected the row, so
                // selectedAnnotationsGroup finds it through getSelectedRow.
                if (e.getClickCount() == 2) {
                        selectedAnnotationsGroup();
                   }   
            }   
        });
        
        groupTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                
                // Escape empties the time line viewer's list of selected tags in place and
                // repaints that viewer; any other key leaves the list as it is.
                List<Tag2D> selectedAnnotations = getViewerManager().getTimeLineViewer().getSelectedAnnotations();
                if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
                  selectedAnnotations.clear();
                  getViewerManager().getTimeLineViewer().repaint();
               }
            }
        });
            
        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);
        JTextField textValueGroup = new JTextField();
        textValueGroup.setFont(police);
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        JTextField textValueReference = new JTextField();
        textValueReference.setFont(police);

        // Column 0 shows the entry Id and is kept narrow, resizable between 30 and 80 pixels.
        TableColumn colG0 = groupTable.getColumnModel().getColumn(0);
        colG0.setPreferredWidth(30);
        colG0.setWidth(30);
        colG0.setMaxWidth(80);
        colG0.setMinWidth(30);
        colG0.setResizable(true);
        colG0.setCellRenderer(new ToolTips("source"));
        
        TableColumn colG1 = groupTable.getColumnModel().getColumn(1);
        colG1.setCellRenderer(new ToolTips("source"));
            List<String> comboTypeListGroup = new ArrayList<String>();

            // Only non-empty vocabulary values become combo items. The first element is checked
            // for null before the loop; when it is null no value is taken and the type column
            // falls back to the text field editor.
            CVEntry[] cventries = groupModel.getCvEntries();

            if (cventries[0] != null) {
                for (int i = 0; i < cventries.length; i++) {
                    if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals("")){
                        comboTypeListGroup.add(cventries[i].getValue());
                    
                    }
                }
            }

            String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
            comboTypeListGroup.toArray(comboTypeTabGroup);
            JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);
            TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

            // The combo box editor is used only when at least one value was collected and the
            // first is non-empty; in every other case column 2 is edited as free text.
            if (comboTypeTabGroup.length>0){
                if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                    colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));   
                } else {
                    colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                }
            } else {
                colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
            }
            colG2.setCellRenderer(new ToolTips("type_Group"));

            TableColumn colG3 = groupTable.getColumnModel().getColumn(3);
            colG3.setCellEditor(new DefaultCellEditor(textValueGroup));
            colG3.setCellRenderer(new ToolTips("name_Group"));
            
            // Notifies the table's listeners so it redraws with the vocabulary attached above.
            groupModel.fireTableDataChanged();
        
        // The links model gets the same treatment as the group model: name, vocabulary and display
        // mode from the preferences, then a table with a sorter and the same double click and
        // Escape handlers.
        referencesModel = new ReferencesTableModel(transcription, referenceName,"reference");
        
        referencesModel.addCV(transcription,referenceCV);
            
        // The display mode is passed on as stored; the Display settings branch of actionPerformed
        // treats a null mode as 1.
        referencesModel.setModeDisplay(modeDisplay);
        referencesTable = new JTable(referencesModel);
        
        // Title choice for the links panel: the stored name if it is not blank, otherwise the
        // model's reference name if that is not blank, otherwise empty.
        if (referenceName != null && !referenceName.trim().isEmpty()) {
            titleRightPanel = "Links : "+referenceName;
        } else {
            if (referencesModel.getReferenceName() != null  && !referencesModel.getReferenceName().trim().isEmpty()){
                   titleRightPanel = "Links : "+referencesModel.getReferenceName();
                }
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        referencesTable.setAutoCreateRowSorter(true);
        referencesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                        selectedAnnotationsLinks();
                   }   
            }   
        });
        
        referencesTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                
                List<Tag2D> selectedAnnotations = getViewerManager().getTimeLineViewer().getSelectedAnnotations();
                if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
                  selectedAnnotations.clear();
                  getViewerManager().getTimeLineViewer().repaint();
               }
            }      
        });
            
            // Columns of the links table, matching the export header: 0 Id, 1 sources, 2 targets,
            // 3 type with the vocabulary editor and 4 name as free text.
            TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
            colR0.setPreferredWidth(30);
            colR0.setWidth(30);
            colR0.setMaxWidth(80);
            colR0.setMinWidth(30);
            colR0.setResizable(true);
            colR0.setCellRenderer(new ToolTips("source"));

            TableColumn colR1 = referencesTable.getColumnModel().getColumn(1);
            colR1.setCellRenderer(new ToolTips("source"));

            TableColumn colR2 = referencesTable.getColumnModel().getColumn(2);
            colR2.setCellRenderer(new ToolTips("target"));

            TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);
            
            List<String> comboTypeListReference = new ArrayList<String>();

            CVEntry[] cventriesReference = referencesModel.getCvEntries();

            if (cventriesReference[0] != null) {
                for (int i = 0; i < cventriesReference.length; i++) {
                    if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                        comboTypeListReference.add(cventriesReference[i].getValue());
                    }
                }
            }

            String[] comboTypeTabReference = new String[comboTypeListReference.size()];
            comboTypeListReference.toArray(comboTypeTabReference);
            JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
            
            if (comboTypeTabReference.length>0) {
                if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("")) {
                    colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));   
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
            colR3.setCellRenderer(new ToolTips("type_Links"));

            TableColumn colR4 = referencesTable.getColumnModel().getColumn(4);
            colR4.setCellEditor(new DefaultCellEditor(textValueReference));
            colR4.setCellRenderer(new ToolTips("name_Links"));
            referencesModel.fireTableDataChanged();

        // The buttons get this viewer as their listener here only when a links table name was
        // stored; otherwise the Open branch of actionPerformed attaches it later.
        source = makeButton(leftPanel, "Source >", "Source");
        if (referenceName != null){
            source.addActionListener(this);
           
        }
        
        target = makeButton(leftPanel, "Target >", "Target");
        if (referenceName != null){
            target.addActionListener(this);
           
        }
        // Right-click menu of the group table; every item reports to actionPerformed, which
        // recognises it by the item object rather than by an action command.
        JPopupMenu contextMenu = new JPopupMenu();

        menuItemRemoveCurrentGroup = new JMenuItem("Remove Current Group");
        menuItemRemoveSelectedAnnotations = new JMenuItem("Remove Selected Annotations");
        menuItemCreateNewGroup = new JMenuItem("Merge Groups");
        menuItemExportGroup = new JMenuItem("Export Group");
        menuItemDeleteTableGroup = new JMenuItem("Delete Table");

        menuItemRemoveCurrentGroup.addActionListener(this);
        menuItemRemoveSelectedAnnotations.addActionListener(this);
        menuItemCreateNewGroup.addActionListener(this);
        menuItemExportGroup.addActionListener(this);
        menuItemDeleteTableGroup.addActionListener(this);

        contextMenu.add(menuItemRemoveCurrentGroup);
        contextMenu.add(menuItemRemoveSelectedAnnotations);
        contextMenu.add(menuItemCreateNewGroup);
        contextMenu.add(menuItemExportGroup);
        contextMenu.add(menuItemDeleteTableGroup);
        groupTable.setComponentPopupMenu(contextMenu);
        
        // Right-click menu of the links table, dispatched the same way as the group table's menu.
        JPopupMenu contextMenuLinks = new JPopupMenu();

        menuItemRemoveCurrentLink = new JMenuItem("Remove Current Link");
        menuItemRemoveSelectedSources = new JMenuItem("Remove Sources");
        menuItemRemoveSelectedTargets = new JMenuItem("Remove Targets");
        menuItemExportLinks = new JMenuItem("Export Links");
        menuItemDeleteTableLinks = new JMenuItem("Delete Table");

        menuItemRemoveCurrentLink.addActionListener(this);
        menuItemRemoveSelectedSources.addActionListener(this);
        menuItemRemoveSelectedTargets.addActionListener(this);
        menuItemExportLinks.addActionListener(this);
        menuItemDeleteTableLinks.addActionListener(this);

        contextMenuLinks.add(menuItemRemoveCurrentLink);
        contextMenuLinks.add(menuItemRemoveSelectedSources);
        contextMenuLinks.add(menuItemRemoveSelectedTargets);
        contextMenuLinks.add(menuItemExportLinks);
        contextMenuLinks.add(menuItemDeleteTableLinks);
        referencesTable.setComponentPopupMenu(contextMenuLinks);
    }
    
    /**
     * Puts the selected group on the time line: for each source annotation of the entry whose Id
     * is in the selected row, it finds the matching tag on the annotation's visible tier,
     * recomputes the tag's x position, width and truncated label at the current zoom, and adds it
     * to the viewer's selected tags. The time selection then spans from the earliest tag begin to
     * the latest tag end.
     */
    private void selectedAnnotationsGroup() {
        int row = groupTable.getSelectedRow();
        int column = 0;
        if (row >= 0) {
                    // Ids count from 1, so the entry's index in the model's list is one less than
                    // the value read here.
                    column = (Integer) groupTable.getValueAt(row, 0);
        }
        RefLink0 refLink = groupModel.getRefLinks().getListRefLink().get(column - 1);
       
        Font font = Constants.DEFAULTFONT;
        FontMetrics metrics = getViewerManager().getTimeLineViewer().getFontMetrics(font);
        // Start values that any real tag replaces; when no annotation is found, begin stays above
        // end and the selection is reset to 0 and 0 below.
        long bt = Long.MAX_VALUE;
        long et = Long.MIN_VALUE;
        List<Tag2D> selectedAnnotations = getViewerManager().getTimeLineViewer().getSelectedAnnotations();
        List<Tier2D> listTier2D = getViewerManager().getTimeLineViewer().getVisibleTiers();
        if (listTier2D == null) {
            listTier2D = new ArrayList<Tier2D>();
        }

        // The viewer's own list is cleared and refilled in place, then handed back through
        // setSelectedAnnotations at the end.
        selectedAnnotations.clear();
        getViewerManager().getTimeLineViewer().setCurrentAction("group");
        int xPos;
        int tagWidth;
        Tag2D tag2d;
        Annotation annotation;

        for (AnnotationLink annotationLink : refLink.getPosSource()) {
            String idAnnotation = annotationLink.getIdAnnotation();
            // Ids that the transcription does not resolve to an annotation are skipped.
            annotation = transcription.getAnnotation(idAnnotation);
            
            if (annotation != null) {
                int tierIndex = getViewerManager().getTimeLineViewer().getTierIndexForAnnotation(annotation);
                // Tags are matched by identity with the annotation object, and the scan stops at
                // the first match on that tier.
                Iterator<Tag2D> it = getViewerManager().getTimeLineViewer().getVisibleTiers().get(tierIndex).getTags();
                tag2d = null;
                while (it.hasNext()) {
                    Tag2D t2d = it.next();
                    if (annotation == t2d.getAnnotation()) {
                        tag2d = t2d;                               
                        break;
                    }
                }
                // Example: at 10 ms per pixel an annotation from 1500 to 2750 ms gets x 150 and
                // width 275 - 150 = 125 pixels, and its value is cut to fit 125 pixels less the
                // 4-pixel margin applied in truncateString.
                xPos = timeToPixels(annotation.getBeginTimeBoundary());
                tag2d.setX(xPos);
                tagWidth = timeToPixels(
                            annotation.getEndTimeBoundary()) - xPos;
                tag2d.setWidth(tagWidth);
                tag2d.setTruncatedValue(truncateString(annotation.getValue(), tagWidth,metrics));
                // The tag with the earliest begin also becomes the active annotation; for tags
                // from 1000 to 2000 and 1500 to 3000 ms the first is active and the selection runs
                // from 1000 to 3000.
                if (tag2d.getBeginTime() < bt) {
                      bt = tag2d.getBeginTime();                                      
                      getViewerManager().getTimeLineViewer().setActiveAnnotation(tag2d.getAnnotation());
                }
    
                if (tag2d.getEndTime() > et) {
                      et = tag2d.getEndTime();                                  
                }

                selectedAnnotations.add(tag2d);

            }
        }
      
        // Equal begin and end also fail this test, so a selection of zero length is reset to 0 and
        // 0.
        if (bt < et) {
            getViewerManager().getTimeLineViewer().setSelection(bt, et);                    
        } else {
            getViewerManager().getTimeLineViewer().setSelection(0L, 0L);
        }
        
        getViewerManager().getTimeLineViewer().setSelectedAnnotations(selectedAnnotations);
        getViewerManager().getTimeLineViewer().repaint();
    }
    
    /**
     * Does the same for the selected links entry, gathering source tags first and then target tags
     * into one list. Each non-empty id is resolved in one of two ways by comparing it with the
     * string grl: ids that sort before it are looked up as annotations, and any other id is looked
     * up among the entries of every table in the transcription and replaced by that entry's source
     * annotations.
     */
    private void selectedAnnotationsLinks() {
        int row = referencesTable.getSelectedRow();
        int column = 0;
        if (row >= 0) {
                    column = (Integer) referencesTable.getValueAt(row, 0);
        }
        RefLink0 refLink = referencesModel.getRefLinks().getListRefLink().get(column - 1);
       
        Font font = Constants.DEFAULTFONT;
        FontMetrics metrics = getViewerManager().getTimeLineViewer().getFontMetrics(font);
        long bt = Long.MAX_VALUE;
        long et = Long.MIN_VALUE;
        List<Tag2D> selectedAnnotations = getViewerManager().getTimeLineViewer().getSelectedAnnotations();
        List<Tier2D> listTier2D = getViewerManager().getTimeLineViewer().getVisibleTiers();
        if (listTier2D == null) {
            listTier2D = new ArrayList<Tier2D>();
        }

        selectedAnnotations.clear();
        getViewerManager().getTimeLineViewer().setCurrentAction("links");
        int xPos;
        int tagWidth;
        Tag2D tag2d;
        Annotation annotation;

        for (AnnotationLink annotationLink : refLink.getPosSource()) {
            String idAnnotation = annotationLink.getIdAnnotation();
            if (!idAnnotation.equals("")) {
                // String order decides: a12 sorts before grl and is treated as an annotation id,
                // while x1 sorts after it and is searched for among the table entries.
                if(idAnnotation.compareTo("grl")<0){
                    annotation = transcription.getAnnotation(idAnnotation);
                    if (annotation != null) {
                        int tierIndex = getViewerManager().getTimeLineViewer().getTierIndexForAnnotation(annotation);
                        Iterator<Tag2D> it = getViewerManager().getTimeLineViewer().getVisibleTiers().get(tierIndex).getTags();
                        tag2d = null;
                        while (it.hasNext()) {
                            Tag2D t2d = it.next();
                            if (annotation == t2d.getAnnotation()) {
                                tag2d = t2d;                               
                                break;
                            }
                        }
                        xPos = timeToPixels(annotation.getBeginTimeBoundary());
                        tag2d.setX(xPos);
                        tagWidth = timeToPixels(
                                    annotation.getEndTimeBoundary()) - xPos;
                        tag2d.setWidth(tagWidth);
                        tag2d.setTruncatedValue(truncateString(annotation.getValue(), tagWidth,metrics));
                        if (tag2d.getBeginTime() < bt) {
                              bt = tag2d.getBeginTime();                                      
                              getViewerManager().getTimeLineViewer().setActiveAnnotation(tag2d.getAnnotation());
                        }

                        if (tag2d.getEndTime() > et) {
                              et = tag2d.getEndTime();                                  
                        }
                        selectedAnnotations.add(tag2d);
                    }
            
                } else {
                    RefLinks refLinks = null;
                    RefLink0 elementRefLink = null;
                    // Every table and every entry is scanned without stopping, so when two entries
                    // share the id the last one found is used.
                    for (RefLinks rls : transcription.getListRefLinks()) {
                        refLinks = rls;
                        for (RefLink0 rl : refLinks.getListRefLink()) {
                            if (rl.getId().equals(idAnnotation)) {  
                              elementRefLink = rl;
                            }
                        }
                    }
                    for (AnnotationLink annotationLink2 : elementRefLink.getPosSource()) {
                        String idAnnot = annotationLink2.getIdAnnotation();
                        annotation = transcription.getAnnotation(idAnnot);

                        if (annotation != null) {
                            int tierIndex = getViewerManager().getTimeLineViewer().getTierIndexForAnnotation(annotation);
                            Iterator<Tag2D> it = getViewerManager().getTimeLineViewer().getVisibleTiers().get(tierIndex).getTags();
                            tag2d = null;
                            while (it.hasNext()) {
                                Tag2D t2d = it.next();
                                if (annotation == t2d.getAnnotation()) {
                                    tag2d = t2d;                               
                                    break;
                                }
                            }
                            xPos = timeToPixels(annotation.getBeginTimeBoundary());
                            tag2d.setX(xPos);
                            tagWidth = timeToPixels(
                                        annotation.getEndTimeBoundary()) - xPos;
                            tag2d.setWidth(tagWidth);
                            tag2d.setTruncatedValue(truncateString(annotation.getValue(), tagWidth,metrics));
                            if (tag2d.getBeginTime() < bt) {
                                  bt = tag2d.getBeginTime();                                      
                                  getViewerManager().getTimeLineViewer().setActiveAnnotation(tag2d.getAnnotation());
                            }

                            if (tag2d.getEndTime() > et) {
                                  et = tag2d.getEndTime();                                  
                            }

                            selectedAnnotations.add(tag2d);

                        }

                    }
                }
            }
        }
        // At this point the list holds only source tags, so its size is the index at which target
        // tags will start in the same list.
        getViewerManager().getTimeLineViewer().setBeginTargets(selectedAnnotations.size());
        if (refLink.getPosTarget().size()>0) {
        
            // Targets are resolved exactly as sources are, and their tags extend the same begin
            // and end range, so the time selection covers both sides of the link.
            for (AnnotationLink annotationLink : refLink.getPosTarget()) {
                String idAnnotation = annotationLink.getIdAnnotation();
                if (!idAnnotation.equals("")) {
                    if(idAnnotation.compareTo("grl")<0){
                        annotation = transcription.getAnnotation(idAnnotation);
                        if (annotation != null) {
                            int tierIndex = getViewerManager().getTimeLineViewer().getTierIndexForAnnotation(annotation);
                            Iterator<Tag2D> it = getViewerManager().getTimeLineViewer().getVisibleTiers().get(tierIndex).getTags();
                            tag2d = null;
                            while (it.hasNext()) {
                                Tag2D t2d = it.next();
                                if (annotation == t2d.getAnnotation()) {
                                    tag2d = t2d;                               
                                    break;
                                }
                            }
                            xPos = timeToPixels(annotation.getBeginTimeBoundary());
                            tag2d.setX(xPos);
                            tagWidth = timeToPixels(
                                        annotation.getEndTimeBoundary()) - xPos;
                            tag2d.setWidth(tagWidth);
                            tag2d.setTruncatedValue(truncateString(annotation.getValue(), tagWidth,metrics));
                            if (tag2d.getBeginTime() < bt) {
                                  bt = tag2d.getBeginTime();                                      
                                  getViewerManager().getTimeLineViewer().setActiveAnnotation(tag2d.getAnnotation());
                            }

                            if (tag2d.getEndTime() > et) {
                                  et = tag2d.getEndTime();                                  
                            }
                            selectedAnnotations.add(tag2d);
                        }
                    
                    } else {
                        RefLinks refLinks = null;
                        RefLink0 elementRefLink = null;
                        for (RefLinks rls : transcription.getListRefLinks()) {
                            refLinks = rls;
                            for (RefLink0 rl : refLinks.getListRefLink()) {
                                if (rl.getId().equals(idAnnotation)) {  
                                  elementRefLink = rl;
                                }
                            }
                        }
                        for (AnnotationLink annotationLink2 : elementRefLink.getPosSource()) {
                            String idAnnot = annotationLink2.getIdAnnotation();
                            annotation = transcription.getAnnotation(idAnnot);

                            if (annotation != null) {
                                int tierIndex = getViewerManager().getTimeLineViewer().getTierIndexForAnnotation(annotation);
                                Iterator<Tag2D> it = getViewerManager().getTimeLineViewer().getVisibleTiers().get(tierIndex).getTags();
                                tag2d = null;
                                while (it.hasNext()) {
                                    Tag2D t2d = it.next();
                                    if (annotation == t2d.getAnnotation()) {
                                        tag2d = t2d;                               
                                        break;
                                    }
                                }
                                xPos = timeToPixels(annotation.getBeginTimeBoundary());
                                tag2d.setX(xPos);
                                tagWidth = timeToPixels(
                                            annotation.getEndTimeBoundary()) - xPos;
                                tag2d.setWidth(tagWidth);
                                tag2d.setTruncatedValue(truncateString(annotation.getValue(), tagWidth,metrics));
                                if (tag2d.getBeginTime() < bt) {
                                      bt = tag2d.getBeginTime();                                      
                                      getViewerManager().getTimeLineViewer().setActiveAnnotation(tag2d.getAnnotation());
                                }

                                if (tag2d.getEndTime() > et) {
                                      et = tag2d.getEndTime();                                  
                                }

                                selectedAnnotations.add(tag2d);

                            }

                        }
                    }
                }        
            }
        }
        if (bt < et) {
            getViewerManager().getTimeLineViewer().setSelection(bt, et);                    
        } else {
            getViewerManager().getTimeLineViewer().setSelection(0L, 0L);
        }
        
        getViewerManager().getTimeLineViewer().setSelectedAnnotations(selectedAnnotations);
        getViewerManager().getTimeLineViewer().repaint();
    }

    /**
     * The aim is adapt a string within a width.
     * Looks for the position in the string where the true
     * rendered width <code>&lt;=</code> <code>width</code>
     *
     * @param string the string
     * @param width the width
     * @param fMetrics the font metrics
     *
     * @return a truncated string
     */
    private String truncateString(String string, int width,
        FontMetrics fMetrics) {
        // Line breaks become spaces so the label is measured and drawn as a single line.
        String line = string.replace('\n', ' ');

        // Without font metrics the string is returned whole, with only its line breaks replaced.
        if (fMetrics != null) {
            int stringWidth = fMetrics.stringWidth(line);
            width -= 4; //margin
            if (stringWidth > width) {
                int lwb = 0;
                int upb = line.length();
                String s = line;

                // The search starts from an estimate: the share of the width that fits, times the
                // length, widened by 20 percent each way. Example: a width of 100 after the
                // margin, a measured width of 200 and 40 characters give a fraction of 0.5, lwb =
                // 0.8 x 0.5 x 40 - 1 = 15 and upb = 1.2 x 0.5 x 40 + 1 = 25.
                double fraction = ((double) width) / stringWidth;
                lwb = Math.max(lwb, (int) (0.8 * fraction * line.length() - 1));
                upb = Math.min((int) (1.2 * fraction * line.length() + 1),
                        upb);

                // binary search for the longest prefix that fits
                while (lwb < upb) {
                    // mid rounds up, so with upb one above lwb it tests upb and the loop still
                    // ends; continuing the example, the first mid is (25 + 15 + 1) / 2 = 20.
                    int mid = (upb + lwb + 1) / 2;
                    s = line.substring(0, mid);
                    stringWidth = fMetrics.stringWidth(s);

                    // A prefix that is too wide moves upb below it; one that fits raises lwb to
                    // it, and a prefix exactly as wide as the limit ends the search at once.
                    if (stringWidth > width) {
                        upb = mid - 1;
                    } else {
                        lwb = mid;
                        if (stringWidth == width) {
                          break;
                        }
                    }
                }
                // lwb is the longest prefix length the search accepted, so the label is cut there
                // without any ellipsis.
                line = line.substring(0, lwb);
            }
        } 
        
        return line;
    
    }

    /**
     * Converts time val to pixel value.
     *
     * @param theTime the time in milliseconds
     *
     * @return the pixel value
     */
    private int timeToPixels(long theTime) {
        // Divides by the time line viewer's milliseconds per pixel and truncates toward zero, so
        // positions here use that viewer's scale; 1234 ms at 10 ms per pixel gives 123.
        return (int) ((theTime) /
        getViewerManager().getTimeLineViewer().getMsPerPixel());
    }

    /**
     * Clears both panels and lays them out again: the group table's scroll pane takes all spare
     * width on the left with a column holding the Source and Target buttons beside it, and the
     * links table's scroll pane fills the right panel. Blank labels pad the button column in a 3
     * by 3 grid, keeping an empty row between the two buttons.
     */
    private void placeTable() {
        leftPanel.removeAll();
        rightPanel.removeAll();

        JPanel sourceTarget = new JPanel();
        sourceTarget.setLayout(new GridBagLayout());

        GridBagConstraints st = new GridBagConstraints();
        st.fill = GridBagConstraints.BOTH;
  
        // source and target buttons
        st.gridx = 0;
        st.gridy = 0;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(new JLabel(" "), st);
               
        st.gridx = 1;
        st.gridy = 0;
        st.weighty = 0;
        st.weightx = 0;
        sourceTarget.add(source, st);
        
        st.gridx = 2;
        st.gridy = 0;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(new JLabel(" "), st);
        
        st.gridx = 0;
        st.gridy = 1;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(new JLabel(" "), st);
        
        st.gridx = 0;
        st.gridy = 2;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(new JLabel(" "), st);
        
        st.gridx = 1;
        st.gridy = 2;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(target, st);
        
        st.gridx = 2;
        st.gridy = 2;
        st.weightx = 0;
        st.weighty = 0;
        sourceTarget.add(new JLabel(" "), st);

        // The scroll panes get empty borders so the titled borders of the panels alone frame the
        // tables.
        JScrollPane groupScrollPane = new JScrollPane(groupTable);
        groupScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        JScrollPane referencesScrollPane = new JScrollPane(referencesTable);
        referencesScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        // placement of tables
        leftPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.9;
        gbc.weightx = 1;
        leftPanel.add(groupScrollPane, gbc);

        leftPanel.repaint();
        
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The button column gets no weight and only horizontal fill, so it keeps its preferred
        // height while the table takes the remaining space.
        leftPanel.add(sourceTarget, gbc);

        leftPanel.repaint();

        rightPanel.setLayout(new GridBagLayout());

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.9;
        gbc.weightx = 1;

        rightPanel.add(referencesScrollPane, gbc);
        rightPanel.repaint();
        // The divider between the two panels is narrowed to one pixel.
        viewerContainer.setDividerSize(1);
        viewerContainer.repaint();

    }

    /**
     * Refreshes the links table after its model changed elsewhere: it keeps the current model,
     * rebuilds the type column editor from the model's vocabulary and stores the model's
     * vocabulary id, table name and display mode as this transcription's preferences, which is
     * what initTable reads next time.
     */
    public void updateReferenceTable() {
        referencesTable.removeAll();

        String[] comboTypeTab = new String[20];
        Font police = new Font("Arial", Font.BOLD, 14);

        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
            
            // Column 0 is held to at most 30 pixels here, narrower than the 80 allowed at start.
            TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
            colR0.setPreferredWidth(30);
            colR0.setWidth(30);
            colR0.setMaxWidth(30);

            List<String> comboTypeListReference = new ArrayList<String>();

            CVEntry[] cventriesReference = referencesModel.getCvEntries();

            if (cventriesReference[0] != null) {
                for (int i = 0; i < cventriesReference.length; i++) {
                    if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                        comboTypeListReference.add(cventriesReference[i].getValue());
                    }
                }
            }

            String[] comboTypeTabReference = new String[comboTypeListReference.size()];
            comboTypeListReference.toArray(comboTypeTabReference);
            JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
            TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

            if(comboTypeTabReference.length>0) {    
                if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                    colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }

            referencesModel.fireTableDataChanged();

            referencesTable.repaint();

        // These three preferences are the ones initTable reads for the links side.
        setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,referencesModel.getReferenceName(),transcription);
        setPreference(LinksViewer.REFERENCE_DISPLAY,referencesModel.getModeDisplay(),transcription);
    }
    
    /**
     * Rebuilds the group model for the current group name so it reflects the transcription,
     * attaches the named vocabulary when it is not null and installs the model. The vocabulary
     * argument, even when null, and the group name are stored as preferences at the end.
     */
    public void updateGroupTable(String nameCV) {
        groupTable.removeAll();

        Font police = new Font("Arial", Font.BOLD, 14);

        // The name is read from the outgoing model before the field is replaced, so the rebuilt
        // model shows the same table.
        String groupNoun = groupModel.getGroupName();
        String[] comboTypeTab = new String[20];

        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);

        groupModel = new GroupTableModel(transcription, groupNoun,"group");
        
        if (!groupNoun.trim().isEmpty()) {
                titleLeftPanel = "Group : "+groupNoun;
            }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
            // Without a vocabulary name the rebuilt model gets none attached here.
            if (nameCV != null) {
                groupModel.addCV(transcription,nameCV);
            }

            // setModel makes the table recreate its columns from the new model, dropping the
            // widths, renderers and editors set earlier, and with automatic sorting it also
            // installs a new sorter; the column settings are therefore applied again below.
            groupTable.setModel(groupModel);

            TableColumn colG0 = groupTable.getColumnModel().getColumn(0);
            colG0.setPreferredWidth(30);
            colG0.setWidth(30);
            colG0.setMaxWidth(80);
            colG0.setMinWidth(30);
            colG0.setResizable(true);
            colG0.setCellRenderer(new ToolTips("source"));

            List<String> comboTypeListGroup = new ArrayList<String>();

                CVEntry[] cventries = groupModel.getCvEntries();

                if (cventries[0] != null) {
                    for (int i = 0; i < cventries.length; i++) {
                        if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals(""))
                            comboTypeListGroup.add(cventries[i].getValue());
                    }
                }
                String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
                comboTypeListGroup.toArray(comboTypeTabGroup);
                JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);
                TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

                if (comboTypeTabGroup.length>0) {    
                    if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                        colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
                    } else {
                        colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                    }
                } else {
                    colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                }

            colG2.setCellRenderer(new ToolTips("source"));

            groupModel.fireTableDataChanged();

            groupTable.repaint();
            setPreference(LinksViewer.GROUP_CV,nameCV,transcription);
            setPreference(LinksViewer.GROUP_TABLE,groupNoun,transcription);
    }

    /**
     * Resets the group side after its table was removed: an empty-named model, an empty title and
     * empty stored preferences, so initTable will not reopen the removed table.
     */
    public void updateGroupTableDelete() {
        groupTable.removeAll();

        Font police = new Font("Arial", Font.BOLD, 14);

        String[] comboTypeTab = new String[20];

        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);

        // An empty name is passed for the table; what that model then holds is decided by
        // GroupTableModel.
        groupModel = new GroupTableModel(transcription, "","group");
        
        titleLeftPanel = "";
        
        leftPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
            
            groupTable.setModel(groupModel);

            TableColumn colG0 = groupTable.getColumnModel().getColumn(0);
            colG0.setPreferredWidth(30);
            colG0.setWidth(30);
            colG0.setMaxWidth(80);
            colG0.setMinWidth(30);
            colG0.setResizable(true);
            colG0.setCellRenderer(new ToolTips("source"));

            List<String> comboTypeListGroup = new ArrayList<String>();

                CVEntry[] cventries = groupModel.getCvEntries();

                if (cventries[0] != null) {
                    for (int i = 0; i < cventries.length; i++) {
                        if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals(""))
                            comboTypeListGroup.add(cventries[i].getValue());
                    }
                }
                String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
                comboTypeListGroup.toArray(comboTypeTabGroup);
                JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);
                TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

                if (comboTypeTabGroup.length>0) {    
                    if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                        colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
                    } else {
                        colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                    }
                } else {
                    colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                }

            colG2.setCellRenderer(new ToolTips("source"));

            groupModel.fireTableDataChanged();

            groupTable.repaint();
            // Empty strings, not null, are stored, so the next initTable receives empty names and
            // builds empty-titled panels.
            setPreference(LinksViewer.GROUP_CV,"",transcription);
            setPreference(LinksViewer.GROUP_TABLE,"",transcription);
    }
    
    /**
     * Links counterpart of updateGroupTableDelete: an empty-named model, an empty title, a rebuilt
     * type column editor and empty values for all three links preferences.
     */
    public void updateLinksTableDelete() {
        referencesTable.removeAll();

        String[] comboTypeTab = new String[20];
        Font police = new Font("Arial", Font.BOLD, 14);

        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
            
            // The model is replaced before the border and before setModel so the columns
            // configured below belong to the empty model.
            referencesModel = new ReferencesTableModel(transcription, "","reference");
            titleRightPanel = "";
            rightPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
            referencesTable.setModel(referencesModel);
            
            TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
            colR0.setPreferredWidth(30);
            colR0.setWidth(30);
            colR0.setMaxWidth(30);

            List<String> comboTypeListReference = new ArrayList<String>();

            CVEntry[] cventriesReference = referencesModel.getCvEntries();

            if (cventriesReference[0] != null) {
                for (int i = 0; i < cventriesReference.length; i++) {
                    if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                        comboTypeListReference.add(cventriesReference[i].getValue());
                    }
                }
            }

            String[] comboTypeTabReference = new String[comboTypeListReference.size()];
            comboTypeListReference.toArray(comboTypeTabReference);
            JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
            TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

            if(comboTypeTabReference.length>0) {    
                if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                    colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }

            referencesModel.fireTableDataChanged();

            referencesTable.repaint();

        setPreference(LinksViewer.REFERENCE_CV,"",transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,"",transcription);
        setPreference(LinksViewer.REFERENCE_DISPLAY,"",transcription);
    }
    
    /**
     * Replaces the annotations of the selected group entry with listAnnotations and redraws the
     * table. The transcription is marked changed first, and the stored vocabulary and name follow
     * the rebuilt model.
     */
    public void updateGroupTableWithReplace(List<AnnotationLink> listAnnotations, String groupNoun, String type) {
        transcription.setChanged();
        // The entry Id is read from the table before the model field is replaced, since the table
        // still shows the old model; with no selection the Id stays 0 and index -1 is passed on.
        int rowGroup = groupTable.getSelectedRow();
        int columnLink = 0;
        if (rowGroup >= 0) {
            columnLink = (Integer) groupTable.getValueAt(rowGroup, 0);
        }
        groupModel = new GroupTableModel(transcription, groupNoun, type);
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];

        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);

        // A null list only rebuilds the table from the transcription without changing any entry.
        if(listAnnotations != null){
            groupModel.ReplacedGroup(listAnnotations, columnLink-1);
               
        }
        groupModel.fireTableDataChanged();
        
        groupTable.removeAll();

        if (!groupNoun.trim().isEmpty()) {
            titleLeftPanel = "Group : "+groupNoun;
        }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        

            // The vocabulary id kept with the table's own data is attached to the new model when
            // present.
            if (groupModel.getRefLinks().getCvId() != null) {
                groupModel.addCV(transcription,groupModel.getRefLinks().getCvId());
            }

            groupTable.setModel(groupModel);

            List<String> comboTypeListGroup = new ArrayList<String>();

            CVEntry[] cventries = groupModel.getCvEntries();

            if (cventries[0] != null) {
                for (int i = 0; i < cventries.length; i++) {
                    if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals(""))
                        comboTypeListGroup.add(cventries[i].getValue());
                }
            }
            String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
            comboTypeListGroup.toArray(comboTypeTabGroup);
            JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);
            
            TableColumn colG0 =groupTable.getColumnModel().getColumn(0);
            colG0.setPreferredWidth(30);
            colG0.setWidth(30);
            colG0.setMaxWidth(30);
            
            TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

            if (comboTypeTabGroup.length>0) {    
                if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                    colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
                } else {
                    colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                }
            } else {
                colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
            }
                
            colG2.setCellRenderer(new ToolTips("source"));

            groupModel.fireTableDataChanged();

            groupTable.repaint();
            
            
            // The stored vocabulary follows the table's own vocabulary id rather than any
            // argument.
            setPreference(LinksViewer.GROUP_CV,groupModel.getRefLinks().getCvId(),transcription);
            setPreference(LinksViewer.GROUP_TABLE,groupNoun,transcription);
    }
    
    /**
     * Removes listAnnotations from the group entry that the model records as its undo row, then
     * redraws the table in the same sort order.
     */
    public void removeFromGroupTable(List<AnnotationLink> listAnnotations, String groupNoun, String type) {
        transcription.setChanged();    
        // The undo row is read from the outgoing model before the field is reassigned; after the
        // assignment the call would go to the new model.
        int rowGroupUndo = groupModel.getRowGroupUndo();
        
        Font police = new Font("Arial", Font.BOLD, 14);
        groupModel = new GroupTableModel(transcription, groupNoun, type);
        String[] comboTypeTab = new String[20];
        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);
        if (!groupNoun.trim().isEmpty()) {
            titleLeftPanel = "Group : "+groupNoun;
        }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        // A null list only rebuilds the table.
        if(listAnnotations != null){
            groupModel.removeFromGroupTable(listAnnotations,rowGroupUndo);
        }
        groupModel.fireTableDataChanged();
        if (groupModel.getRefLinks().getCvId() != null) {
            groupModel.addCV(transcription,groupModel.getRefLinks().getCvId());
        }

        // The old sorter is kept before setModel installs a new one, and its sort keys are copied
        // onto the new sorter at the end, so the rows keep the order the user chose.
        RowSorter<GroupTableModel> rowSorter = (RowSorter<GroupTableModel>)  groupTable.getRowSorter();
        
        groupTable.setModel(groupModel);
        
        TableColumn colG0 =groupTable.getColumnModel().getColumn(0);
        colG0.setPreferredWidth(30);
        colG0.setWidth(30);
        colG0.setMaxWidth(30);

        List<String> comboTypeListGroup = new ArrayList<String>();
        CVEntry[] cventries = groupModel.getCvEntries();

        if (cventries[0] != null) {
            for (int i = 0; i < cventries.length; i++) {
                if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals(""))
                    comboTypeListGroup.add(cventries[i].getValue());
            }
        }
        String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
        comboTypeListGroup.toArray(comboTypeTabGroup);
        JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);
        TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

        if (comboTypeTabGroup.length>0) {    
            if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
            } else {
                colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
            }
        } else {
            colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
        }

        colG2.setCellRenderer(new ToolTips("source"));
        // render table
        groupModel.fireTableDataChanged();
        groupTable.repaint();
        groupTable.getRowSorter().setSortKeys(rowSorter.getSortKeys());
        
        setPreference(LinksViewer.GROUP_CV,groupModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.GROUP_TABLE,groupNoun,transcription);
    }
    
    /**
     * Adds listAnnotations to a group entry and redraws, keeping the sort order as
     * removeFromGroupTable does. With redo true the entry is the selected one and its index is
     * remembered in redoGroup; with redo false the remembered index is used whatever is selected.
     */
    public void updateGroupTable(List<AnnotationLink> listAnnotations, String groupNoun, String type) {
        transcription.setChanged();
        int rowGroup = groupTable.getSelectedRow();
        int columnLink = 0;
        if (rowGroup >= 0) {
            columnLink = (Integer) groupTable.getValueAt(rowGroup, 0);
        }
        Font police = new Font("Arial", Font.BOLD, 14);

        groupModel = new GroupTableModel(transcription, groupNoun, type);
        String[] comboTypeTab = new String[20];

        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);

        if (!groupNoun.trim().isEmpty()) {
                titleLeftPanel = "Group : "+groupNoun;
        }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
               BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        if(listAnnotations != null){
            // Example: with the row showing Id 4 selected and redo true, addRow gets index 3 and
            // redoGroup becomes 3; a later call with redo false again gets 3.
            if (redo) {
                groupModel.addRow(listAnnotations, columnLink-1);
                redoGroup = columnLink-1;
            } else {
                groupModel.addRow(listAnnotations, redoGroup);
            }
               
        }
        groupModel.fireTableDataChanged();
        if (groupModel.getRefLinks().getCvId() != null) {
            groupModel.addCV(transcription,groupModel.getRefLinks().getCvId());
        }
        RowSorter<GroupTableModel> rowSorter = (RowSorter<GroupTableModel>)  groupTable.getRowSorter();
        groupTable.setModel(groupModel);
        
            TableColumn colG0 =groupTable.getColumnModel().getColumn(0);
            colG0.setPreferredWidth(30);
            colG0.setWidth(30);
            colG0.setMaxWidth(30);

            TableColumn colG2 = groupTable.getColumnModel().getColumn(2);

            List<String> comboTypeListGroup = new ArrayList<String>();
            CVEntry[] cventries = groupModel.getCvEntries();

            if (cventries[0] != null) {
                for (int i = 0; i < cventries.length; i++) {
                    if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals(""))
                        comboTypeListGroup.add(cventries[i].getValue());
                }
            }
            String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
            comboTypeListGroup.toArray(comboTypeTabGroup);
            JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);

            if (comboTypeTabGroup.length>0) {    
                if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                    colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
                } else {
                    colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
                }
            } else {
                colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
            }

            colG2.setCellRenderer(new ToolTips("source"));
            // render table
            groupModel.fireTableDataChanged();

            groupTable.repaint();
            groupTable.getRowSorter().setSortKeys(rowSorter.getSortKeys());
            setPreference(LinksViewer.GROUP_CV,groupModel.getRefLinks().getCvId(),transcription);
            setPreference(LinksViewer.GROUP_TABLE,groupNoun,transcription);
    }
    
    /**
     * Selects every group row whose entry shares at least one annotation id with listAnnotations;
     * the model and its entries are left unchanged.
     */
    public void updateGroupTableSelectLinks(List<AnnotationLink> listAnnotations, String groupNoun, String type) {
        // The field is set to the model the table actually shows before its list is read.
        groupModel = (GroupTableModel)  groupTable.getModel();
        List<RefLink0> listRefLink = groupModel.getListRefLink();
        ListSelectionModel listSelectionModel = groupTable.getSelectionModel();
        listSelectionModel.clearSelection();
        boolean selectedLine;
        boolean selection = true;
        // i is the index in the model's list, and the Id shown for that entry is i + 1.
        for (int i = 0; i < listRefLink.size() ; i++) {
            RefLink0 rl = listRefLink.get(i);
            selectedLine = false;
            for (AnnotationLink al : rl.getPosSource()) {
                for (AnnotationLink annotationLink : listAnnotations) {
                    if (annotationLink.getIdAnnotation().equals(al.getIdAnnotation())) {
                        selectedLine = true;
                        break;
                    }
                }
                if (selectedLine) {
                    break;
                }
            }
            if (selectedLine) {
                // The view row for the entry is found by scanning column 0 for Id i + 1, since
                // sorting can move it. The first match is selected with changeSelection, which
                // clears the earlier selection and scrolls to it when the table autoscrolls; later
                // matches are added to the selection.
                for (int j = 0; j < groupTable.getRowCount(); j++) {
                    String r = groupTable.getValueAt(j, 0).toString();
                    // The Id is parsed from its text form, so column 0 must print as an integer.
                    int row = Integer.parseInt(r);
                    if (i+1 == row) {
                        if (selection) {
                            groupTable.changeSelection(j, 0, false, false);
                            selection = false;
                            break;
                        }
                        listSelectionModel.addSelectionInterval(j, j);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Only clears the group table selection; the assignment keeps groupModel pointing at the model
     * on screen.
     */
    public void updateGroupTableClearSelectLinks() {
        groupModel = (GroupTableModel)  groupTable.getModel();
        ListSelectionModel listSelectionModel = groupTable.getSelectionModel();
        listSelectionModel.clearSelection();
    }
    
    public void updateReferenceTableClearSelectLinks() {
        referencesModel = (ReferencesTableModel)  referencesTable.getModel();
        ListSelectionModel listSelectionModel = referencesTable.getSelectionModel();
        listSelectionModel.clearSelection();
    }
        
    /**
     * Selects the links rows that reach any of the given annotations through a group. For each
     * entry, each source id is compared with the ids of entries in tables whose ref type is Group,
     * and when one matches, that group's source ids are tested against the list. Ids in a links
     * entry that name annotations directly are not compared with the list.
     */
    public void updateReferenceTableSelectLinks(List<AnnotationLink> listAnnotations, String linkTableName, String type) {
        referencesModel = (ReferencesTableModel)  referencesTable.getModel();
        List<RefLink0> listRefLink = referencesModel.getListRefLink();
        ListSelectionModel listSelectionModel = referencesTable.getSelectionModel();
        listSelectionModel.clearSelection();
        boolean selectedLine;
        boolean selection = true;
        String lstAnnId;
        for (int i = 0; i < listRefLink.size() ; i++) {
            RefLink0 rl = listRefLink.get(i);
            selectedLine = false;
            for (AnnotationLink al : rl.getPosSource()) {
                for (RefLinks rls : transcription.getListRefLinks()) {
                    for (RefLink0 refLink : rls.getListRefLink()) {
                        if (rls.getRefType().equals("Group")) {
                        
                            if (refLink.getId().equals(al.getIdAnnotation())) {
                                // The group's ids are joined between slashes and searched with
                                // slashes on both sides, so only whole ids match: in /a1/a12/ the
                                // id a1 is found as /a1/, while a2 does not match inside a12.
                                lstAnnId = "/";
                                for (AnnotationLink ps : refLink.getPosSource()) {
                                    lstAnnId +=ps.getIdAnnotation()+"/";
                                }
                                for (AnnotationLink annId : listAnnotations) {
                                    if (lstAnnId.contains("/"+annId.getIdAnnotation()+"/")) {
                                        selectedLine = true;
                                        break;
                                    }
                                }
                                if (selectedLine) {
                                    break;
                                }
                            }
                        }
                    }
                    if (selectedLine) {
                        break;
                    }
                }
                if (selectedLine) {
                    break;
                }
            }
            // Targets are checked only when no source of the entry matched.
            if (!selectedLine) {
                for (AnnotationLink al : rl.getPosTarget()) {
                    for (RefLinks rls : transcription.getListRefLinks()) {
                        for (RefLink0 refLink : rls.getListRefLink()) {
                            if (rls.getRefType().equals("Group")) {
                                if (refLink.getId().equals(al.getIdAnnotation())) {
                                    lstAnnId = "/";
                                    for (AnnotationLink ps : refLink.getPosSource()) {
                                        lstAnnId +=ps.getIdAnnotation()+"/";
                                    }
                                    for (AnnotationLink annId : listAnnotations) {
                                        if (lstAnnId.contains("/"+annId.getIdAnnotation()+"/")) {
                                            selectedLine = true;
                                            break;
                                        }
                                    }
                                    if (selectedLine) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (selectedLine) {
                            break;
                        }
                    }
                    if (selectedLine) {
                        break;
                    }
                }
            }
            // Model indexes are mapped to view rows and selected as in
            // updateGroupTableSelectLinks.
            if (selectedLine) {
                for (int j = 0; j < referencesTable.getRowCount(); j++) {
                    String r = referencesTable.getValueAt(j, 0).toString();
                    int row = Integer.parseInt(r);
                    if (i+1 == row) {
                        if (selection) {
                            referencesTable.changeSelection(j, 0, false, false);
                            selection = false;
                            break;
                        }
                        listSelectionModel.addSelectionInterval(j, j);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Switches the group side to the table with the given name and type, building the model from
     * the transcription without changing any entry, then attaches its own vocabulary and stores
     * the name and vocabulary as preferences.
     */
    public void updateGroupTable(String groupNoun, String type) {
        transcription.setChanged();
        groupModel = new GroupTableModel(transcription, groupNoun, type);
        String[] comboTypeTab = new String[20];
        Font police = new Font("Arial", Font.BOLD, 14);

        JTextField textTypeGroup = new JTextField();
        textTypeGroup.setFont(police);
        if (!groupNoun.trim().isEmpty()) {    
                    titleLeftPanel = "Group : "+groupNoun;
            
        }
        leftPanel.setBorder(BorderFactory.createTitledBorder(
             BorderFactory.createEtchedBorder(), titleLeftPanel, TitledBorder.CENTER, TitledBorder.TOP));
        groupModel.fireTableDataChanged();
        groupTable.removeAll();
        
        groupTable.setModel(groupModel);

        // The vocabulary is attached after setModel here; the combo items are still built from it,
        // since getCvEntries is read just below.
        if (groupModel.getRefLinks().getCvId() != null) {
            groupModel.addCV(transcription,groupModel.getRefLinks().getCvId());
        }
      
        TableColumn colG0 = groupTable.getColumnModel().getColumn(0);
        colG0.setPreferredWidth(30);
        colG0.setWidth(30);
        colG0.setMaxWidth(30);

        TableColumn colG2 = groupTable.getColumnModel().getColumn(2);
        
        List<String> comboTypeListGroup = new ArrayList<String>();
        CVEntry[] cventries = groupModel.getCvEntries();
      
        if (cventries[0] != null) {
            for (int i = 0; i < cventries.length; i++) {
                if (!cventries[i].getValue().isEmpty() && !cventries[i].getValue().equals("")){
                    comboTypeListGroup.add(cventries[i].getValue());
                }
            }
        }
        String[] comboTypeTabGroup = new String[comboTypeListGroup.size()];
        comboTypeListGroup.toArray(comboTypeTabGroup);
        JComboBox comboTypeGroup = new JComboBox(comboTypeTabGroup);

        if (comboTypeTabGroup.length>0) {    
            if (comboTypeTabGroup[0] != null && !comboTypeTabGroup[0].equals("")) {
                colG2.setCellEditor(new DefaultCellEditor(comboTypeGroup));          
            } else {
                colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
            }
        } else {
            colG2.setCellEditor(new DefaultCellEditor(textTypeGroup));
        }

        colG2.setCellRenderer(new ToolTips("source"));
        groupModel.fireTableDataChanged();
        groupTable.repaint();
        setPreference(LinksViewer.GROUP_CV,groupModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.GROUP_TABLE,groupNoun,transcription);
        
    }
            
    /**
     * Removes listAnnotations from the sources of the links entry that the model records as its
     * source undo row, after rebuilding the model from the transcription.
     */
    public void removeSourceFromLinkTable(List<AnnotationLink> listAnnotations, String referencesNoun, String type){
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        // Read from the outgoing model before the field is replaced with the new one.
        int rowReferencesUndo = referencesModel.getRowReferencesSourceUndo();
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, type);
        if (!referencesNoun.trim().isEmpty()) {
            titleRightPanel = "Links : "+referencesNoun;
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        // A null list leaves the rebuilt model as it was loaded.
        if (listAnnotations != null) {
        referencesModel.removeSource(listAnnotations,rowReferencesUndo); 
        }
        if (referencesModel.getRefLinks().getCvId() != null) {
            referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
        }
        // The display mode is applied from the stored preference, since the new model is not given
        // one at construction.
        String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
        referencesModel.setModeDisplay(modeDisplay);
        referencesTable.setModel(referencesModel);

        TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
        colR0.setPreferredWidth(30);
        colR0.setWidth(30);
        colR0.setMaxWidth(30);

        List<String> comboTypeListReference = new ArrayList<String>();
        CVEntry[] cventriesReference = referencesModel.getCvEntries();

        if (cventriesReference[0] != null) {
            for (int i = 0; i < cventriesReference.length; i++) {
                if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                    comboTypeListReference.add(cventriesReference[i].getValue());
                }
            }
        }

        String[] comboTypeTabReference = new String[comboTypeListReference.size()];
        comboTypeListReference.toArray(comboTypeTabReference);
        JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
        TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

        if(comboTypeTabReference.length>0) {    
            if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
        } else {
            colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
        } 
        // render table
        referencesModel.fireTableDataChanged();
        referencesTable.repaint();
        setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Counterpart of removeSourceFromLinkTable for targets, reading the target undo row from the
     * outgoing model.
     */
    public void removeTargetFromLinkTable(List<AnnotationLink> listAnnotations, String referencesNoun, String type){
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        // Read before the model field changes, as in the source version.
        int rowReferencesUndo = referencesModel.getRowReferencesTargetUndo();
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, type);
        if (!referencesNoun.trim().isEmpty()) {
            titleRightPanel = "Links : "+referencesNoun;
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        if (listAnnotations != null) {
        referencesModel.removeTarget(listAnnotations,rowReferencesUndo); 
        }
        if (referencesModel.getRefLinks().getCvId() != null) {
            referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
        }
        String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
        referencesModel.setModeDisplay(modeDisplay);
        referencesTable.setModel(referencesModel);

            TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
            colR0.setPreferredWidth(30);
            colR0.setWidth(30);
            colR0.setMaxWidth(30);

        List<String> comboTypeListReference = new ArrayList<String>();
        CVEntry[] cventriesReference = referencesModel.getCvEntries();

        if (cventriesReference[0] != null) {
            for (int i = 0; i < cventriesReference.length; i++) {
                if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                    comboTypeListReference.add(cventriesReference[i].getValue());
                }
            }
        }

        String[] comboTypeTabReference = new String[comboTypeListReference.size()];
        comboTypeListReference.toArray(comboTypeTabReference);
        JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
        TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

        if(comboTypeTabReference.length>0) {    
            if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
        } else {
            colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
        } 
        referencesModel.fireTableDataChanged();
        referencesTable.repaint();
        setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Switches the links side to the named table: builds its model, applies the stored display
     * mode, attaches the table's own vocabulary and stores the name and vocabulary, without adding
     * or removing anything.
     */
    public void updateReferenceTable(String referencesNoun, String type) {
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, type);             
        if (!referencesNoun.trim().isEmpty()) {
                titleRightPanel = "Links : "+referencesNoun;
            }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        
        referencesModel.fireTableDataChanged();
        referencesTable.removeAll();
        // The mode is set before setModel, so the first rendering of the new model already uses
        // it.
        String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
        referencesModel.setModeDisplay(modeDisplay);
        referencesTable.setModel(referencesModel);
        
                if (referencesModel.getRefLinks().getCvId() != null) {
                    referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
                }
                       
                TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
                colR0.setPreferredWidth(30);
                colR0.setWidth(30);
                colR0.setMaxWidth(30);
                
                List<String> comboTypeListReference = new ArrayList<String>();
                CVEntry[] cventriesReference = referencesModel.getCvEntries();
                
                if (cventriesReference[0] != null) {
                    for (int i = 0; i < cventriesReference.length; i++) {
                        if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                            comboTypeListReference.add(cventriesReference[i].getValue());
                        }
                    }
                }
                
                String[] comboTypeTabReference = new String[comboTypeListReference.size()];
                comboTypeListReference.toArray(comboTypeTabReference);
                JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
                TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);
                if(comboTypeTabReference.length>0) {    
                    if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("")) {
                        colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
                    } else {
                        colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                    }
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
                referencesModel.fireTableDataChanged();
                referencesTable.repaint();
                setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
                setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Adds listAnnotations to a links entry chosen as in the group version: the selected entry
     * when redo is true, with its index recorded in redoReference, or the recorded index when redo
     * is false.
     */
    public void updateReferenceTable(List<AnnotationLink> listAnnotations, String referencesNoun, String type) {
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, type);             
        if (!referencesNoun.trim().isEmpty()) {
                titleRightPanel = "Links : "+referencesNoun;
            }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        // The selection is read from the table, which still shows the old model at this point.
        int rowReference = referencesTable.getSelectedRow();
        int columnLink = 0;
        if (rowReference >= 0) {
            columnLink = (Integer) referencesTable.getValueAt(rowReference, 0);
        }
        if(listAnnotations != null){
            // Example: the selected row shows Id 2 and redo is true, so addRow gets index 1 and
            // redoReference becomes 1.
            if (redo) {
                referencesModel.addRow(listAnnotations,columnLink-1);
                redoReference = columnLink-1;
            } else {
                referencesModel.addRow(listAnnotations, redoReference);
            }
               
        }
        referencesModel.fireTableDataChanged();
        referencesTable.removeAll();
        
                if (referencesModel.getRefLinks().getCvId() != null) {
                    referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
                }
                String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
                referencesModel.setModeDisplay(modeDisplay);                
                referencesTable.setModel(referencesModel);
                
                TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
                colR0.setPreferredWidth(30);
                colR0.setWidth(30);
                colR0.setMaxWidth(30);
                
                List<String> comboTypeListReference = new ArrayList<String>();
                CVEntry[] cventriesReference = referencesModel.getCvEntries();
                
                if (cventriesReference[0] != null) {
                    for (int i = 0; i < cventriesReference.length; i++) {
                        if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                            comboTypeListReference.add(cventriesReference[i].getValue());
                        }
                    }
                }
                
                String[] comboTypeTabReference = new String[comboTypeListReference.size()];
                comboTypeListReference.toArray(comboTypeTabReference);
                JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
                TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);
                if(comboTypeTabReference.length>0) {    
                    if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("")) {
                        colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
                    } else {
                        colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                    }
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
                referencesModel.fireTableDataChanged();
                referencesTable.repaint();
                setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
                setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Replaces the sources of the selected links entry with listAnnotations and redraws the links
     * table with the stored display mode.
     */
    public void updateReferenceTableWithReplaceSource(List<AnnotationLink> listAnnotations, String referencesNoun, String type) {
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);

        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, type);
        
        if (!referencesNoun.trim().isEmpty()) {
            titleRightPanel = "Links : "+referencesNoun;
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        // With no selection the Id stays 0 and index -1 is passed to replacedSources.
        int rowReference = referencesTable.getSelectedRow();
        int columnLink = 0;
        if (rowReference >= 0) {
            columnLink = (Integer) referencesTable.getValueAt(rowReference, 0);
        }
        // A null list only rebuilds the table.
        if(listAnnotations != null){
               referencesModel.replacedSources(listAnnotations, columnLink-1);
        }
        referencesModel.fireTableDataChanged();
        referencesTable.removeAll();
        String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
        referencesModel.setModeDisplay(modeDisplay);

        referencesTable.setModel(referencesModel);
        
        if (referencesModel.getRefLinks().getCvId() != null) {
            referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
        }
        TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
        colR0.setPreferredWidth(30);
        colR0.setWidth(30);
        colR0.setMaxWidth(30);


        List<String> comboTypeListReference = new ArrayList<String>();
        CVEntry[] cventriesReference = referencesModel.getCvEntries();

        if (cventriesReference[0] != null) {
            for (int i = 0; i < cventriesReference.length; i++) {
                if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                    comboTypeListReference.add(cventriesReference[i].getValue());
                }
            }
        }

        String[] comboTypeTabReference = new String[comboTypeListReference.size()];
        comboTypeListReference.toArray(comboTypeTabReference);
        JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
        TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

        if(comboTypeTabReference.length>0) {    
            if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
        } else {
            colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
        }
        referencesModel.fireTableDataChanged();
        referencesTable.repaint();
        setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Replaces the targets of the selected links entry with listAnnotations, read through the same
     * selection rule as the source version.
     */
    public void updateReferenceTableWithReplaceTargets(List<AnnotationLink> listAnnotations, String referencesNoun) {
        transcription.setChanged();
        Font police = new Font("Arial", Font.BOLD, 14);

        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        
        // The model type is fixed to reference here instead of being passed in.
        referencesModel = new ReferencesTableModel(transcription, referencesNoun, "reference");
        
        if (!referencesNoun.trim().isEmpty()) {
            titleRightPanel = "Links : "+referencesNoun;
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        int rowReference = referencesTable.getSelectedRow();
        int columnLink = 0;
        if (rowReference >= 0) {
            columnLink = (Integer) referencesTable.getValueAt(rowReference, 0);
        }
        if(listAnnotations != null){
              referencesModel.replacedTargets(listAnnotations, columnLink-1);
        }
        referencesModel.fireTableDataChanged();
        referencesTable.removeAll();

        referencesTable.setModel(referencesModel);

        if (referencesModel.getRefLinks().getCvId() != null) {
            referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
        }
        
        TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
        colR0.setPreferredWidth(30);
        colR0.setWidth(30);
        colR0.setMaxWidth(30);

        List<String> comboTypeListReference = new ArrayList<String>();
        CVEntry[] cventriesReference = referencesModel.getCvEntries();

        if (cventriesReference[0] != null) {
            for (int i = 0; i < cventriesReference.length; i++) {
                if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                    comboTypeListReference.add(cventriesReference[i].getValue());
                }
            }
        }

        String[] comboTypeTabReference = new String[comboTypeListReference.size()];
        comboTypeListReference.toArray(comboTypeTabReference);
        JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
        TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

        if(comboTypeTabReference.length>0) {    
            if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
        } else {
            colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
        }

        referencesModel.fireTableDataChanged();
        referencesTable.repaint();
        setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
        setPreference(LinksViewer.REFERENCE_TABLE,referencesNoun,transcription);
    }
    
    /**
     * Adds listAnnotations as targets of a links entry with the same redo rule as the other add
     * methods. It shares redoReference with updateReferenceTable, so the recorded index is the
     * last one stored by either method.
     */
    public void updateReferenceTableTargets(List<AnnotationLink> listAnnotations, String referencesName) {
        transcription.setChanged();
        
        Font police = new Font("Arial", Font.BOLD, 14);
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
        
        referencesModel = new ReferencesTableModel(transcription, referencesName, "reference");

        // The display mode is applied before the entry is changed and the table redrawn.
        String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
        referencesModel.setModeDisplay(modeDisplay);

        if (!referencesName.trim().isEmpty()) {
            titleRightPanel = "Links : "+referencesName;
        }
        rightPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), titleRightPanel, TitledBorder.CENTER, TitledBorder.TOP));
        int rowReference = referencesTable.getSelectedRow();
        int columnLink = 0;
        if (rowReference >= 0) {
            columnLink = (Integer) referencesTable.getValueAt(rowReference, 0);
        }
        if(listAnnotations != null){
            // With redo true the selected entry's index is recorded; with redo false the index
            // recorded last by either links add method is reused.
            if (redo) {
                referencesModel.addTargets(listAnnotations,columnLink-1);
                redoReference = columnLink-1;
            } else {
                referencesModel.addTargets(listAnnotations, redoReference);
            }
               
        }
        referencesModel.fireTableDataChanged();
        referencesTable.removeAll();
        referencesTable.setModel(referencesModel);
                
                if (referencesModel.getRefLinks().getCvId() != null) {
                    referencesModel.addCV(transcription,referencesModel.getRefLinks().getCvId());
                }
                TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
                colR0.setPreferredWidth(30);
                colR0.setWidth(30);
                colR0.setMaxWidth(30);
                List<String> comboTypeListReference = new ArrayList<String>();
                CVEntry[] cventriesReference = referencesModel.getCvEntries();

                if (cventriesReference[0] != null) {
                    for (int i = 0; i < cventriesReference.length; i++) {
                        if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                            comboTypeListReference.add(cventriesReference[i].getValue());
                        }
                    }
                }
                String[] comboTypeTabReference = new String[comboTypeListReference.size()];
                comboTypeListReference.toArray(comboTypeTabReference);
                JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
                TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);
                if(comboTypeTabReference.length>0) {    
                if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("")) {
                    colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
                } else {
                    colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
                }
                referencesModel.fireTableDataChanged();
                referencesTable.repaint();
                setPreference(LinksViewer.REFERENCE_CV,referencesModel.getRefLinks().getCvId(),transcription);
                setPreference(LinksViewer.REFERENCE_TABLE,referencesName,transcription);
    }
    
    /**
     * Modal information box with no parent component, so it appears centred on the screen instead
     * of over the viewer.
     */
    public void messageUpdateReferenceTable() {

        JOptionPane.showMessageDialog(null,
                                      "Please load an existant or create new reference table",
                                      "Reference Table" ,
                                      JOptionPane.INFORMATION_MESSAGE);

    }
        
    /**
     * Attaches a vocabulary to the current links table: the table name comes from the outgoing
     * model, the model is rebuilt with the stored display mode and the vocabulary when it is not
     * null, and only the vocabulary preference is stored.
     */
    public void updateReferenceTable(String nameCV) {
        transcription.setChanged();
        referencesTable.removeAll();
        // Read before the model field is replaced, so the rebuilt model shows the same table.
        String referenceNoun = referencesModel.getReferenceName();

        Font police = new Font("Arial", Font.BOLD, 14);
        
        String[] comboTypeTab = new String[20];
        JTextField textTypeReference = new JTextField();
        textTypeReference.setFont(police);
    
            referencesModel = new ReferencesTableModel(transcription, referenceNoun, "reference");

            String modeDisplay = (String)getPreference(LinksViewer.REFERENCE_DISPLAY, transcription);
            referencesModel.setModeDisplay(modeDisplay);

            // A null name leaves the rebuilt model without a vocabulary, and null is then stored
            // as the preference.
            if (nameCV != null) {
                referencesModel.addCV(transcription,nameCV);
            }
        
            referencesTable.setModel(referencesModel);

            TableColumn colR0 = referencesTable.getColumnModel().getColumn(0);
            colR0.setPreferredWidth(30);
            colR0.setWidth(30);
            colR0.setMaxWidth(30);

            List<String> comboTypeListReference = new ArrayList<String>();
            CVEntry[] cventriesReference = referencesModel.getCvEntries();

            if (cventriesReference[0] != null) {
                for (int i = 0; i < cventriesReference.length; i++) {
                    if (!cventriesReference[i].getValue().isEmpty() && !cventriesReference[i].getValue().equals("")){
                        comboTypeListReference.add(cventriesReference[i].getValue());
                    }
                }
            }

            String[] comboTypeTabReference = new String[comboTypeListReference.size()];
            comboTypeListReference.toArray(comboTypeTabReference);
            JComboBox comboTypeReference = new JComboBox(comboTypeTabReference);
            TableColumn colR3 = referencesTable.getColumnModel().getColumn(3);

        if(comboTypeTabReference.length>0) {    
            if (comboTypeTabReference[0] != null && !comboTypeTabReference[0].equals("") ) {
                colR3.setCellEditor(new DefaultCellEditor(comboTypeReference));
            } else {
                colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
            }
        } else {
            colR3.setCellEditor(new DefaultCellEditor(textTypeReference));
        }

            referencesModel.fireTableDataChanged();
            referencesTable.repaint();
            setPreference(LinksViewer.REFERENCE_CV,nameCV,transcription);
    }
    
    
    
    /**
     * Required by ItemListener; no item events are handled.
     */
    @Override
    public void itemStateChanged(ItemEvent arg0) {
    }

    /**
     * "group" exports the group table from its model, and table may then be null. Any other value
     * exports the given table as displayed.
     */
    public void exportTable(String typeTable, JTable table) {
        
        // A new chooser is made for each export, filtered to CSV files, with a title that depends
        // on the table kind.
        final JFileChooser chooser = new JFileChooser();
        // CSV file filter
        chooser.setFileFilter(ElanFileFilter.createFileFilter(ElanFileFilter.CSV_TYPE));
        if (typeTable.equals("group")) {
            chooser.setDialogTitle(ElanLocale.getString(
                    "LinksViewer.JFileChooser.ExportTableGroup.Title"));
        } else {
            chooser.setDialogTitle(ElanLocale.getString(
                    "LinksViewer.JFileChooser.ExportTableLinks.Title"));
        }
        // The save dialog is owned by the root frame for this transcription; cancelling leaves
        // everything as it was.
        int option = chooser.showSaveDialog(ELANCommandFactory.getRootFrame(
                    transcription));
        if (option == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
             
            if (f != null) {
                String pathName = f.getAbsolutePath();
                // If there is no .csv extension... add it
                final String lowerPathName = pathName.toLowerCase();
    
                // The test is made in lower case: data.CSV keeps its name, while data.txt becomes
                // data.txt.csv.
                if (!lowerPathName.endsWith(CSV_EXT)) {
                    pathName += CSV_EXT;
                }
    
                // An existing file is written only after the user confirms the overwrite;
                // answering no writes nothing and shows no message.
                if (new File(pathName).exists()) {
                    int answer = JOptionPane.showConfirmDialog(ELANCommandFactory.getRootFrame(
                                transcription),
                            ElanLocale.getString("Message.Overwrite"),
                            ElanLocale.getString("SaveDialog.Message.Title"),
                            JOptionPane.YES_NO_OPTION);
    
                    if (answer == JOptionPane.YES_OPTION) {
                        if (typeTable.equals("group")) {
                           // The success message appears only when the writer returns true; on
                           // failure the writer has already shown the error.
                           if (writeAndExportGroupTable(pathName))
                               JOptionPane.showConfirmDialog(null, ElanLocale.getString("LinksViewer.JFileChooser.ExportTableGroup.Success"), ElanLocale.getString("LinksViewer.JFileChooser.ExportTableGroup.Title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            if (writeAndExportLinksTable(pathName,table))
                                JOptionPane.showConfirmDialog(null, ElanLocale.getString("LinksViewer.JFileChooser.ExportTableLinks.Success"), ElanLocale.getString("LinksViewer.JFileChooser.ExportTableLinks.Title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                } else {
                    if (typeTable.equals("group")) {
                        if (writeAndExportGroupTable(pathName))
                            JOptionPane.showConfirmDialog(null, ElanLocale.getString("LinksViewer.JFileChooser.ExportTableGroup.Success"), ElanLocale.getString("LinksViewer.JFileChooser.ExportTableGroup.Title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    } else {
                         if (writeAndExportLinksTable(pathName,table))
                             JOptionPane.showConfirmDialog(null, ElanLocale.getString("LinksViewer.JFileChooser.ExportTableLinks.Success"), ElanLocale.getString("LinksViewer.JFileChooser.ExportTableLinks.Title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }
    }
       
   /**
    * Writes one semicolon-separated line per group, in list order, under a title row. The Id
    * counts from 1, matching the table's id column. Annotations not found in the id map are left
    * out of both the values and the times. A failed write is shown and returns false.
    */
   private boolean writeAndExportGroupTable(String path) {
    try {           
        File f = new File(path);
        // The id map is read from the transcription again before the lines are built.
        idToAnnotation = transcription.getIdToAnnotation();
        // createNewFile does nothing when the file exists; the stream opened next truncates it,
        // which is what a confirmed overwrite needs.
        f.createNewFile();
        FileOutputStream out = new FileOutputStream(f);
        // Text is written as UTF-8 with LF line ends.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));

        String s = "Id"+";"+"Selected Annotations"+";"+"BeginTime"+";"+"EndTime"+";"+"Type"+";"+"Name";
        writer.write(s);
        writer.write("\n");
            
        RefLinks refLinks = groupModel.getRefLinks();
            
        int counter = 1;
            
        for (RefLink0 refLink : refLinks.getListRefLink()) {
            Annotation annotation;
            String idAnnotation; 
            // The earliest begin and the latest end of the annotations found are written. A group
            // with no annotation found writes 0 and 0.
            long beginTime = 0;
            long endTime = 0;
            String line =counter+";";
            String annotationsValues = "";
            // beginTimes holds each begin time once, so the loop after sorting visits each time
            // once.
            List<Long> beginTimes = new ArrayList<Long>();

            for (AnnotationLink annotationLink : refLink.getPosSource()) {
                idAnnotation = annotationLink.getIdAnnotation();
                annotation = this.idToAnnotation.get(idAnnotation);
                if (annotation != null) {
                    // An empty list means no annotation was found yet, so the first one found sets
                    // beginTime even when later ones begin later.
                    if (beginTimes.isEmpty() || annotation.getBeginTimeBoundary() < beginTime) {
                        beginTime = annotation.getBeginTimeBoundary();
                    }
                    if (!beginTimes.contains(annotation.getBeginTimeBoundary())) {
                        beginTimes.add(annotation.getBeginTimeBoundary());
                    }
                    // endTime uses 0 as its not-yet-set mark.
                    if (endTime == 0 || annotation.getEndTimeBoundary() > endTime) {
                        endTime = annotation.getEndTimeBoundary();
                    }
                }
            }
            
            // The loop below walks the sorted begin times, so the values come out in time order.
            // Example line: "3;hello world ;1200;2500;type;name".
            Collections.sort(beginTimes);
                
            // annotation values in order of their begin time
            for (Long l : beginTimes) {
                long bt = l.longValue();
                    // For each time, every annotation of the group that begins then is appended
                    // with a trailing space, in the group's own order; two annotations starting at
                    // 1200 ms come before one starting at 1500 ms.
                    for (AnnotationLink annotationLink : refLink.getPosSource()) {
                        idAnnotation = annotationLink.getIdAnnotation();
                        annotation = this.idToAnnotation.get(idAnnotation);
                        if (annotation != null) { 
                            if (bt == annotation.getBeginTimeBoundary()) {
                                annotationsValues += annotation.getValue()+" ";
                            }
                        }
                    }
                        
            }
                
            // Type and name come from the entry itself, after the value text and the time range.
            line = line+annotationsValues+";"+beginTime+";"+endTime+";"+refLink.getType()+";"+refLink.getValue();

            writer.write(line);
            writer.write("\n");
            counter++;
                
        }   
        writer.close();
        return true;
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(ELANCommandFactory.getRootFrame(transcription), e.getMessage(),
                    ElanLocale.getString("LinksViewer.JFileChooser.ExportTableGroup.Title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    
    }
    
    /**
     * Writes one line per annotation rather than per group: the entry's own id, the annotation's
     * id, value, begin and end times and its parent annotation's value, then the entry's type and
     * name. Errors are printed and nothing is returned.
     */
    private void writeAndExportGroupTableNew(String path) {
        try {           
        File f = new File(path);
        idToAnnotation = transcription.getIdToAnnotation();
        f.createNewFile();
        FileOutputStream out = new FileOutputStream(f);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
        String s = "Id Group;Id Annotation; Valeur Annotation;BeginTime Annotation;EndTime Annotation;Parent Annotation;Type;Name\n";
        writer.write(s);
       
        RefLinks refLinks = groupModel.getRefLinks();
        Annotation annotation;
 
        for (RefLink0 refLink : refLinks.getListRefLink()) {
                 String idAnnotation; 
               
                for (AnnotationLink annotationLink : refLink.getPosSource()) {
                    idAnnotation = annotationLink.getIdAnnotation(); 
                    String line = "";
                    // Empty ids are skipped, and so are ids that the map does not resolve.
                    if (!idAnnotation.equals("")) {
                        annotation = idToAnnotation.get(idAnnotation);
                        if (annotation != null) {
                            // Fields are joined with semicolons in the order of the header written
                            // above.
                            line = refLink.getId()+";"+annotation.getId()+";"+annotation.getValue()+";"+annotation.getBeginTimeBoundary()+";"+ annotation.getEndTimeBoundary()+";"+annotation.getParentAnnotation().getValue()+";"+refLink.getType()+";"+refLink.getValue();
                            writer.write(line);
                            writer.write("\n");
                        }
                    }
                    
                }
            
        }
        writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    }
    
    /**
     * Writes one line per pair of source and target annotations of each links entry, each side
     * with id, value, times and parent value, then the entry's type and name. An id containing a
     * colon is replaced by the source annotations of the entry it names, on either side. Example:
     * a source naming a group of two annotations and one plain target give two lines.
     */
    private void writeAndExportLinksTable_old1(String path) {
    try {           
        File f = new File(path);
        idToAnnotation = transcription.getIdToAnnotation();
        f.createNewFile();
        FileOutputStream out = new FileOutputStream(f);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
        String s = "Id Source; Valeur Source;BeginTime Source;EndTime Source;Parent Source;Id Target;Valeur Target;BeginTime Target;EndTime Target;Parent Target;Type;Name\n";
        writer.write(s);
            
        RefLinks refLinks = referencesModel.getRefLinks();
            
        for (RefLink0 refLink : refLinks.getListRefLink()) {
            for (AnnotationLink annotationLink : refLink.getPosSource()) {
                String idAnnotation = annotationLink.getIdAnnotation();
                String line = "";
                // An id differs from itself with its colons removed exactly when it contains a
                // colon.
                if (!idAnnotation.equals(idAnnotation.replaceAll(":", ""))) { // is group
                    RefLinks refLinksByGroup = null;
                    RefLink0 refLinkByGroup = null;
             
                    for (RefLinks rls : transcription.getListRefLinks()) {
                        // The part before the first colon names the table and the part after the
                        // last colon names the entry: for t2:g5 the table id is t2 and the entry
                        // id is g5, and in both scans the last match wins.
                        if(rls.getId().equals(idAnnotation.replaceAll(":.+", ""))) {                               
                            refLinksByGroup = rls;
                        }
                    }
                    
                    for (RefLink0 rl : refLinksByGroup.getListRefLink()) {
                        if(rl.getId().equals(idAnnotation.replaceAll(".+:", ""))) {
                            refLinkByGroup = rl;
                        }
                    }
                    
                    for (AnnotationLink annotationLinkByGroup : refLinkByGroup.getPosSource()) {
                        String idAnnotationByGroup = annotationLinkByGroup.getIdAnnotation(); 
                        line = "";
                        if (!idAnnotationByGroup.equals("")) {
                            Annotation annotationByGroup = idToAnnotation.get(idAnnotationByGroup);
                            if (annotationByGroup != null) {
                                // Targets are resolved inside the loop over source annotations,
                                // which yields the cross product of the two sides.
                                for (AnnotationLink annotationLinkT : refLink.getPosTarget()) {
                                    String idAnnotationT = annotationLinkT.getIdAnnotation(); 
                                    if (!idAnnotationT.equals(idAnnotationT.replaceAll(":", ""))) { // target is group
                                        RefLinks refLinksT1 = null;
                                        RefLink0 refLinkT1 = null;
                                        for (RefLinks rlsT : transcription.getListRefLinks()) {
                                            if(rlsT.getId().equals(idAnnotationT.replaceAll(":.+", ""))) {
                                                refLinksT1 = rlsT;
                                            }
                                        }
                                
                                        for (RefLink0 rlT : refLinksT1.getListRefLink()) {
                                            if(rlT.getId().equals(idAnnotationT.replaceAll(".+:", ""))) {
                                                refLinkT1 = rlT;
                                            }
                                        }
                        
                                        for (AnnotationLink annotationLinkByGroupT : refLinkT1.getPosSource()) {
                                            String idAnnotationByGroupT = annotationLinkByGroupT.getIdAnnotation(); 
                                            line = "";
                                            if (!idAnnotationByGroupT.equals("")) {
                                                Annotation annotationByGroupT = idToAnnotation.get(idAnnotationByGroupT);
                                                if (annotationByGroupT != null) {
                                                    line = annotationByGroup.getId()+";"+annotationByGroup.getValue()+";"+annotationByGroup.getBeginTimeBoundary()+";"+ annotationByGroup.getEndTimeBoundary()+";"+annotationByGroup.getParentAnnotation().getValue()+";"+annotationByGroupT.getId()+";"+annotationByGroupT.getValue()+";"+annotationByGroupT.getBeginTimeBoundary()+";"+ annotationByGroupT.getEndTimeBoundary()+";"+annotationByGroupT.getParentAnnotation().getValue()+";"+refLink.getType()+";"+refLink.getValue();
                                                    writer.write(line);
                                                    writer.write("\n");
                                                }
                                            }
                                        }
                                    } else {
                                        if (!idAnnotationT.equals("")) {
                                            Annotation annotationT = idToAnnotation.get(idAnnotationT);
                                            if (annotationT != null) {
                                                line = annotationByGroup.getId()+";"+annotationByGroup.getValue()+";"+annotationByGroup.getBeginTimeBoundary()+";"+ annotationByGroup.getEndTimeBoundary()+";"+annotationByGroup.getParentAnnotation().getValue()+";"+annotationT.getId()+";"+annotationT.getValue()+";"+annotationT.getBeginTimeBoundary()+";"+ annotationT.getEndTimeBoundary()+";"+annotationT.getParentAnnotation().getValue()+";"+refLink.getType()+";"+refLink.getValue();
                                                writer.write(line);
                                                writer.write("\n");
                                           }
                                        }

                                    }                         
                                    
                                }
                            }
                        }
            
                    }
                } else {
                    // A plain source id is resolved through the map and paired with the targets in
                    // the same way.
                    if (!idAnnotation.equals("")) {
                        Annotation annotation = idToAnnotation.get(idAnnotation);
                        if (annotation != null) {
                            for (AnnotationLink annotationLinkT : refLink.getPosTarget()) {
                                String idAnnotationT = annotationLinkT.getIdAnnotation(); 
                                if (!idAnnotationT.equals(idAnnotationT.replaceAll(":", ""))) { // target is group
                                    RefLinks refLinksT1 = null;
                                    RefLink0 refLinkT1 = null;
                                    for (RefLinks rlsT : transcription.getListRefLinks()) {
                                        if(rlsT.getId().equals(idAnnotationT.replaceAll(":.+", ""))) {
                                            refLinksT1 = rlsT;
                                        }
                                    }
                                
                                    for (RefLink0 rlT : refLinksT1.getListRefLink()) {
                                        if(rlT.getId().equals(idAnnotationT.replaceAll(".+:", ""))) {
                                            refLinkT1 = rlT;
                                        }
                                    }
                        
                                    for (AnnotationLink annotationLinkByGroupT : refLinkT1.getPosSource()) {
                                        String idAnnotationByGroupT = annotationLinkByGroupT.getIdAnnotation(); 
                                        line = "";
                                        if (!idAnnotationByGroupT.equals("")) {
                                            Annotation annotationByGroupT = idToAnnotation.get(idAnnotationByGroupT);
                                            if (annotationByGroupT != null) {
                                                line = annotation.getId()+";"+annotation.getValue()+";"+annotation.getBeginTimeBoundary()+";"+ annotation.getEndTimeBoundary()+";"+annotation.getParentAnnotation().getValue()+";"+annotationByGroupT.getId()+";"+annotationByGroupT.getValue()+";"+annotationByGroupT.getBeginTimeBoundary()+";"+ annotationByGroupT.getEndTimeBoundary()+";"+annotationByGroupT.getParentAnnotation().getValue()+";"+refLink.getType()+";"+refLink.getValue();
                                                writer.write(line);
                                                writer.write("\n");
                                            }
                                        }
                                    }
                                } else {
                                    if (!idAnnotationT.equals("")) {
                                        Annotation annotationT = idToAnnotation.get(idAnnotationT);
                                        if (annotationT != null) {
                                                line = annotation.getId()+";"+annotation.getValue()+";"+annotation.getBeginTimeBoundary()+";"+ annotation.getEndTimeBoundary()+";"+annotation.getParentAnnotation().getValue()+";"+annotationT.getId()+";"+annotationT.getValue()+";"+annotationT.getBeginTimeBoundary()+";"+ annotationT.getEndTimeBoundary()+";"+annotationT.getParentAnnotation().getValue()+";"+refLink.getType()+";"+refLink.getValue();
                                                writer.write(line);
                                                writer.write("\n");
                                        }
                                    }
                       
                                }
                            }
                        }
            
                    }
                }
                
            }   
               
        }
                     
        writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    }
   
   /**
    * Exports what the table shows. Rows come in view order, with the Id column and columns 1 to 4
    * as displayed, separated by semicolons and ended with CRLF. Each line is also printed to
    * standard output. A failed write is shown and returns false.
    */
   private boolean writeAndExportLinksTable(String path, JTable refTable) {
    try {           
        File f = new File(path);
        idToAnnotation = transcription.getIdToAnnotation();
        f.createNewFile();
        FileOutputStream out = new FileOutputStream(f);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
        String exportCSV;
        // The header and each row end with CRLF, while the group export uses LF.
        String s = "Id"+";"+"Source"+";"+"Target"+";"+"Type"+";"+"Name"+"\r\n";
        writer.write(s);
        
    // one line per table row, in the order shown by the table
    for(int i=0;i<refTable.getRowCount();i++) {
         // A null cell is written as the text null through string concatenation.
         exportCSV = ""+refTable.getValueAt(i,0) ;
            for(int j=1;j<5;j++) {
                exportCSV = exportCSV+";"+refTable.getValueAt(i,j);
            }
            writer.write(exportCSV+"\r\n");
            System.out.println(exportCSV );
    }
            
        writer.close();
        return true;
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(ELANCommandFactory.getRootFrame(transcription), e.getMessage(),
                    ElanLocale.getString("LinksViewer.JFileChooser.ExportTableLinks.Title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    
    }

    /**
     * Writes one line per links entry with each side condensed into text and followed by its
     * earliest begin and latest end time, then the entry's type and name. The model's display mode
     * decides how a group reference appears: in mode 1 its annotations join the direct ones and
     * all values are written in order of begin time, in mode 2 its name is written in square
     * brackets, and in mode 3 its type in braces.
     */
    private void writeAndExportLinksTable_old(String path) {
    try {

        File f = new File(path);
        idToAnnotation = transcription.getIdToAnnotation();
        f.createNewFile();
        FileOutputStream out = new FileOutputStream(f);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
        String s = "Id"+";"+"Sources"+";"+"BeginTime"+";"+"EndTime"+";"+"Targets"+";"+"BeginTime"+";"+"EndTime"+";"+"Type"+";"+"Name"+"\n";
        writer.write(s);
            
        RefLinks refLinks = referencesModel.getRefLinks();
            
        int counter = 1;
        
        RefLinks refLinksByGroup = null;
        RefLink0 refLinkByGroup = null;
        Annotation annotation;
        Annotation annotationByGroup;
        String idAnnotation; 
        String idAnnotationByGroup;
        long beginTimeSource;
        long endTimeSource;
        long beginTimeTarget;
        long endTimeTarget; 
        
        for (RefLink0 refLink : refLinks.getListRefLink()) {
                String annotationsValuesSource = "";
                String annotationsValuesTargets = "";
                beginTimeSource = 0;
                endTimeSource = 0;
                beginTimeTarget = 0;
                endTimeTarget = 0; 
                
            String line ="";
            
            refLinksByGroup = null;
            refLinkByGroup = null;

            List<Long> beginTimes = new ArrayList<Long>();
            List<Annotation> listAllAnnotationsByGroup = new ArrayList<Annotation>();
            List<Annotation> listAnnotationsByGroup = new ArrayList<Annotation>();
            for (AnnotationLink annotationLink : refLink.getPosSource()) {
                idAnnotation = annotationLink.getIdAnnotation();
                // Group references are resolved as in writeAndExportLinksTable_old1, through the
                // parts before the first and after the last colon.
                if (!idAnnotation.equals(idAnnotation.replaceAll(":", ""))) { //is group 
                    for (RefLinks rls : transcription.getListRefLinks()) {
                        if(rls.getId().equals(idAnnotation.replaceAll(":.+", ""))) {
                            refLinksByGroup = rls;
                        }
                    }
            
                    for (RefLink0 rl : refLinksByGroup.getListRefLink()) {
                        if(rl.getId().equals(idAnnotation.replaceAll(".+:", ""))) {
                            refLinkByGroup = rl;
                        }
                    }
                    // In mode 1 a group contributes annotations to be sorted; in modes 2 and 3 it
                    // contributes its bracketed name or braced type to the text at once.
                    if (referencesModel.getModeDisplay().equals("1")) {
                        for (AnnotationLink annotationLinkByGroup : refLinkByGroup.getPosSource()) {
                            idAnnotationByGroup = annotationLinkByGroup.getIdAnnotation();
                            annotationByGroup = idToAnnotation.get(idAnnotationByGroup);
                            if (annotationByGroup != null) {
                                beginTimes.add(annotationByGroup.getBeginTimeBoundary());
                                listAllAnnotationsByGroup.add(annotationByGroup);
                            }      
                        }
                    } else {
                        if (referencesModel.getModeDisplay().equals("2")) {
                            annotationsValuesSource = annotationsValuesSource + " "+"["+refLinkByGroup.getValue()+"]"+" ";
                        } else {
                            if (referencesModel.getModeDisplay().equals("3")) { // type
                                annotationsValuesSource = annotationsValuesSource + " "+"{"+refLinkByGroup.getType()+"}"+" ";
                            }
                        }
                    } 
                    // Every referenced group's source annotations are collected here whatever the
                    // mode, so the source time range includes them in modes 2 and 3 as well.
                    for (AnnotationLink annotationLinkByGroup : refLinkByGroup.getPosSource()) {
                        idAnnotationByGroup = annotationLinkByGroup.getIdAnnotation();
                        annotationByGroup = idToAnnotation.get(idAnnotationByGroup);
                        if (annotationByGroup != null) {
                            beginTimes.add(annotationByGroup.getBeginTimeBoundary());
                            listAllAnnotationsByGroup.add(annotationByGroup);
                        }      
                    }
                } else { //is not group
                    if (!idAnnotation.equals("")) {
                        annotation = idToAnnotation.get(idAnnotation);
                        if (annotation != null) {
                            // Outside mode 1 a direct annotation's value is appended in list
                            // order; in mode 1 it waits for the sort.
                            if (!referencesModel.getModeDisplay().equals("1")) {
                                annotationsValuesSource = annotationsValuesSource + annotation.getValue()+" ";
                            } else {
                                beginTimes.add(annotation.getBeginTimeBoundary());
                                listAllAnnotationsByGroup.add(annotation);
                            }
                        }
                    }
                }
            }
            // Zero marks an unset begin or end, so a side with no annotation found gets 0 and 0.
            for (Annotation aL : listAllAnnotationsByGroup) {
                    if (beginTimeSource == 0 || aL.getBeginTimeBoundary() < beginTimeSource) {
                        beginTimeSource = aL.getBeginTimeBoundary();
                    }
                    if (endTimeSource == 0 || aL.getEndTimeBoundary() > endTimeSource) {
                        endTimeSource = aL.getEndTimeBoundary();
                    }
            }
            if (referencesModel.getModeDisplay().equals("1")) {
                Collections.sort(beginTimes);
                for (Long l : beginTimes) {
                 long bt = l.longValue();
                    for (Annotation aL : listAllAnnotationsByGroup) {  
                        // The contains check on listAnnotationsByGroup writes each annotation
                        // once, even when it was collected twice or shares its begin time with
                        // another.
                        if (bt == aL.getBeginTimeBoundary() && (!listAnnotationsByGroup.contains(aL))) {
                            listAnnotationsByGroup.add(aL);
                            annotationsValuesSource += aL.getValue()+" ";
                        }
                    }
                }
            }
            
            // A fresh list for the target side; beginTimes and listAnnotationsByGroup keep the
            // entries from the source side.
            listAllAnnotationsByGroup = new ArrayList<Annotation>();
            for (AnnotationLink annotationLinkTarget : refLink.getPosTarget()) {
                idAnnotation = annotationLinkTarget.getIdAnnotation();
                if (!idAnnotation.equals(idAnnotation.replaceAll(":", ""))) { //is group
                    for (RefLinks rls : transcription.getListRefLinks()) {
                        if(rls.getId().equals(idAnnotation.replaceAll(":.+", ""))) {
                            refLinksByGroup = rls;
                        }
                    }
            
                    for (RefLink0 rl : refLinksByGroup.getListRefLink()) {
                        if(rl.getId().equals(idAnnotation.replaceAll(".+:", ""))) {
                            refLinkByGroup = rl;
                        }
                    }
                    
                    if (referencesModel.getModeDisplay().equals("1")) {
                        for (AnnotationLink annotationLinkByGroup : refLinkByGroup.getPosSource()) {
                            idAnnotationByGroup = annotationLinkByGroup.getIdAnnotation();
                            if (!idAnnotationByGroup.equals("")) {
                                annotationByGroup = idToAnnotation.get(idAnnotationByGroup);
                                if (annotationByGroup != null) {
                                    beginTimes.add(annotationByGroup.getBeginTimeBoundary());
                                    listAllAnnotationsByGroup.add(annotationByGroup);
                                }
                            }
                        }
                    } else {
                        if (referencesModel.getModeDisplay().equals("2")) {
                            annotationsValuesTargets = annotationsValuesTargets + " "+"["+refLinkByGroup.getValue()+"]"+" ";
                        } else {
                            if (referencesModel.getModeDisplay().equals("3")) { // type
                                annotationsValuesTargets = annotationsValuesTargets + " "+"{"+refLinkByGroup.getType()+"}"+" ";
                            }
                        }
                    }
                } else { //is not group
                    if (!idAnnotation.equals("")) {
                        annotation = idToAnnotation.get(idAnnotation);
                        if (annotation != null) {
                            if (!referencesModel.getModeDisplay().equals("1")) {
                                annotationsValuesTargets = annotationsValuesTargets + annotation.getValue()+" ";
                            } else {
                                beginTimes.add(annotation.getBeginTimeBoundary());
                                listAllAnnotationsByGroup.add(annotation);
                            }
                        }
                    }
                }
            }
                if (referencesModel.getModeDisplay().equals("1")) {
                    Collections.sort(beginTimes);
                    for (Long l : beginTimes) {
                        long bt = l.longValue();
                        for (Annotation aL : listAllAnnotationsByGroup) {       
                            if (bt == aL.getBeginTimeBoundary() && (!listAnnotationsByGroup.contains(aL))) {
                                listAnnotationsByGroup.add(aL);
                                annotationsValuesTargets = annotationsValuesTargets + aL.getValue()+" ";
                            }
                        }
                    }
                }
            for (Annotation aLT : listAllAnnotationsByGroup) {
                    if (beginTimeTarget == 0 || aLT.getBeginTimeBoundary() < beginTimeTarget) {
                        beginTimeTarget = aLT.getBeginTimeBoundary();
                    }
                    if (endTimeTarget == 0 || aLT.getEndTimeBoundary() > endTimeTarget) {
                        endTimeTarget = aLT.getEndTimeBoundary();
                    }
            }
            // The line starts with the source text, and Type and Name come from the entry.
            line = line + annotationsValuesSource+";"+beginTimeSource+";"+endTimeSource+";"+annotationsValuesTargets+";"+beginTimeTarget+";"+endTimeTarget+";"+refLink.getType()+";"+refLink.getValue();
            writer.write(line);
           
            
            writer.write("\n");
            counter++;
        
        }
            
            writer.close();
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Handles every menu item and both buttons. Context menu items and buttons are recognised by
     * the identity of the event source, and menu bar items by their action command strings. The
     * two group items are tested in a chain of their own, so every event passes through both
     * chains but matches at most one branch.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == menuItemRemoveCurrentGroup) {
            // Row values are read through the view, and the Id minus one is the index in the
            // model's list.
            int rowGroup = groupTable.getSelectedRow();
            if (rowGroup >= 0) {
                int columnLink = (Integer) groupTable.getValueAt(rowGroup, 0);
                // When the links table uses this group the user is asked first; on yes the links
                // are updated before the row is removed, while Id minus one still indexes this
                // group, and on no nothing changes.
                if (referencesModel.verifyGroupInLinks(transcription, groupModel.getRefLinks(), columnLink-1)) {

                    int answer = JOptionPane.showConfirmDialog(ELANCommandFactory.getRootFrame(
                                transcription),
                            "This group is used by the table of links. Its removal will result in modifying links. Do  you Want to delete it?",
                            "Alert", JOptionPane.YES_NO_OPTION);

                    if (answer == JOptionPane.YES_OPTION) {
                        transcription.setChanged();
                        referencesModel.deleteGroupFromLinks(transcription, groupModel.getRefLinks(), columnLink-1);
                        groupModel.removeCurrentRow(columnLink-1);
                        groupTable.setModel(groupModel);
                        referencesTable.repaint();
                        groupTable.repaint();
                    }
               } else {
                    // A group that no link uses is removed without asking.
                    transcription.setChanged();
                    groupModel.removeCurrentRow(columnLink-1);
                    groupTable.setModel(groupModel);
                    groupTable.repaint();
               }
            }
            
        } else {
            // Acts on the entry of the selected row and clears the selection afterwards; with no
            // row selected nothing happens.
            if (e.getSource() == menuItemRemoveSelectedAnnotations) {
                int rowGroup = groupTable.getSelectedRow();
                if (rowGroup >= 0) {
                    int columnLink = (Integer) groupTable.getValueAt(rowGroup, 0);
                    transcription.setChanged();
                    groupModel.removeSelectedAnnotations(columnLink-1);
                    groupTable.setModel(groupModel);
                    groupTable.repaint();
                    groupTable.clearSelection();
                }
            } 
        }
        // Removes the selected links entry through its Id and clears the selection; with nothing
        // selected the menu item does nothing.
        if (e.getSource() == menuItemRemoveCurrentLink) {
            int rowLink = referencesTable.getSelectedRow();
            if (rowLink >= 0) {
                int columnLink = (Integer) referencesTable.getValueAt(rowLink, 0);
                transcription.setChanged();
                referencesModel.removeCurrentRow(columnLink-1);
                referencesTable.setModel(referencesModel);

                referencesTable.repaint();
                referencesTable.clearSelection();
            }
        } else {
            // The source and target removals act on the selected entry's Id minus one and leave
            // the selection in place.
            if (e.getSource() == menuItemRemoveSelectedSources) {
                int rowLink = referencesTable.getSelectedRow();
                if (rowLink >= 0) {
                    int columnLink = (Integer) referencesTable.getValueAt(rowLink, 0);
                    transcription.setChanged();
                    referencesModel.removeSources(columnLink-1);
                    referencesTable.setModel(referencesModel);
                    referencesTable.repaint();
                }
        
            } else {
                if (e.getSource() == menuItemRemoveSelectedTargets) {
                    int rowLink = referencesTable.getSelectedRow();
                    if (rowLink >= 0) {
                        int columnLink = (Integer) referencesTable.getValueAt(rowLink, 0);
                        transcription.setChanged();
                        referencesModel.removeTargets(columnLink-1);
                        referencesTable.setModel(referencesModel);
                        referencesTable.repaint();
                    }
                
                } else {
                    // Builds a new group entry from all selected groups: their source links are
                    // concatenated in selection order, duplicates included, and the result goes to
                    // addRow with index 0.
                    if (e.getSource() == menuItemCreateNewGroup) {
                        transcription.setChanged();
                        int[] selectedRows = groupTable.getSelectedRows();
                        List<AnnotationLink> listAnnotations = new ArrayList<AnnotationLink>();
                        String name = "";
                        for (int rowNumber : selectedRows) {         
                            int columnGroup = (Integer) groupTable.getValueAt(rowNumber, 0);
                            RefLink0 refLink = groupModel.getRefLinks().getListRefLink().get(columnGroup - 1);
                            // Non-empty names are joined with +, so groups named A, an empty one
                            // and B give A+B.
                            if (name.equals("") && (!refLink.getValue().equals(""))){
                                name += refLink.getValue();
                            } else {
                                if (!name.equals("") && (!refLink.getValue().equals(""))) {
                                name += "+"+refLink.getValue();
                                }
                            }
                            listAnnotations.addAll(refLink.getPosSource());
                        }   
                        // The merged name is passed with the links, and the table is redrawn with
                        // its selection cleared.
                        groupModel.addRow(listAnnotations,0,name);
                        groupTable.setModel(groupModel);
                        groupTable.repaint();
                        groupTable.clearSelection();
                    } else {
                        // Adds each selected group as a source of the selected links entry,
                        // through the group's Id minus one and the links entry's Id minus one.
                        if (e.getSource() == source) {
                            int[] selectedRows = groupTable.getSelectedRows();
                            int counter = 0;
                            int lastRow = 0;
                            for (int rowGroup : selectedRows) {
                                RefLinks refLinks;

                                // The links selection is read again for each group.
                                int rowReference = referencesTable.getSelectedRow();

                                int columnGroup = 0;
                                if (rowGroup >= 0) {
                                    columnGroup = (Integer) groupTable.getValueAt(rowGroup, 0);
                                }

                                int columnReferences = 0;
                                if (rowReference >= 0) {
                                    columnReferences = (Integer) referencesTable.getValueAt(rowReference, 0);
                                }

                                // With no links row selected, the first group is passed with index
                                // -1 and lastRow is set to the row count plus one, so every
                                // further group goes to the index just past the rows that existed
                                // before: with 5 rows and 3 groups selected the calls get -1, 5
                                // and 5.
                                if (columnReferences == 0 && counter == 0) {
                                    counter++;
                                    lastRow = referencesTable.getRowCount() + 1;
                                } else {
                                    if (columnReferences == 0 && counter > 0) {
                                        columnReferences = lastRow;
                                    }
                                }

                                refLinks = groupModel.getRefLinks();
                                // The group table's data is passed so the links model can refer to
                                // the chosen entry.
                                referencesModel.addSource(transcription, refLinks, columnGroup - 1, columnReferences - 1);
                            }
                            transcription.setChanged();
                        } else {
                            // Same rule as Source, applied to targets; the links selection is
                            // cleared afterwards.
                            if (e.getSource() == target) {
                                    int[] selectedRows = groupTable.getSelectedRows();
                                    int counter = 0;
                                    int lastRow = 0;
                                    for (int rowGroup : selectedRows) {
                                        RefLinks refLinks;

                                        int rowReference = referencesTable.getSelectedRow();

                                        int columnGroup = 0;
                                        if (rowGroup >= 0) {
                                            columnGroup = (Integer) groupTable.getValueAt(rowGroup, 0);
                                        }

                                        int columnReferences = 0;
                                        if (rowReference >= 0) {
                                            columnReferences = (Integer) referencesTable.getValueAt(rowReference, 0);
                                        }

                                        if (columnReferences == 0 && counter == 0) {
                                            counter++;
                                            lastRow = referencesTable.getRowCount() + 1;
                                        } else {
                                            if (columnReferences == 0 && counter > 0) {
                                                columnReferences = lastRow;
                                            }
                                        }

                                        refLinks = groupModel.getRefLinks();
                                        referencesModel.addTargets(refLinks, columnGroup - 1, columnReferences - 1);
                                    }
                                    // Clearing the selection means the next Target click with no
                                    // new selection takes the no-row path again.
                                    referencesTable.clearSelection();
                                    transcription.setChanged();
                            } else {
                                if (e.getSource() == menuItemExportGroup) {
                                    exportTable("group",null);
                                } else {
                                    if (e.getSource() == menuItemExportLinks) {
                                        exportTable("links",referencesTable);

                                    } else {
                                        // The delete items ask for confirmation inside their own
                                        // methods.
                                        if (e.getSource() == menuItemDeleteTableGroup) {
                                            deleteCurrentGroupTable();                          
                                        } else {
                                            if (e.getSource() == menuItemDeleteTableLinks) {
                                                deleteCurrentLinksTable();
                                            } else {
                                                // Menu bar commands are compared with the constant
                                                // strings assigned to the items in initComponents.
                                                if (e.getActionCommand() == CREATE_TABLE) {
                                                    CreateRefLinksDialog createLinksDialog = new CreateRefLinksDialog(this, transcription,"group");
                                                    createLinksDialog.setLocationRelativeTo(this.getParent());
                                                    transcription.setChanged();
                                        
                                                } else {
                                                    // The open dialog receives this viewer and the
                                                    // transcription, and the transcription is marked
                                                    // changed once the dialog has been created.
                                                    if (e.getActionCommand() == OPEN_TABLE) {
                                                        OpenRefLinksDialogNew openLinksDialog = new OpenRefLinksDialogNew(this, transcription);
                                                        openLinksDialog.setLocationRelativeTo(this.getParent());               
                                                        // Source and Target act only once a links table is
                                                        // open. Their listeners are added here, or at start
                                                        // when a table name is stored, and removed when the
                                                        // links table is deleted. Removing first keeps one
                                                        // listener when the dialog is opened again.
                                                        source.removeActionListener(this);
                                                        source.addActionListener(this);
                                                        target.removeActionListener(this);
                                                        target.addActionListener(this);
                                                        transcription.setChanged();
                                        
                                                    } else {
                                                        // The vocabulary dialog receives this viewer, and
                                                        // the transcription is marked changed afterwards.
                                                        if (e.getActionCommand() == USE_CONTROLLED_VOCABULARY) {
                                                            UsedControlledVocabularyDialog usedControlledVocabularyDialog = new UsedControlledVocabularyDialog(this, transcription);
                                                            usedControlledVocabularyDialog.setLocationRelativeTo(this.getParent());
                                                            transcription.setChanged();                 
                                        
                                                        } else {
                                                            if (e.getActionCommand() == DISPLAY_SETTINGS) {
                                                                // A missing display mode becomes 1 for the dialog
                                                                // only; nothing is stored here.
                                                                String modeDisplay = (String)getPreference(REFERENCE_DISPLAY, transcription);
                                                                if (modeDisplay == null){
                                                                    modeDisplay = "1";
                                                                }
                                                                DisplaySettingsDialog displaySettingsDialog = new DisplaySettingsDialog(this, transcription, modeDisplay);
                                                                displaySettingsDialog.setLocationRelativeTo(this.getParent());
                                                                transcription.setChanged();
                                                            } else if (e.getActionCommand() == IMPORT_TABLE) {
                                                                // The dialog asks for the file and adds its tables
                                                                // to the transcription, where Open lists them.
                                                                new ImportRefLinksDialog(this, transcription);
                                                                transcription.setChanged();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds one semicolon-joined line per row of the given table from the Id and columns 1 to 4,
     * printing the row count, each column index pair and each line to standard output along the
     * way.
     */
    private String[] exportLinks(JTable refTable) {
            System.out.println("nb de lignes="+referencesTable.getRowCount());
            String[] exportCSV = new String[referencesTable.getRowCount()];
    for(int i=0;i<refTable.getRowCount()-1;i++){
            
        exportCSV[i] = ""+refTable.getValueAt(i,0) ;
            for(int j=1;j<5;j++) {
                System.out.println(i+" > "+j);
                
                exportCSV[i] = exportCSV[i]+";"+refTable.getValueAt(i,j);
            }
            System.out.println(exportCSV[i] );
                
        }
            return exportCSV;
    }
       
    
    /**
     * Asks for confirmation, naming the table, then removes the current links table object from
     * the transcription's list, resets the links side and detaches this viewer from Source and
     * Target, so the buttons do nothing until a table is opened again.
     */
    private void deleteCurrentLinksTable() {
         List<RefLinks> listRefLinks = transcription.getListRefLinks();
         RefLinks refLinks = referencesModel.getRefLinks();
         int answer = JOptionPane.showConfirmDialog(ELANCommandFactory.getRootFrame(
                                transcription),
                                "Do  you Want to remove the table \"" + referencesModel.getReferenceName()+"\" ?",
                                "Alert", JOptionPane.YES_NO_OPTION);

         if (answer == JOptionPane.YES_OPTION) {
             transcription.setChanged();
                    // The object is removed from the transcription's list by identity of the
                    // current model's data.
                    listRefLinks.remove(refLinks);
                    updateLinksTableDelete();
             source.removeActionListener(this);
             target.removeActionListener(this);

                    
          }
     }
     /**
      * Group counterpart of deleteCurrentLinksTable: after confirmation it removes the current
      * group table from the transcription's list and resets the group side; this method does not
      * touch the links table.
      */
     private void deleteCurrentGroupTable() {
         List<RefLinks> listRefLinks = transcription.getListRefLinks();
         RefLinks refLinks = groupModel.getRefLinks();
         int answer = JOptionPane.showConfirmDialog(ELANCommandFactory.getRootFrame(
                                transcription), "Do  you Want to remove the table \"" 
                                + groupModel.getGroupName()+"\" ?", "Alert", JOptionPane.YES_NO_OPTION);

         if (answer == JOptionPane.YES_OPTION) {
             transcription.setChanged();
             listRefLinks.remove(refLinks);
             updateGroupTableDelete();
                    
          }
     }
    
    /**
     * Edit events of the transcription are not acted on.
     */
    @Override
    public void ACMEdited(ACMEditEvent e) {
    }

    /**
     * This viewer is not bound to a tier: the tier passed in is ignored and getTier returns null.
     */
    @Override
    public void setTier(Tier tier) {
    }

    /**
     * Media controller events are ignored.
     */
    @Override
    public void controllerUpdate(ControllerEvent event) {
    }

    /**
     * Selection, active annotation, locale and preference notifications are ignored; the tables
     * change only through the update methods and the menus.
     */
    @Override
    public void updateSelection() {
    }

    @Override
    public void updateActiveAnnotation() {
    }

    @Override
    public void updateLocale() {
    }

    @Override
    public void preferencesChanged() {
    }

    @Override
    public Tier getTier() {
        return null;
    }

    /**
     * @return the transcription
     */
    public TranscriptionImpl getTranscription() {
        return transcription;
    }

    /**
     * @param transcription the transcription to set
     */
    public void setTranscription(TranscriptionImpl transcription) {
        // Replaces the field only; the models and the stored preferences stay tied to the earlier
        // transcription until an update method builds new models.
        this.transcription = transcription;
    }

    /**
     * @return the groupModel
     */
    public GroupTableModel getGroupModel() {
        return groupModel;
    }

    /**
     * @param groupModel the groupModel to set
     */
    public void setGroupModel(GroupTableModel groupModel) {
        // Only the field changes; the table keeps showing its own model until an update calls
        // setModel, and methods such as updateGroupTableSelectLinks reset the field from the
        // table.
        this.groupModel = groupModel;
    }

    /**
     * @return the referencesModel
     */
    public ReferencesTableModel getReferencesModel() {
        return referencesModel;
    }

    /**
     * @param referencesModel the referencesModel to set
     */
    public void setReferencesModel(ReferencesTableModel referencesModel) {
        // Only the field changes; the links table keeps its model until an update calls setModel.
        this.referencesModel = referencesModel;
    }

    /**
     * @return the controlledVocabulary
     */
    public String getControlledVocabulary() {
        return controlledVocabulary;
    }

    /**
     * @param controlledVocabulary the controlledVocabulary to set
     */
    public void setControlledVocabulary(String controlledVocabulary) {
        this.controlledVocabulary = controlledVocabulary;
    }

    /**
     * Mouse events on the viewer itself are ignored; the tables use their own adapters from
     * initTable.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent arg0) {
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
    }

    @Override
    public void mouseReleased(MouseEvent arg0) {
    }

    /**
     * Same Escape handling as the adapters on the two tables: the time line's selected tags are
     * emptied in place and that viewer repainted.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        List<Tag2D> selectedAnnotations = getViewerManager().getTimeLineViewer().getSelectedAnnotations();
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
          selectedAnnotations.clear();
          getViewerManager().getTimeLineViewer().repaint();
       }
    }

    @Override
    public void keyReleased(KeyEvent arg0) {
    }

    @Override
    public void keyTyped(KeyEvent arg0) {
    }

    /**
     * @return the redo
     */
    public boolean isRedo() {
        return redo;
    }

    /**
     * @param redo the redo to set
     */
    public void setRedo(boolean redo) {
        // Setting false makes the next add calls reuse redoGroup or redoReference instead of
        // reading the table selection.
        this.redo = redo;
    }

    /**
     * @return the undo
     */
    public boolean isUndo() {
        return undo;
    }

    /**
     * @param undo the undo to set
     */
    public void setUndo(boolean undo) {
        this.undo = undo;
    }
}
