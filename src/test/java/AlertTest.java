/*
 * Runs alert.infoBox on a background thread, because a modal dialog blocks its caller, then finds
 * the showing JDialog and checks that it is modal, its title, its message and its information
 * message type. The caller must still be alive while the dialog is open, and it must finish once
 * the dialog is disposed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AlertTest {
    @Test
    void infoBoxShowsModalWarningUntilClosed() throws Exception {
        Thread caller = new Thread(() -> alert.infoBox("Mount not connected", "Mount"));
        caller.start();
        JDialog dialog = null;
        // Polls up to 100 times at 100 ms, so the dialog has about ten seconds to appear.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
            }
        }
        assertNotNull(dialog, "no dialog shown");
        assertTrue(dialog.isModal());
        assertEquals("Warning: Mount", dialog.getTitle());
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        assertEquals("Mount not connected", pane.getMessage());
        assertEquals(JOptionPane.INFORMATION_MESSAGE, pane.getMessageType());
        assertTrue(caller.isAlive(), "infoBox returned before the dialog was closed");
        JDialog shown = dialog;
        // Disposing on the event thread closes the modal dialog, which should let infoBox return
        // on the caller thread.
        SwingUtilities.invokeAndWait(shown::dispose);
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
