/*
 * Shows a modal information dialog whose title is prefixed with "Warning: ".
 */
import javax.swing.JOptionPane;

public class alert {
    public static void infoBox(String infoMessage, String titleBar) {
        JOptionPane.showMessageDialog(null, infoMessage, "Warning: " + titleBar, JOptionPane.INFORMATION_MESSAGE);
    }
}
