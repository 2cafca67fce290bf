/*
 * Drives FTPanel's fft directly and renders the panel into an offscreen image, then finds where
 * each curve peaks by colour. Seismometer, RA and Dec curves are told apart as black, magenta and
 * red, and the ratios of their peak columns are checked against the ratios of their frequencies or
 * periods. Other tests cover zoom steps and their floor, panning, buffer resizing, the idle state
 * and too few samples.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import edu.princeton.cs.algorithms.Complex;

class FTPanelTest {
    /**
     * These are 24-bit RGB values, compared against getRGB after its alpha byte is masked off.
     */
    static final int BLACK = 0x000000, RED = 0xFF0000, MAGENTA = 0xFF00FF, WHITE = 0xFFFFFF;

    // Seismometer 2 Hz at 20 Hz, RA 1 Hz and Dec 0.5 Hz at 5 Hz, on the rows a caller picks.
    static FTPanel panel(boolean showFrequency) {
        double[][] sd = new double[2][2001];
        double[][] md = new double[11][2001];
        for (int i = 0; i < 2001; i++) {
            sd[1][i] = Math.sin(2 * Math.PI * 2.0 * i / 20.0);
            // RA and Dec go on rows 3 and 4 so that they match the indexes passed to setRAIndex
            // and setDECIndex below.
            md[3][i] = Math.sin(2 * Math.PI * 1.0 * i / 5.0);
            md[4][i] = Math.sin(2 * Math.PI * 0.5 * i / 5.0);
        }
        FTPanel p = new FTPanel(800, 400, Color.black);
        p.setSData(sd);
        p.setMData(md);
        p.setSVIndex(1500);
        p.setMVIndex(1500);
        p.setRAIndex(3);
        p.setDECIndex(4);
        p.setSeismometerFrequency(20.0);
        p.setMountFrequency(5.0);
        p.setModeText("test");
        p.setType(showFrequency);
        return p;
    }

    // Paints the panel the way AWT does, onto a screen-sized image.
    static BufferedImage draw(FTPanel p) {
        BufferedImage screen = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
        p.update(screen.getGraphics());
        return screen;
    }

    // Column of a curve's top (its peak), below the legends and inside the frame; -1 if absent.
    static int peakX(BufferedImage img, int rgb) {
        // Starts at row 31 to skip the legends and at column 1 to skip the left frame edge.
        // Because rows are scanned from the top down, the first match is the highest pixel of the
        // curve, which is its peak.
        for (int y = 31; y < img.getHeight(); y++) {
            for (int x = 1; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) return x;
            }
        }
        return -1;
    }

    static boolean has(BufferedImage img, int rgb) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
            }
        }
        return false;
    }

    @Test
    void fftOfImpulseAndSine() {
        Complex[] x = new Complex[16];
        // A unit impulse transforms to all ones.
        for (int i = 0; i < 16; i++) x[i] = new Complex(i == 0 ? 1 : 0, 0);
        for (Complex c : FTPanel.fft(x)) {
            assertEquals(1.0, c.re(), 1e-12);
            assertEquals(0.0, c.im(), 1e-12);
        }
        // A sine with 3 cycles in 16 samples gives magnitude 16/2 = 8 at bins 3 and 16 - 3 = 13,
        // and zero elsewhere.
        for (int i = 0; i < 16; i++) x[i] = new Complex(Math.sin(2 * Math.PI * 3 * i / 16), 0);
        Complex[] y = FTPanel.fft(x);
        for (int k = 0; k < 16; k++) {
            assertEquals(k == 3 || k == 13 ? 8.0 : 0.0, y[k].abs(), 1e-9, "bin " + k);
        }
    }

    @Test
    void fftRejectsLengthNotPowerOfTwo() {
        // 12 is not a power of two.
        Complex[] x = new Complex[12];
        for (int i = 0; i < 12; i++) x[i] = new Complex(i, 0);
        assertThrows(IllegalArgumentException.class, () -> FTPanel.fft(x));
    }

    @Test
    void updateDrawsSpectraAgainstFrequency() {
        FTPanel p = panel(true);
        p.setActive();
        BufferedImage screen = draw(p);
        assertTrue(has(screen, WHITE));
        int s = peakX(screen, BLACK), ra = peakX(screen, MAGENTA), dec = peakX(screen, RED);
        // 2 Hz, 1 Hz and 0.5 Hz from the origin
        assertEquals(2.0, s / (double) ra, 0.05);
        assertEquals(0.5, dec / (double) ra, 0.05);
    }

    @Test
    void periodAxisAndItsZoomFloor() {
        FTPanel p = panel(false);
        p.setActive();
        BufferedImage screen = draw(p);
        // Periods are 1/2, 1/1 and 1/0.5 seconds, so the seismometer peak sits at half the RA
        // column and the Dec peak at twice it.
        int s = peakX(screen, BLACK), ra = peakX(screen, MAGENTA), dec = peakX(screen, RED);
        // 0.5 s, 1 s and 2 s from the origin
        assertEquals(0.5, s / (double) ra, 0.05);
        assertEquals(2.0, dec / (double) ra, 0.05);
        // Zooming out stops at half the fitted scale
        for (int i = 0; i < 20; i++) p.adjustHScale(-1);
        // Twenty steps go past the floor, so the Dec peak settles at half of its fitted column.
        assertEquals(dec / 2.0, peakX(draw(p), RED), 2);
    }

    @Test
    void zoomInOutFloorAndRefit() {
        FTPanel p = panel(true);
        p.setActive();
        int x0 = peakX(draw(p), BLACK);
        // One zoom-in step stretches the axis by 1.1, and one zoom-out step undoes it.
        p.adjustHScale(1);
        assertEquals(x0 * 1.1, peakX(draw(p), BLACK), 2);
        p.adjustHScale(-1);
        assertEquals(x0, peakX(draw(p), BLACK), 2);
        // Floor: the 10 Hz Nyquist range of the faster stream spans the width, so 2 Hz sits at 160
        for (int i = 0; i < 20; i++) p.adjustHScale(-1);
        assertEquals(160, peakX(draw(p), BLACK), 2);
        // A step of 0 refits the axis to its initial scale.
        p.adjustHScale(0);
        assertEquals(x0, peakX(draw(p), BLACK), 2);
    }

    @Test
    void panByTenthOfWidthNeverPastOrigin() {
        FTPanel p = panel(true);
        p.setActive();
        int x0 = peakX(draw(p), BLACK);
        // One pan step moves the view a tenth of 800 px, so the peak moves 80 px left. Of the two
        // steps back, the second would pass the origin, so the peak returns only to x0.
        p.shiftHScale(1);
        assertEquals(x0 - 80, peakX(draw(p), BLACK), 1);
        p.shiftHScale(-1);
        p.shiftHScale(-1);
        assertEquals(x0, peakX(draw(p), BLACK), 1);
    }

    @Test
    void resizeGivesBlankBufferThatTheNextDrawFills() {
        FTPanel p = panel(true);
        p.setActive();
        draw(p);
        // Resizing gives a blank 1000x500 buffer. Once it is set back and drawn, both the buffer
        // and the screen have white in the far corner.
        p.setDimension(new Dimension(1000, 500));
        BufferedImage img = p.getImage();
        assertEquals(1000, img.getWidth());
        assertEquals(500, img.getHeight());
        assertFalse(has(img, WHITE));
        p.setImage(img);
        BufferedImage screen = draw(p);
        assertEquals(WHITE, img.getRGB(999, 499) & 0xFFFFFF);
        assertEquals(WHITE, screen.getRGB(999, 499) & 0xFFFFFF);
        // Non-positive sizes give a 1x1 buffer.
        p.setDimension(new Dimension(0, -5));
        assertEquals(1, p.getImage().getWidth());
        assertEquals(1, p.getImage().getHeight());
    }

    @Test
    void idleUntilActive() {
        FTPanel p = panel(true);
        // Before setActive, the panel paints its background and its 0xF0F0F0 title but no curves.
        BufferedImage screen = draw(p);
        assertTrue(has(screen, WHITE));
        assertTrue(has(screen, 0xF0F0F0)); // title
        assertEquals(-1, peakX(screen, BLACK));
        assertEquals(-1, peakX(screen, RED));
        assertEquals(-1, peakX(screen, MAGENTA));
        assertFalse(p.isActive());
        p.setActive();
        assertTrue(p.isActive());
        assertNotEquals(-1, peakX(draw(p), RED));
        p.setInActive();
        assertFalse(p.isActive());
    }

    @Test
    void fewerThanTwoSamplesDrawsNothing() {
        FTPanel p = panel(true);
        // With one seismometer sample and no mount samples, the panel paints nothing white.
        p.setSVIndex(1);
        p.setMVIndex(0);
        p.setActive();
        assertFalse(has(draw(p), WHITE));
    }
}
