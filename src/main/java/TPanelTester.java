/*
 * Starts the viewer as an 800 by 300 frame whose content pane is a TJPanel, and ends the JVM when
 * the window is closed.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class TPanelTester extends JFrame
{
  public TPanelTester ()
  { super("Тестирование панелей");
    setContentPane(new TJPanel());
    // The Open chooser is centred over this window.
    ((TJPanel) getContentPane()).theFrame = this;
  }

  public static void main (String[] args)
  { TPanelTester f = new TPanelTester();

    // Without this listener, the frame's default close operation would only hide the window and
    // leave the process running.
    f.addWindowListener
     (new WindowAdapter()
      { public void windowClosing(WindowEvent e)
        {System.exit(0);}
      }
     );
    f.setSize(800, 300);
    f.setVisible(true);
  }
}
