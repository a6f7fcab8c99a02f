/*
 * JUnit rule that loads an .eaf file into a TranscriptionImpl before each test. It opens the links
 * editor on that file on the Swing event thread and keeps the viewer and its two tables, then
 * disposes every window after the test. Some helpers block until the event thread has run them
 * (edt, onEdt, select, cell). Others return at once with a latch (later, menu, popup), for actions
 * that open modal dialogs. While such an action is still running, waitFor, waitForFrame, answer
 * and choose poll for and work its dialog from the test thread, and await then waits for the
 * latch.
 */
package mpi.eudico.client.annotator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import mpi.eudico.client.annotator.viewer.LinksViewer;
import mpi.eudico.server.corpora.clomimpl.abstr.TranscriptionImpl;

import org.junit.Assert;
import org.junit.rules.ExternalResource;

/**
 * Starts the program's window on the sample and works its menus, buttons and dialogs the way a
 * user does, from the test thread.
 */
public class GuiFixture extends ExternalResource {
    /**
     * Resolved against the working directory, like every relative path handed to open.
     */
    public static final String SAMPLE = "src/main/resources/samples/sample.eaf";
    public TranscriptionImpl transcription;
    public LinksViewer viewer;
    public JTable groupTable;
    public JTable linksTable;

    /**
     * Runs before each test that holds this rule, so every test starts on a freshly loaded sample.
     */
    @Override
    protected void before() throws Exception {
        open(SAMPLE);
    }

    /** Starts the program's window on an .eaf file. */
    public void open(String path) throws Exception {
        transcription = new TranscriptionImpl(path);
        // The editor is built on the event thread, as Swing components should be; the test thread
        // blocks until the viewer is returned.
        viewer = onEdt(() -> LinksEditor.open(transcription));
        // find walks the component tree depth first in child order, so the group table is the
        // first table met and the links table the second; the two indexes below rely on that
        // order.
        List<JTable> tables = find(viewer, JTable.class);
        groupTable = tables.get(0);
        linksTable = tables.get(1);
    }

    @Override
    protected void after() {
        try {
            // Disposes every window the JVM knows of, dialogs included, so none carries into the
            // next test; a failure of invokeAndWait is rethrown unchecked because after() cannot
            // throw checked exceptions.
            edt(() -> {
                for (Window window : Window.getWindows()) {
                    window.dispose();
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Fills the fields of a dialog. */
    public interface Filler {
        void fill(JFrame dialog);
    }

    /**
     * Runs the callable on the event thread and waits; an exception it throws is caught there and
     * rethrown here on the test thread, so the test fails with the callable's own exception and
     * not one wrapped by invokeAndWait.
     */
    public static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Runs the action on the event thread without waiting, for actions that open modal dialogs. */
    public static CountDownLatch later(Runnable action) {
        // Counted down in finally, so the latch is released even when the action throws.
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater returns at once, so a modal dialog opened by the action blocks only the
        // event thread and the test thread stays free to find and answer it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    public static void await(CountDownLatch done) throws Exception {
        // The 20-second bound turns an action that never returns into a test failure instead of a
        // hung test.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the action did not end");
        }
        // An empty task run through invokeAndWait returns only after the events queued before it
        // have been handled.
        edt(() -> { });
    }

    /**
     * Collects components of the type at any depth, each parent before its children; a matching
     * container is searched too, so matches nested inside it are returned as well.
     */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Returns the first button of the type whose text equals the given text exactly; the
     * AssertionError fails the test when none matches.
     */
    public static <T extends AbstractButton> T button(Container container, Class<T> type, String text) {
        for (T button : find(container, type)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Waits for a showing window holding a component of the type and returns that component. */
    public static <T extends Component> T waitFor(Class<T> type) throws Exception {
        // Polls 200 times at 50 ms, about 10 seconds, because the window is opened by an action
        // still running on the event thread.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                List<T> found = find(window, type);
                // Only a showing window counts, so a hidden or disposed dialog from an earlier
                // step is not returned.
                if (window.isShowing() && !found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    /** Waits for the showing frame with this title, such as a table dialog. */
    public static JFrame waitForFrame(String title) throws Exception {
        // Same 200 × 50 ms polling as waitFor, matching the frame's title exactly.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JFrame && title.equals(((JFrame) window).getTitle())) {
                    return (JFrame) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no frame " + title);
    }

    /** Answers the question or message that is showing. */
    public static String answer(int option) throws Exception {
        JOptionPane pane = waitFor(JOptionPane.class);
        return onEdt(() -> {
            // Setting the pane's value is what closes its dialog, as a click on the button for
            // that option would; the message is returned so a test can check what was asked, e.g.
            // "invalide file format".
            pane.setValue(option);
            return pane.getMessage().toString();
        });
    }

    /** Picks the file in the file chooser that is showing. */
    public static void choose(File file) throws Exception {
        JFileChooser chooser = waitFor(JFileChooser.class);
        edt(() -> {
            // approveSelection closes the chooser as its approve button would, and the action that
            // opened it goes on with this file.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Picks an item of the viewer's menu bar, leaving any dialog it opens to the test. */
    public CountDownLatch menu(String menu, String item) {
        // The first menu bar inside the viewer; each component of every menu is cast to JMenuItem,
        // and an item is taken only when its text matches and its menu's title equals menu.
        JMenuBar menuBar = find(viewer, JMenuBar.class).get(0);
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu jMenu = menuBar.getMenu(i);
            for (Component component : jMenu.getMenuComponents()) {
                if (jMenu.getText().equals(menu) && item.equals(((JMenuItem) component).getText())) {
                    // Clicked through later because the item may open a modal dialog; the latch
                    // tells when the item's action has returned.
                    return later(((JMenuItem) component)::doClick);
                }
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Opens a dialog from the menu bar, lets the test fill it and presses its button. */
    public void fill(String menu, String item, String title, String buttonText, Filler filler) throws Exception {
        // The returned latch is not kept; completion is checked instead by the dialog being hidden
        // once its button has been pressed.
        menu(menu, item);
        JFrame dialog = waitForFrame(title);
        // Filling and clicking run as one event-thread task, so every field is set before the
        // button's handler reads them.
        edt(() -> {
            filler.fill(dialog);
            button(dialog, JButton.class, buttonText).doClick();
        });
        Assert.assertFalse(dialog.isVisible());
    }

    /** Picks an item of a table's context menu. */
    public static CountDownLatch popup(JTable table, String item) {
        // Only the direct components of the table's own popup menu are searched, each cast to
        // JMenuItem.
        for (Component component : table.getComponentPopupMenu().getComponents()) {
            if (item.equals(((JMenuItem) component).getText())) {
                return later(((JMenuItem) component)::doClick);
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    public static void select(JTable table, int... rows) throws Exception {
        edt(() -> {
            // Clearing first makes the selection exactly the given rows; with no rows the table is
            // left with nothing selected.
            table.clearSelection();
            for (int row : rows) {
                table.addRowSelectionInterval(row, row);
            }
        });
    }

    /** The titles of the group and links panels. */
    public String title(JTable table) {
        // Two levels up from the table (its viewport and scroll pane when it sits in a
        // JScrollPane), the nearest JPanel carries the TitledBorder read here, e.g. "Group :
        // topics".
        Container panel = SwingUtilities.getAncestorOfClass(JPanel.class, table.getParent().getParent());
        return ((TitledBorder) ((JPanel) panel).getBorder()).getTitle();
    }

    /**
     * Read on the event thread, where the table model is changed.
     */
    public static Object cell(JTable table, int row, int column) throws Exception {
        return onEdt(() -> table.getValueAt(row, column));
    }
}
