/*
 * Drives the links viewer through a GUI fixture that shows a sample transcription with a group
 * table, a links table and a timeline. Each test acts through popup menus, dialogs, button clicks,
 * mouse and key events or public viewer calls, then reads back table cells, titles, timeline
 * pixels or the transcription's link sets. A popup action returns a latch that is awaited only
 * after its file chooser or message dialogs have been answered, because the action blocks until
 * those modal dialogs close. JUnit makes a new instance for each test, so each test gets its own
 * fixture and temporary folder.
 */
package mpi.eudico.client.annotator.viewer;

import static mpi.eudico.client.annotator.GuiFixture.answer;
import static mpi.eudico.client.annotator.GuiFixture.await;
import static mpi.eudico.client.annotator.GuiFixture.cell;
import static mpi.eudico.client.annotator.GuiFixture.choose;
import static mpi.eudico.client.annotator.GuiFixture.edt;
import static mpi.eudico.client.annotator.GuiFixture.onEdt;
import static mpi.eudico.client.annotator.GuiFixture.popup;
import static mpi.eudico.client.annotator.GuiFixture.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import mpi.eudico.client.annotator.GuiFixture;
import mpi.eudico.server.corpora.clom.AnnotationLink;
import mpi.eudico.server.corpora.clom.RefLink0;
import mpi.eudico.server.corpora.clom.RefLinks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinksViewerTest {
    /**
     * Each test gets a fresh directory for the exported CSV files and the rewritten .eaf, and the
     * directory is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Supplies the viewer, its two tables and the transcription that every test reads from.
     */
    @Rule
    public GuiFixture gui = new GuiFixture();

    /**
     * Each id becomes one link made with the flag true, for example links("a6") gives a
     * one-element list. Arrays.asList returns a fixed-size list, so callers can replace elements
     * but can't add or remove them.
     */
    private static List<AnnotationLink> links(String... ids) {
        AnnotationLink[] links = new AnnotationLink[ids.length];
        for (int i = 0; i < ids.length; i++) {
            links[i] = new AnnotationLink(ids[i], true);
        }
        return Arrays.asList(links);
    }

    /** Adds the group table "extra", with the one group "waving", to the transcription. */
    private void addExtraGroup() {
        // The id ends in "_group", and later the table title reads "extra", so the shown name
        // drops that suffix.
        RefLinks extra = new RefLinks("extra_group");
        extra.setRefType("Group");
        // The group's value is "waving", but the tests read "wave " in the annotation column, so
        // that cell joins the values of the group's annotations rather than showing the group
        // value.
        extra.addRefLink(new RefLink0("grl9", "waving", links("a6")));
        // The set goes straight into the transcription's list, so it shows only after a table is
        // opened or a viewer call names it.
        gui.transcription.getListRefLinks().add(extra);
    }

    /** Opens the tables through Table > Open, which also makes Source and Target act. */
    private void openTables() throws Exception {
        // The callback leaves the dialog's fields untouched, so the tables it preselects are the
        // ones that get opened.
        gui.fill("Table", "Open", "Open table", "Open tables", dialog -> { });
    }

    @Test
    public void startShowsTheFirstTablesBesideTheTimeline() throws Exception {
        // The start title has two spaces before the colon, while a title set through the Open
        // dialog has one, and each assertion pins its exact form.
        assertTrue(gui.viewer.isShowing());
        assertEquals("Group  : phrases", gui.title(gui.groupTable));
        assertEquals("Links : alignments", gui.title(gui.linksTable));
        assertEquals(3, gui.groupTable.getRowCount());
        assertEquals("the cat ", cell(gui.groupTable, 0, 1));
        assertEquals("cat ", cell(gui.linksTable, 0, 2));
        assertEquals(3, gui.viewer.getViewerManager().getTimeLineViewer().getVisibleTiers().size());

        // Starts the editor's main class in a separate JVM with this JVM's class path and a file
        // that doesn't exist. It must exit with status 1 and print text beginning with "Usage",
        // with stderr merged into stdout.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "mpi.eudico.client.annotator.LinksEditor", "missing.eaf")
                .redirectErrorStream(true).start();
        // waitFor returns false on timeout, so a hung process fails here instead of at exitValue,
        // which throws while the process is still running.
        assertTrue(process.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).startsWith("Usage"));
    }

    @Test
    public void openSwitchesTables() throws Exception {
        addExtraGroup();

        // Selects "extra" in the first combo box; the links title stays "alignments", which shows
        // that only the group table switched.
        gui.fill("Table", "Open", "Open table", "Open tables",
                dialog -> GuiFixture.find(dialog, JComboBox.class).get(0).setSelectedItem("extra"));
        assertEquals("Group : extra", gui.title(gui.groupTable));
        assertEquals(1, gui.groupTable.getRowCount());
        assertEquals("wave ", cell(gui.groupTable, 0, 1));
        assertEquals("Links : alignments", gui.title(gui.linksTable));
    }

    @Test
    public void openListsTheTablesOfATranscriptionThatHadNone() throws Exception {
        // The (?s) flag lets the dot match newlines, and the greedy match removes everything from
        // the first REF_LINK_SET opening tag to the last closing tag, so the file has no link
        // sets.
        File bare = folder.newFile("bare.eaf");
        Files.writeString(bare.toPath(), Files.readString(new File(GuiFixture.SAMPLE).toPath())
                .replaceAll("(?s)<REF_LINK_SET.*</REF_LINK_SET>", ""));
        gui.open(bare.getPath());
        addExtraGroup();
        // An empty set of ref type Link; the title "Links : pairs" shows that the "_reference"
        // suffix is dropped.
        RefLinks pairs = new RefLinks("pairs_reference");
        pairs.setRefType("Link");
        gui.transcription.getListRefLinks().add(pairs);

        // Opening lists sets that were added after the file was loaded, not only those read from
        // it.
        openTables();
        assertEquals("Group : extra", gui.title(gui.groupTable));
        assertEquals("wave ", cell(gui.groupTable, 0, 1));
        assertEquals("Links : pairs", gui.title(gui.linksTable));
    }

    @Test
    public void groupMenuActsOnTheSelectedGroups() throws Exception {
        JTable groups = gui.groupTable;
        select(groups, 1);
        await(popup(groups, "Remove Selected Annotations"));
        // Removing the selected annotations empties the row's annotation cell but keeps the row.
        assertEquals("", cell(groups, 1, 1));

        select(groups, 0, 2);
        await(popup(groups, "Merge Groups"));
        // Merging rows 0 and 2 appends a fourth row instead of replacing the two, so the count
        // goes from 3 to 4.
        assertEquals(4, groups.getRowCount());
        // the merged group holds the annotations of both, in time order, and joins their names
        assertEquals("the point cat ", cell(groups, 3, 1));
        assertEquals("the cat+pointing", cell(groups, 3, 3));
        // The merged group is appended last in the model's list with the id grl4.
        assertEquals("grl4", gui.viewer.getGroupModel().getListRefLink().get(3).getId());

        select(groups, 3);
        await(popup(groups, "Remove Current Group"));
        assertEquals(3, groups.getRowCount());

        // a file that cannot be written is reported, not shown as exported
        CountDownLatch done = popup(groups, "Export Group");
        choose(new File(folder.getRoot(), "missing/groups"));
        assertEquals("No such file or directory", answer(JOptionPane.OK_OPTION));
        await(done);

        // N begins with cat and is written once
        select(groups, 0);
        // Row 0 is selected, so a7 (value N on the gloss tier) joins that group.
        edt(() -> gui.viewer.updateGroupTable(links("a7"), "phrases", "group"));
        File csv = new File(folder.getRoot(), "groups");
        done = popup(groups, "Export Group");
        choose(csv);
        answer(JOptionPane.OK_OPTION);
        await(done);
        // The name chosen had no extension and the exporter added ".csv", while the links export
        // below keeps a name that already ends in .csv.
        List<String> lines = Files.readAllLines(new File(csv.getPath() + ".csv").toPath(), StandardCharsets.UTF_8);
        // The file is semicolon-separated and its rows are numbered from 1. The group spans 500 to
        // 3200, the range of its annotations. The group emptied earlier exports an empty cell with
        // times 0 and 0.
        assertEquals("Id;Selected Annotations;BeginTime;EndTime;Type;Name", lines.get(0));
        assertEquals("1;the cat N ;500;3200;noun phrase;the cat", lines.get(1));
        assertEquals("2;;0;0;verb phrase;sat down", lines.get(2));

        done = popup(groups, "Delete Table");
        // The confirmation names the table, and answering yes deletes it. The group table empties,
        // its title clears, and only the links set stays in the transcription.
        assertTrue(answer(JOptionPane.YES_OPTION).contains("phrases"));
        await(done);
        assertEquals(0, groups.getRowCount());
        assertEquals("", gui.title(groups));
        assertEquals(1, gui.transcription.getListRefLinks().size());
    }

    @Test
    public void linksMenuActsOnTheSelectedLink() throws Exception {
        JTable links = gui.linksTable;
        select(links, 0);
        // Remove Sources clears only the source column, and the target "cat " stays.
        await(popup(links, "Remove Sources"));
        assertEquals("", cell(links, 0, 1));
        assertEquals("cat ", cell(links, 0, 2));
        // each change of the table drops the selection
        select(links, 0);
        await(popup(links, "Remove Targets"));
        assertEquals("", cell(links, 0, 2));
        select(links, 0);
        await(popup(links, "Remove Current Link"));
        // Removing link 0 leaves one row, the former second link, whose source is "wave ".
        assertEquals(1, links.getRowCount());
        assertEquals("wave ", cell(links, 0, 1));

        CountDownLatch done = popup(links, "Export Links");
        choose(new File(folder.getRoot(), "missing/links.csv"));
        assertEquals("No such file or directory", answer(JOptionPane.OK_OPTION));
        await(done);

        File csv = new File(folder.getRoot(), "links.csv");
        // The loop exports twice to the same path, and the file ends up with a header and one row,
        // so an overwrite replaces the file rather than appending.
        for (int i = 0; i < 2; i++) {
            done = popup(links, "Export Links");
            choose(csv);
            if (i == 1) {
                // the second export asks before it overwrites the file
                assertEquals("The file already exists. Do you want to overwrite it?", answer(JOptionPane.YES_OPTION));
            }
            answer(JOptionPane.OK_OPTION);
            await(done);
        }
        assertEquals(Arrays.asList("Id;Source;Target;Type;Name", "1;wave ;sat down ;gesture-speech;wave while sitting"),
                Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));

        done = popup(links, "Delete Table");
        answer(JOptionPane.YES_OPTION);
        await(done);
        assertEquals(0, links.getRowCount());
        assertEquals("", gui.title(links));

        // a links table made after the delete shows a group by its annotations' values
        gui.fill("Table", "New", "New table", "Create tables",
                dialog -> GuiFixture.find(dialog, JTextField.class).get(1).setText("relations"));
        select(gui.groupTable, 0);
        edt(() -> gui.viewer.source.doClick());
        // With group row 0 selected, Source puts that group into a link, and the cell shows the
        // values of the group's annotations.
        assertEquals("the cat ", cell(links, 0, 1));
    }

    @Test
    public void sourceAndTargetPutGroupsIntoLinks() throws Exception {
        // Table > Open twice still gives one new link per click of Source >
        openTables();
        // If each open added another listener to the button, one click would add two links and the
        // count would reach 4 instead of 3.
        openTables();
        select(gui.groupTable, 0);
        // With no links row selected, Source appends a new link, so the table grows from 2 to 3
        // rows.
        select(gui.linksTable);
        edt(() -> gui.viewer.source.doClick());
        assertEquals(3, gui.linksTable.getRowCount());
        assertEquals("the cat ", cell(gui.linksTable, 2, 1));
        // The new link is numbered crl3.
        assertEquals("crl3", gui.viewer.getReferencesModel().getListRefLink().get(2).getId());

        select(gui.linksTable, 2);
        select(gui.groupTable, 1);
        // With links row 2 and group row 1 selected, Target fills that link's target from the
        // group.
        edt(() -> gui.viewer.target.doClick());
        assertEquals("sat down ", cell(gui.linksTable, 2, 2));

        // a group that a link uses is removed only after a question, and leaves the link
        select(gui.groupTable, 0);
        CountDownLatch done = popup(gui.groupTable, "Remove Current Group");
        // Answering yes removes the group. The count drops from 3 to 2, the link loses only its
        // source cell, and its target stays.
        assertTrue(answer(JOptionPane.YES_OPTION).contains("used by the table of links"));
        await(done);
        assertEquals(2, gui.groupTable.getRowCount());
        assertEquals("", cell(gui.linksTable, 2, 1));
        assertEquals("sat down ", cell(gui.linksTable, 2, 2));
    }

    @Test
    public void typeAndNameCellsCanBeEdited() throws Exception {
        edt(() -> {
            // The annotation column is read-only, while type and name can be set. The group's type
            // is column 2 and its name is column 3; for a link they are columns 3 and 4.
            assertFalse(gui.groupTable.isCellEditable(0, 1));
            gui.groupTable.setValueAt("article", 0, 2);
            gui.groupTable.setValueAt("a cat", 0, 3);
            gui.linksTable.setValueAt("repetition", 1, 3);
            gui.linksTable.setValueAt("waving", 1, 4);
        });
        // The edits land in the transcription's RefLink0 objects: the group's name column sets its
        // value.
        RefLink0 group = gui.transcription.getListRefLinks().get(0).getListRefLink().get(0);
        assertEquals("article", group.getType());
        assertEquals("a cat", group.getValue());
        RefLink0 link = gui.transcription.getListRefLinks().get(1).getListRefLink().get(1);
        assertEquals("repetition", link.getType());
        assertEquals("waving", cell(gui.linksTable, 1, 4));
    }

    /**
     * Paints the timeline into an off-screen image and reads one pixel inside the annotation's
     * box. The x position is the end time in pixels minus 3, and the y position assumes rows 40
     * pixels high, offset by 17. For example, an end of 3200 ms at 10 ms per pixel on tier 1 gives
     * x 317 and y 57.
     */
    private Color colourOf(String annotationId) throws Exception {
        TimeLineViewer timeline = gui.viewer.getViewerManager().getTimeLineViewer();
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(timeline.getWidth(), timeline.getHeight(), BufferedImage.TYPE_INT_RGB);
            timeline.paint(image.getGraphics());
            int tier = timeline.getTierIndexForAnnotation(gui.transcription.getAnnotation(annotationId));
            // the right end of the box, away from its text
            int x = (int) (gui.transcription.getAnnotation(annotationId).getEndTimeBoundary() / timeline.getMsPerPixel()) - 3;
            return new Color(image.getRGB(x, tier * 40 + 17));
        });
    }

    private void doubleClick(JTable table, int row) throws Exception {
        select(table, row);
        // The row is selected first, then a click event with a click count of 2 at (5,5) is
        // dispatched on the event thread.
        edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
    }

    @Test
    public void doubleClickMarksTheRowInTheTimeline() throws Exception {
        doubleClick(gui.groupTable, 0);
        // Group row 0 holds a1 and a2, so both are marked orange, and a4, outside the group, stays
        // white.
        assertEquals(new Color(255, 200, 80), colourOf("a1"));
        assertEquals(new Color(255, 200, 80), colourOf("a2"));
        assertEquals(Color.WHITE, colourOf("a4"));

        doubleClick(gui.linksTable, 0);
        // The link's source a5 is marked green and its target a2 blue.
        assertEquals(new Color(120, 210, 120), colourOf("a5"));
        assertEquals(new Color(120, 170, 255), colourOf("a2"));
        // the group's marks are gone; a1 lies in the link's time span
        assertEquals(new Color(220, 230, 255), colourOf("a1"));

        edt(() -> {
            gui.linksTable.dispatchEvent(new KeyEvent(gui.linksTable, KeyEvent.KEY_PRESSED, 0, 0,
                    KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        // Escape clears the timeline's selection and removes the green mark from a5.
        assertTrue(gui.viewer.getViewerManager().getTimeLineViewer().getSelectedAnnotations().isEmpty());
        assertFalse(new Color(120, 210, 120).equals(colourOf("a5")));
    }

    @Test
    public void publicCallsEditGroupsAndLinks() throws Exception {
        LinksViewer viewer = gui.viewer;
        select(gui.groupTable, 0);
        // Adds a6 to the selected group 0, and removeFromGroupTable takes it out again.
        edt(() -> viewer.updateGroupTable(links("a6"), "phrases", "group"));
        assertEquals("the cat wave ", cell(gui.groupTable, 0, 1));
        edt(() -> viewer.removeFromGroupTable(links("a6"), "phrases", "group"));
        assertEquals("the cat ", cell(gui.groupTable, 0, 1));
        select(gui.groupTable, 1);
        edt(() -> {
            // Replacing sets row 1's annotations to a8 alone, which shows "V ". Selecting by a5
            // then picks row 2, the group that holds a5.
            viewer.updateGroupTableWithReplace(links("a8"), "phrases", "group");
            viewer.updateGroupTableSelectLinks(links("a5"), "phrases", "group");
        });
        assertEquals("V ", cell(gui.groupTable, 1, 1));
        assertArrayEquals(new int[] { 2 }, gui.groupTable.getSelectedRows());
        // the rows follow the table that a call shows
        addExtraGroup();
        // A null list only switches the shown table, here to the one-row "extra" set, and naming
        // "phrases" switches it back to 3 rows.
        edt(() -> viewer.updateGroupTable(null, "extra", "group"));
        assertEquals(1, gui.groupTable.getRowCount());
        edt(() -> viewer.removeFromGroupTable(null, "phrases", "group"));
        assertEquals(3, gui.groupTable.getRowCount());

        // an addition is undone by the remove call that follows it
        select(gui.linksTable, 0);
        edt(() -> viewer.updateReferenceTable(links("a1"), "alignments", "reference"));
        // The values stay in time order, so a1 goes before point.
        assertEquals("the point ", cell(gui.linksTable, 0, 1));
        edt(() -> viewer.removeSourceFromLinkTable(links("a1"), "alignments", "reference"));
        assertEquals("point ", cell(gui.linksTable, 0, 1));
        select(gui.linksTable, 0);
        // This call takes no type argument, unlike the others. a4 joins the target in time order,
        // giving "cat down ".
        edt(() -> viewer.updateReferenceTableTargets(links("a4"), "alignments"));
        assertEquals("cat down ", cell(gui.linksTable, 0, 2));
        edt(() -> viewer.removeTargetFromLinkTable(links("a4"), "alignments", "reference"));
        assertEquals("cat ", cell(gui.linksTable, 0, 2));
        // Each change drops the selection, so row 1 is selected again before the second replace.
        select(gui.linksTable, 1);
        edt(() -> viewer.updateReferenceTableWithReplaceSource(links("a3"), "alignments", "reference"));
        select(gui.linksTable, 1);
        edt(() -> viewer.updateReferenceTableWithReplaceTargets(links("a1"), "alignments"));
        assertEquals(2, gui.linksTable.getRowCount());
        assertEquals("sat ", cell(gui.linksTable, 1, 1));
        assertEquals("the ", cell(gui.linksTable, 1, 2));

        // a link whose source is a group is selected by the annotations of that group
        edt(() -> {
            // Makes group row 2, which holds a5, the source of a new third link, so selecting by
            // a5 picks links row 2.
            viewer.getReferencesModel().addSource(gui.transcription, viewer.getGroupModel().getRefLinks(), 2, -1);
            viewer.updateReferenceTableSelectLinks(links("a5"), "alignments", "reference");
        });
        assertArrayEquals(new int[] { 2 }, gui.linksTable.getSelectedRows());
        edt(() -> {
            viewer.updateReferenceTableClearSelectLinks();
            viewer.updateGroupTableClearSelectLinks();
        });
        // Both clear calls leave the tables with no selected row, which reads as -1.
        assertEquals(-1, gui.linksTable.getSelectedRow());
        assertEquals(-1, gui.groupTable.getSelectedRow());
    }
}
