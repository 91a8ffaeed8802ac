/*
 * Drives the application's Swing frame through its menus as a user would, one test per menu job.
 * Each test starts the program through main, finds the frame by polling the open windows, and
 * reaches the menu bar and image label through the panel's fields. Menu items that open a modal
 * dialog are clicked from a background thread, so the test thread can find the dialog, act on it
 * on the event thread, and then join the clicking thread. Exit paths are observed through a
 * security manager that records each exit status and refuses it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per menu job, run on the frame that TPanelTester.main shows. */
class TPanelTesterTest {

    private TPanelTester frame;
    private TJPanel panel;

    @BeforeEach
    void startAsMainDoes() throws Exception {
        TPanelTester.main(new String[0]);
        frame = showing(TPanelTester.class);
        // The content pane must be the TJPanel itself; the cast fails the test otherwise.
        panel = (TJPanel) frame.getContentPane();
    }

    @AfterEach
    void closeFrame() throws Exception {
        // A disposed frame no longer counts as showing, so the next test's search finds only the
        // frame its own main call opened.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    void startShowsTitledFrameWithItsMenus() {
        assertEquals("Тестирование панелей", frame.getTitle());
        assertEquals(new Dimension(800, 300), frame.getSize());
        List<String> menus = new ArrayList<>();
        // The titles are collected in order, so the comparison checks both which menus exist and
        // their order.
        for (int i = 0; i < panel.mainMenu.getMenuCount(); i++) {
            menus.add(panel.mainMenu.getMenu(i).getText());
        }
        assertEquals(List.of("File", "Look&Feel", "Help"), menus);
    }

    @Test
    void openShowsImageCentredOnWhiteAndCancelKeepsIt(@TempDir Path dir) throws Exception {
        File jpg = write(dir, "small.jpg", 120, 80, Color.RED);
        open(jpg, true);
        assertShowsCentredOnWhite(120, 80, Color.RED);

        // At 1500 pixels the image is wider than the 800-pixel frame, so the label grows past the
        // width of its viewport parent.
        open(write(dir, "wide.gif", 1500, 60, Color.BLUE), true);
        assertShowsCentredOnWhite(1500, 60, Color.BLUE);
        assertTrue(panel.theImage.getWidth() > panel.theImage.getParent().getWidth());

        Icon shown = panel.theImage.getIcon();
        // A cancelled chooser must leave the very same Icon instance on the label, not merely an
        // equal one.
        open(jpg, false);
        assertSame(shown, panel.theImage.getIcon());
    }

    @Test
    void exitAndClosingTheWindowEndWithStatusZero() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        // The empty checkPermission lets every other action through, including the later reset to
        // null. checkExit records the status and throws, so System.exit never ends the JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            runRefusingExit(item("File", "Exit")::doClick);
            runRefusingExit(() -> frame.dispatchEvent(
                    new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        }
        finally {
            // The manager is removed in finally, so later tests run without it even if a step
            // fails.
            System.setSecurityManager(null);
        }
        // Each path must reach exit exactly once with status 0; a path that never calls exit
        // leaves the list shorter.
        assertEquals(List.of(0, 0), statuses);
    }

    @Test
    void aboutShowsTheMessage() throws Exception {
        // The About dialog is modal and would block doClick, so the click runs on a background
        // thread.
        Thread click = clickInBackground(item("Help", "About"));
        JOptionPane pane = (JOptionPane) showing(JDialog.class).getContentPane().getComponent(0);
        assertEquals(TJPanel.ABOUTMSG, pane.getMessage());
        // Setting a value closes the dialog, which lets the blocked click return before the join.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        click.join();
    }

    @Test
    void metalAndMotifRestyleThePanelWindowsKeepsTheLook() throws Exception {
        SwingUtilities.invokeAndWait(item("Look&Feel", "Motif")::doClick);
        assertLook("Motif");
        // Choosing Windows after Motif is expected to leave Motif in place.
        SwingUtilities.invokeAndWait(item("Look&Feel", "Windows")::doClick);
        assertLook("Motif");
        SwingUtilities.invokeAndWait(item("Look&Feel", "Metal")::doClick);
        assertLook("Metal");
    }

    private void assertLook(String id) {
        assertEquals(id, UIManager.getLookAndFeel().getID());
        Component scroll = SwingUtilities.getAncestorOfClass(JScrollPane.class, panel.theImage);
        // The UI delegates of the scroll pane and menu bar must have been replaced, which is
        // checked by their class names starting with the look's ID.
        for (Object ui : List.of(((JScrollPane) scroll).getUI(), panel.mainMenu.getUI())) {
            assertTrue(ui.getClass().getSimpleName().startsWith(id), ui.toString());
        }
    }

    /** File > Open, file selected in the chooser, which is then approved or cancelled. */
    private void open(File file, boolean approve) throws Exception {
        Thread click = clickInBackground(item("File", "Open"));
        JDialog dialog = showing(JDialog.class);
        // The chooser must be owned by the frame, not by a hidden shared owner window.
        assertSame(frame, dialog.getOwner());
        JFileChooser chooser = (JFileChooser) dialog.getContentPane().getComponent(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            if (approve) {
                chooser.approveSelection();
            }
            else {
                chooser.cancelSelection();
            }
        });
        // Joining waits until doClick has returned, so any image is already on the label before
        // the caller asserts.
        click.join();
    }

    private void assertShowsCentredOnWhite(int w, int h, Color color) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JLabel label = panel.theImage;
            assertEquals(w, label.getIcon().getIconWidth());
            assertEquals(h, label.getIcon().getIconHeight());
            BufferedImage shot = new BufferedImage(
                    label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            label.paint(g);
            g.dispose();
            // Centring offsets: a label 760 wide showing a 120-wide image gives left = (760 − 120)
            // / 2 = 320.
            int left = (label.getWidth() - w) / 2;
            int top = (label.getHeight() - h) / 2;
            // The samples sit one pixel inside opposite corners, so an edge blended by JPEG never
            // lands on a sample.
            assertPixel(color, shot, left + 1, top + 1);
            assertPixel(color, shot, left + w - 2, top + h - 2);
            // The samples just above and below the image require white space around it, so the
            // label must be taller than the image.
            assertPixel(Color.WHITE, shot, left + w / 2, top - 2);
            assertPixel(Color.WHITE, shot, left + w / 2, top + h + 1);
        });
    }

    private static void assertPixel(Color expected, BufferedImage shot, int x, int y) {
        Color seen = new Color(shot.getRGB(x, y));
        // The sum of the channel differences must stay under 40 to allow for JPEG loss: a red read
        // back as (250, 5, 3) scores 5 + 5 + 3 = 13.
        int off = Math.abs(seen.getRed() - expected.getRed())
                + Math.abs(seen.getGreen() - expected.getGreen())
                + Math.abs(seen.getBlue() - expected.getBlue());
        assertTrue(off < 40, "at " + x + "," + y + ": " + seen);
    }

    private static File write(Path dir, String name, int w, int h, Color color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        File file = dir.resolve(name).toFile();
        // The format is the text after the first dot, so "small.jpg" gives "jpg". ImageIO.write
        // returns false when no writer exists for it, which fails here.
        assertTrue(ImageIO.write(image, name.substring(name.indexOf('.') + 1), file));
        return file;
    }

    private JMenuItem item(String menu, String name) {
        for (int i = 0; i < panel.mainMenu.getMenuCount(); i++) {
            JMenu m = panel.mainMenu.getMenu(i);
            // The inner loop runs only for the menu with the wanted title and returns the first
            // item whose text matches.
            for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
                if (m.getItem(j).getText().equals(name)) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + name);
    }

    /** Clicks on the event thread from another thread, which a modal dialog then holds. */
    private static Thread clickInBackground(JMenuItem item) {
        Thread click = new Thread(() -> {
            try {
                // invokeAndWait holds this thread until the modal dialog the click opens has
                // closed.
                SwingUtilities.invokeAndWait(item::doClick);
            }
            catch (Exception e) {
                // Runnable cannot throw checked exceptions, so failures are wrapped as unchecked
                // ones.
                throw new IllegalStateException(e);
            }
        });
        click.start();
        return click;
    }

    /** Waits up to 10 s for a showing window of the given type. */
    private static <T extends Window> T showing(Class<T> type) throws Exception {
        // 200 attempts 50 ms apart make up the 10-second limit.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Windows that are hidden or disposed are skipped, and the first match in the
                // getWindows order wins.
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not shown within 10 s");
    }

    /** Runs on the event thread a step that must reach System.exit, which the test refuses. */
    private static void runRefusingExit(Runnable step) throws Exception {
        try {
            // The refused exit arrives wrapped in InvocationTargetException and is dropped here,
            // leaving the caller to check the recorded status.
            SwingUtilities.invokeAndWait(step);
        }
        catch (InvocationTargetException refused) {
        }
    }
}
