import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Example caller: shows an FTPanel with generated signals in a window, against frequency, or
 * against period with the argument "period".
 */
public class FTPanelExample {
    public static void main(String[] args) {
        // Seismometer 3 Hz at the default 20 Hz; RA 1 Hz and Dec 2 Hz at the default 5 Hz
        double[][] sd = new double[2][2001];
        double[][] md = new double[11][2001];
        for (int i = 0; i < 2001; i++) {
            sd[1][i] = Math.sin(2 * Math.PI * 3.0 * i / 20.0);
            md[0][i] = Math.sin(2 * Math.PI * 1.0 * i / 5.0);
            md[1][i] = Math.sin(2 * Math.PI * 2.0 * i / 5.0);
        }
        FTPanel panel = new FTPanel(800, 400, Color.black);
        panel.setSData(sd);
        panel.setMData(md);
        panel.setSVIndex(2001);
        panel.setMVIndex(2001);
        panel.setRAIndex(0);
        panel.setDECIndex(1);
        panel.setModeText("spectrum");
        panel.setType(!(args.length > 0 && args[0].equals("period")));
        panel.setActive();

        Frame frame = new Frame("FTPanel example");
        frame.add(panel);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
        Insets insets = frame.getInsets();
        frame.setSize(800 + insets.left + insets.right, 400 + insets.top + insets.bottom);
    }
}
