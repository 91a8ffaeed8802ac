/*
 * Builds a Swing image viewer panel with a menu bar along the top and a scrollable label in the
 * centre that shows the chosen picture. Each menu item's listener forwards to a public method of
 * this panel: openDocument, quit, about, or one of the three look-and-feel switchers. Opening goes
 * from the file chooser to the selected path to loadImage, which wraps the file in an icon that
 * paints itself centred on white. theFrame is read only as the chooser's parent, and when it is
 * null Swing centres the dialog on screen.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TJPanel extends JPanel implements ActionListener {

    /**
     * Class names handed to UIManager by metal(), motif() and windows(); inside createMenu, local
     * menu items with the same names shadow these fields.
     */
    private String metal = "javax.swing.plaf.metal.MetalLookAndFeel";
    private String motif = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    private String windows =
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    static public Dimension VGAP20 = new Dimension(100, 200);
    static public Dimension HGAP20 = new Dimension(20, 1);

    public JPanel top;
    public JPanel center;

    public JMenuBar mainMenu;
    public JLabel theImage;
    public JFrame theFrame;

    public TJPanel() {
        this.setLayout(new BorderLayout());

        theImage = new JLabel("");
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());

        // The label sits inside a scroll pane so an image larger than the window can be scrolled
        // rather than clipped.
        centerPanel.add(new JScrollPane(theImage), BorderLayout.CENTER);
        mainMenu = this.createMenu();

        // The menu bar takes the north panel's NORTH slot, so it stays above the image area when
        // the window is resized.
        northPanel.add(mainMenu, BorderLayout.NORTH);

        this.add(northPanel, BorderLayout.NORTH);
        this.add(centerPanel, BorderLayout.CENTER);

    }

    public JMenuBar createMenu() {
        JMenuBar mb = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        JMenu helpMenu = new JMenu("Help");
        JMenu lafMenu = new JMenu("Look&Feel");

        JMenuItem open = new JMenuItem("Open");
        JMenuItem exit = new JMenuItem("Exit");
        JMenuItem about = new JMenuItem("About");
        JMenuItem metal = new JMenuItem("Metal");
        JMenuItem motif = new JMenuItem("Motif");
        JMenuItem windows = new JMenuItem("Windows");

        // Listeners only forward to methods of this panel, so the same actions can also be called
        // directly without the menu.
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openDocument();
            }
        });

        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                quit();
            }
        });
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                about();
            }
        });
        metal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                metal();
            }
        });
        motif.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                motif();
            }
        });
        windows.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                windows();
            }
        });

        fileMenu.add(open);
        fileMenu.add(exit);
        helpMenu.add(about);
        lafMenu.add(metal);
        lafMenu.add(motif);
        lafMenu.add(windows);

        // The order of adds sets the order on the bar, left to right: File, Look&Feel, Help.
        mb.add(fileMenu);
        mb.add(lafMenu);
        mb.add(helpMenu);

        return mb;
    }

    public void openDocument() {
        JFileChooser fc = createFileChooser();
        // Nothing is loaded when the dialog is cancelled or closed; only APPROVE_OPTION leads to
        // loadImage with the path the chooser reports.
        if (fc.showOpenDialog(theFrame) == JFileChooser.APPROVE_OPTION) {
            String fileName = fc.getSelectedFile().getPath();
            loadImage(fileName);
        }
    }

    public JFileChooser createFileChooser() {

        JFileChooser fc = new JFileChooser();
        // The path is resolved against the process's working directory. When that file exists, the
        // chooser starts in its folder, because JFileChooser uses the parent of a non-directory,
        // and pre-selects it; otherwise the chooser keeps its default directory.
        File imageDirectory = new File("TJPanel.java");
        if (imageDirectory.exists()) {
            fc.setCurrentDirectory(imageDirectory);
            fc.setSelectedFile(imageDirectory);
        }

        return fc;
    }

    static class MyImageIcon
            extends ImageIcon

    {
        public MyImageIcon(String filename) {
            super(filename);
        }

        // Draws the image centred on a white background
        synchronized public void paintIcon(Component c, Graphics g, int x, int y) {


            // Fills the whole component from its origin, ignoring the x and y the caller passes,
            // so any area the image does not cover is white.
            g.setColor(Color.white);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());

            // When the icon has no observer, the component itself is passed so it is repainted as
            // image data arrives. Offsets use integer division: an 800 by 260 component and a 200
            // by 100 image give (300, 80), and an image bigger than the component gets negative
            // offsets and is clipped on both sides.
            if (this.getImageObserver() == null) {
                g.drawImage(
                        this.getImage(),
                        (c.getWidth() / 2) - (this.getIconWidth() / 2),
                        (c.getHeight() / 2) - (this.getIconHeight() / 2),
                        c);
            }
            else {
                g.drawImage(
                        this.getImage(),
                        (c.getWidth() / 2) - (this.getIconWidth() / 2),
                        (c.getHeight() / 2) - (this.getIconHeight() / 2),
                        this.getImageObserver());
            }

        }
    }

    public void loadImage(String fileName) {
        // Each call replaces the label's previous icon, and the file is read through ImageIcon's
        // filename constructor.
        theImage.setIcon(new MyImageIcon(fileName));
    }

    public void quit() {
        // Ends the whole JVM with status 0, the same as closing the tester window.
        System.exit(0);
    }

    static final String ABOUTMSG =
            "Эта программа позволяет \n" +
                    " просматривать .jpg и .gif файлы.\n" +
                    " Автор: Иванова Анна." ;

    public void about() {
        // The dialog is parented to this panel, so it is placed relative to the panel's window.
        JOptionPane.showMessageDialog(this,ABOUTMSG);
    }

    public void metal() {
        // updateComponentTreeUI refreshes only this panel and its children. If the look-and-feel
        // class cannot be loaded or is unsupported here, the exception is discarded and the
        // current look stays.
        try {
            UIManager.setLookAndFeel(metal);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception exc) {}
    }

    public void motif() {
        // Same pattern as metal(); a failure leaves the current look unchanged.
        try {
            UIManager.setLookAndFeel(motif);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception exc) {}
    }

    public void windows() {
        // Same pattern as metal(); a failure leaves the current look unchanged.
        try {
            UIManager.setLookAndFeel(windows);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception exc) {}

    }

    public void actionPerformed(ActionEvent ae) {
    }
}
