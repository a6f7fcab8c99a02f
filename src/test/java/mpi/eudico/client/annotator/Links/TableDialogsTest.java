/*
 * Drives the Table and Parameters menus of the links editor through GuiFixture. The tests check
 * both what the tables show and what ends up in the transcription's link sets. Each test starts on
 * a freshly opened sample and leaves no window behind.
 */
package mpi.eudico.client.annotator.Links;

import static mpi.eudico.client.annotator.GuiFixture.answer;
import static mpi.eudico.client.annotator.GuiFixture.await;
import static mpi.eudico.client.annotator.GuiFixture.cell;
import static mpi.eudico.client.annotator.GuiFixture.choose;
import static mpi.eudico.client.annotator.GuiFixture.edt;
import static mpi.eudico.client.annotator.GuiFixture.find;
import static mpi.eudico.client.annotator.GuiFixture.onEdt;
import static mpi.eudico.client.annotator.GuiFixture.popup;
import static mpi.eudico.client.annotator.GuiFixture.select;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import mpi.eudico.client.annotator.GuiFixture;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;

import org.junit.Rule;
import org.junit.Test;

public class TableDialogsTest {
    /**
     * The rule opens the sample before each test and disposes every window after it.
     */
    @Rule
    public GuiFixture gui = new GuiFixture();

    /**
     * The combo box at this position in the dialog's depth-first component order.
     */
    private static JComboBox combo(JFrame dialog, int index) {
        return find(dialog, JComboBox.class).get(index);
    }

    /**
     * Summarises a column's combo-box editor as item count, first item and third item, so "3
     * coreference repetition" means three entries with coreference first and repetition third.
     */
    private static Object comboEditorItems(JTable table, int column) {
        DefaultCellEditor editor = (DefaultCellEditor) table.getColumnModel().getColumn(column).getCellEditor();
        JComboBox box = (JComboBox) editor.getComponent();
        return box.getItemCount() + " " + box.getItemAt(0) + " " + box.getItemAt(2);
    }

    @Test
    public void newCreatesEmptyTablesThatFillFromGroups() throws Exception {
        gui.fill("Table", "New", "New table", "Create tables", dialog -> {
            find(dialog, JTextField.class).get(0).setText("topics");
            find(dialog, JTextField.class).get(1).setText("relations");
        });
        assertEquals("Group : topics", gui.title(gui.groupTable));
        assertEquals("Links : relations", gui.title(gui.linksTable));
        assertEquals(0, gui.groupTable.getRowCount());
        assertEquals(0, gui.linksTable.getRowCount());
        // The sample holds two link sets, so the new group and links tables are appended at
        // indexes 2 and 3, their ids suffixed "_group" and "_reference".
        RefLinks topics = gui.transcription.getListRefLinks().get(2);
        RefLinks relations = gui.transcription.getListRefLinks().get(3);
        assertEquals("topics_group", topics.getId());
        assertEquals("Group", topics.getRefType());
        assertEquals("relations_reference", relations.getId());
        assertEquals("Link", relations.getRefType());

        // The asserts below expect Merge Groups to give the topics table a group grl4. They expect
        // the source and target buttons, each pressed with row 0 of its table selected, to make
        // grl4 both the first source and the first target of the relations link.
        await(popup(gui.groupTable, "Merge Groups"));
        select(gui.groupTable, 0);
        edt(() -> gui.viewer.source.doClick());
        select(gui.linksTable, 0);
        edt(() -> gui.viewer.target.doClick());
        RefLink0 link = relations.getListRefLink().get(0);
        assertEquals("grl4", topics.getListRefLink().get(0).getId());
        assertEquals("grl4", link.getPosSource().get(0).getIdAnnotation());
        assertEquals("grl4", link.getPosTarget().get(0).getIdAnnotation());

        // an empty name creates no table of its kind
        gui.fill("Table", "New", "New table", "Create tables", dialog -> find(dialog, JTextField.class).get(1).setText("more"));
        // The four sets from before plus the single links table named "more"; the group table on
        // screen stays topics.
        assertEquals(5, gui.transcription.getListRefLinks().size());
        assertEquals("Group : topics", gui.title(gui.groupTable));
    }

    @Test
    public void controlledVocabularyFeedsTheTypeEditors() throws Exception {
        gui.fill("Parameters", "Controlled Vocabulary", "Controlled Vocabulary", "Apply", dialog -> {
            // The vocabulary combo offers an empty first item ahead of the vocabulary names;
            // choosing linkTypes in both combos binds it to the type columns of both tables.
            assertEquals("", combo(dialog, 0).getItemAt(0));
            combo(dialog, 0).setSelectedItem("linkTypes");
            combo(dialog, 1).setSelectedItem("linkTypes");
        });
        assertEquals("3 coreference repetition", onEdt(() -> comboEditorItems(gui.groupTable, 2)));
        assertEquals("3 coreference repetition", onEdt(() -> comboEditorItems(gui.linksTable, 3)));
        // Editing the cell writes through the table model into the link's cveId.
        edt(() -> gui.linksTable.setValueAt("repetition", 0, 3));
        assertEquals("repetition", cell(gui.linksTable, 0, 3));
        assertEquals("repetition", gui.viewer.getReferencesModel().getListRefLink().get(0).getCveId());
    }

    @Test
    public void displaySettingsSwitchHowGroupsShowInLinks() throws Exception {
        // After this call, row 2 of the links table shows a group of the sample, while row 0 stays
        // a link of annotations.
        edt(() -> gui.viewer.getReferencesModel().addSource(gui.transcription, gui.viewer.getGroupModel().getRefLinks(), 0, -1));
        assertEquals("the cat ", cell(gui.linksTable, 2, 1));
        // Per the asserts here, setting 0 shows a group as its annotations' values, 1 wraps them
        // in brackets and 2 shows the group's name in braces.
        gui.fill("Parameters", "Display settings", "Display settings", "Apply", dialog -> combo(dialog, 0).setSelectedIndex(1));
        assertEquals(" [the cat] ", cell(gui.linksTable, 2, 1));
        // a link of annotations keeps showing their values
        assertEquals("point ", cell(gui.linksTable, 0, 1));
        gui.fill("Parameters", "Display settings", "Display settings", "Apply", dialog -> {
            // The dialog reopens on the setting applied last.
            assertEquals(1, combo(dialog, 0).getSelectedIndex());
            combo(dialog, 0).setSelectedIndex(2);
        });
        assertEquals(" {noun phrase} ", cell(gui.linksTable, 2, 1));
    }

    /**
     * Import opens a modal file chooser, so the menu is clicked without waiting; the latch is
     * handed back to be awaited after any message is answered.
     */
    private CountDownLatch importFile(String path) throws Exception {
        CountDownLatch done = gui.menu("Table", "Import");
        choose(new File(path));
        return done;
    }

    @Test
    public void importAddsTheGroupsOfALinksFile() throws Exception {
        // An .eaf file is refused with a message and adds no set, leaving the sample's two.
        CountDownLatch done = importFile("src/main/resources/samples/sample.eaf");
        assertEquals("invalide file format", answer(JOptionPane.OK_OPTION));
        await(done);
        assertEquals(2, gui.transcription.getListRefLinks().size());

        await(importFile("src/main/resources/samples/sample.eaflinks"));
        assertEquals("gestures_group", gui.transcription.getListRefLinks().get(2).getId());
        // a second import of the same table asks to rename it
        done = importFile("src/main/resources/samples/sample.eaflinks");
        // YES accepts the rename, so the second copy gets the id gestures_1_group.
        answer(JOptionPane.YES_OPTION);
        await(done);
        assertEquals("gestures_1_group", gui.transcription.getListRefLinks().get(3).getId());

        // Opening gestures shows the imported groups, their cells reading the values of the
        // annotations they hold.
        gui.fill("Table", "Open", "Open table", "Open tables", dialog -> combo(dialog, 0).setSelectedItem("gestures"));
        assertEquals("Group : gestures", gui.title(gui.groupTable));
        assertEquals("the point ", cell(gui.groupTable, 0, 1));
        assertEquals("wave down ", cell(gui.groupTable, 1, 1));
    }
}
