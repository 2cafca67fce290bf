/*
 * An AWT panel that plots magnitude spectra for one seismometer channel and two mount channels.
 * Callers store sample arrays, valid-sample counts, sample rates and a mode flag through the
 * setters. Then paint() renders drawGraph() into the offscreen image and copies that image to the
 * screen. drawGraph takes the newest power-of-two run of samples from each source and transforms
 * it with the recursive fft(). It then fits the vertical scales, and the horizontal scale when
 * unset, and draws the background, the title, the grid and up to three curves. hScale and xOffset
 * persist across paints, so zoom and pan from adjustHScale and shiftHScale survive redraws.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import edu.princeton.cs.algorithms.Complex;

class FTPanel extends Panel {
    
    // Initialise variables for general use
    public double[][] SD = new double[2][2001];
    /**
     * Rows are sample channels and columns are samples; drawGraph reads the rows chosen by raIndex
     * and decIndex, up to column mIndex-1. SD is read only from row 1.
     */
    public double[][] MD = new double[11][2001];
    /**
     * Sample rates in Hz: a transform of n samples has bins spaced SF/n (or MF/n) apart.
     */
    public double SF = 20.0, MF = 5.0;
    public String modeText = "";
    /**
     * sIndex and mIndex count the valid samples; only the newest power-of-two block below each
     * count is transformed.
     */
    public int sIndex = 0, mIndex = 0, raIndex = 0, decIndex = 0;
    /**
     * The panel has no size yet when this runs; the constructor overwrites both with values of at
     * least 1.
     */
    public int width = this.getSize().width, height = this.getSize().height;    
    public int scaleBarHeight = 20;
    /**
     * Horizontal pan in pixels, added to every plotted x after scaling.
     */
    public int xOffset = 0;
    
    // ADDITIONAL VARIABLES FOR GRAPHING
    double minYValS = 1E9, maxYValS = -1E9;
    double minYValR = 1E9, maxYValR = -1E9;
    double minYValD = 1E9, maxYValD = -1E9;
    /**
     * maxXVal stays -1 until the first drawGraph pass with data sets it.
     */
    double minXVal = 0.0, maxXVal = -1.0;
    /**
     * An hScale of 0.0 tells drawGraph to fit the whole x range into the width on its next pass.
     */
    public double hScale = 0.0, vScaleS = 1.0, vScaleD = 1.0, vScaleR = 1.0;
    double average;
    /**
     * stayEmpty stays true until setActive(); while it is true, only the background and title are
     * drawn.
     */
    public Boolean isActive = false, stayEmpty = true, FFTShowFrequency = false;
    
    // Buffered Image and Graphics2D Object
    public BufferedImage myimg = null;
    public Graphics2D g2d = null;
    
    // Title font state
    public Font currentFont;
    public Font newFont;
    public int currentFontSize;
    public int newFontSize;
    public Color graphColor;
    /**
     * Title size = 2 × base font size × titleRatio × width; with a 12 pt font and width 670 this
     * gives 24 × 3 = 72.
     */
    public double titleRatio = 0.004477611940298508;
    
    // Methods for updating variables
    public Boolean isActive() {
        return isActive;
    }
    
    public BufferedImage getImage() {
        // Returns a new blank image of the current size, not the panel's buffer.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
    
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(10, 10);
    }
    
    public void setActive() {
        stayEmpty = false;
        isActive = true;
    }   
    
    public void setInActive() {
        isActive = false;
    }
    
    /**
     * Pans by 10% of the width per call. A negative direction moves the plot right but is capped
     * at 0; a positive one moves it left without limit. With width 500, xOffset goes 0 → -50 →
     * -100.
     */
    public void shiftHScale(double direction) {
        if(direction < 0) {
            xOffset = (int) Math.min(0, xOffset + 0.1*width);
        } else {
            xOffset = (int) (xOffset - 0.1*width);
        }
    }
    
    /**
     * A positive value zooms in by 10%, a negative value zooms out by 10% down to a floor, and
     * zero resets hScale so the next draw refits. The frequency-mode floor makes half the faster
     * sample rate span the width: SF 20, MF 5 and width 400 give 400/10 = 40 px per Hz.
     */
    public void adjustHScale(double value) {
        if(value > 0) { // Up
            hScale = hScale*1.1;
        } else if(value < 0) { // Down
            if(FFTShowFrequency) {
                hScale = Math.max(width/(Math.max(SF,MF)/2), hScale/1.1);
            } else {
                hScale = Math.max(0.5*width/maxXVal, hScale/1.1);
            }
        } else {
            hScale = value;
        }
    }  
    
    public void setSData(double[][] data) {
        // Keeps the caller's array itself, so the caller's later writes appear on the next paint.
        SD = data;
    }
    
    public void setMData(double[][] data) {
        MD = data;
    }
    
    public void setType(Boolean showFrequency) {
        // true plots against frequency (Hz); false plots against period (1/frequency).
        FFTShowFrequency = showFrequency;
    }
    
    public void setDimension(Dimension dimension) {
        // Clamped to at least 1; myimg is not reallocated here.
        width = Math.max(1, dimension.width);
        height = Math.max(1, dimension.height);
    }
    
    public void setImage(Image image) {
        // The cast throws ClassCastException for any Image that is not a BufferedImage.
        myimg = (BufferedImage) image;
        repaint();
    }
    
    public void setSVIndex(int index) {
        sIndex = index;
    }
    
    public void setMVIndex(int index) {
        mIndex = index;
    }
    
    public void setRAIndex(int index) {
        raIndex = index;
    }
    
    public void setDECIndex(int index) {
        decIndex = index;
    }
    
    public void setModeText(String text) {
        // A null text throws NullPointerException here.
        modeText = text.toUpperCase();
    }
    
    public void setSeismometerFrequency(double frequency) {
        SF = frequency;
    }
    
    public void setMountFrequency(double frequency) {
        MF = frequency;
    }
    
    @Override
    public void update(Graphics g) {
        // Skips AWT's default clear-then-paint because the whole image is redrawn each time.
        paint(g);
    }
    
    // Constructor
    public FTPanel(int nWidth, int nHeight, Color color) {
        setLayout(null);
        setSize(nWidth, nHeight);
        setForeground(color);
        setBackground(Color.gray);
        width = Math.max(1, nWidth);
        height = Math.max(1, nHeight);
        // nWidth and nHeight must be positive, since BufferedImage rejects a zero dimension.
        myimg = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);                
    }
    
    // Actual FFT Algorithm
    public static Complex[] fft(Complex[] x) {        
        // Recursive radix-2 Cooley–Tukey transform. The length must be a power of two: any odd
        // length above 1 throws, and 6 throws one level down at length 3.
        int n = x.length;

        // Base case
        if (n == 1) return new Complex[] { x[0] };
        // Error check
        if (n % 2 != 0) {
            throw new IllegalArgumentException("n is not a power of 2");
        }
        // Compute FFT of even terms    
        Complex[] even = new Complex[n/2];
        for (int k = 0; k < n/2; k++) {
            even[k] = x[2*k];
        }
        Complex[] q = fft(even);
        // Compute FFT of odd terms
        Complex[] odd  = even;  // Reuse the array
        // The even array can be refilled because fft(even) returned a new array, so q no longer
        // depends on it.
        for (int k = 0; k < n/2; k++) {
            odd[k] = x[2*k + 1];
        }
        Complex[] r = fft(odd);
        // Combine
        Complex[] y = new Complex[n];
        for (int k = 0; k < n/2; k++) {
        	// Twiddle factor e^(-2πik/n). For n = 4 and k = 1, kth = -π/2 and wk = (0, -1). Each
        	// butterfly fills bin k and its mirror bin k+n/2.
        	double kth = -2 * k * Math.PI / n;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth)); 
            y[k]       = q[k].plus(wk.times(r[k]));
            y[k + n/2] = q[k].minus(wk.times(r[k]));
        }
        return y;
    }
    
    // Function for drawing centre aligned text
    public void centreString(Graphics g, String str, Font font) {   
		// Any exception is swallowed, and then nothing is drawn.
		try {
			// Centres within the width and height fields, not within the Graphics clip.
			Rectangle r = new Rectangle(width, height);
			Rectangle2D r2D = font.getStringBounds(str, new FontRenderContext(null, true, true));
			int nWidth = (int) Math.round(r2D.getWidth());
			int nHeight = (int) Math.round(r2D.getHeight());
			int nX = (int) Math.round(r2D.getX());
			int nY = (int) Math.round(r2D.getY());
			// Subtracting the bounds' x and y turns the box position into a baseline, since y is
			// negative above the baseline. For height 300, text height 40 and y = -30: 150 - 20 +
			// 30 = 160.
			int xPos = (r.width / 2) - (nWidth / 2) - nX;
			int yPos = (r.height / 2) - (nHeight / 2) - nY;
			g.setFont(font);
			g.drawString(str, r.x + xPos, r.y + yPos);
		} catch(Exception e){}
    } 
    
    public double convertSeismometerToGraphY(double value, double scale) {	
    	// Zero sits scaleBarHeight above the bottom edge: height 300, value 2 and scale 10 give
    	// 300 - 20 - 20 = 260.
    	return height - scaleBarHeight - value*scale;
    }
    
    public double convertSeismometerToGraphX(double value) {
        return value*(hScale) + xOffset;
    }
    
    // Main FT Panel Drawing Function. This function draws the main panel
    public void drawGraph(Graphics2D g) {
    	
        double seismoStep = 0.0, mountStep = 0.0;
        int startIndex = 0, endIndex = 0;
        
        // If no space to draw, exit method
        if (width*height < 0) {
        	return;
        }
        
        // This is the largest power of two not above the count, e.g. 1500 → 1024. A count of 1
        // gives 1, and a count of 0 gives log of 0 = -∞, which yields 0, so no transform runs in
        // either case.
        int sPowerTwo = (int) Math.pow(2, (int) Math.floor(Math.log(sIndex)/Math.log(2)));
        int mPowerTwo = (int) Math.pow(2, (int) Math.floor(Math.log(mIndex)/Math.log(2)));
        Complex[] sC = null;
        Complex[] rC = null;
        Complex[] dC = null;   
                
        // With fewer than two samples in both sources, nothing at all is painted, not even the
        // background.
        if(sPowerTwo > 1 || mPowerTwo > 1) {
        	// Calculate FFT of seismometer data
            if(sPowerTwo > 1) {
	            Complex[] sign = new Complex[sPowerTwo];
	            // Copies the newest samples in chronological order: with sIndex 1500 and size
	            // 1024, i = 1499 maps to 1023 and i = 476 maps to 0.
	            for (int i = sIndex-1; i >= sIndex-sPowerTwo; i--) {
	            	sign[i - (sIndex-sPowerTwo)] = new Complex(SD[1][i], 0);
	            }
	            sC = fft(sign);
	            if(FFTShowFrequency) {
	                // With SF 20 and 1024 samples, bins are 0.0195 Hz apart; in period mode the
	                // step is 51.2 s, and bin i has period step/i.
	                seismoStep = SF/sPowerTwo;	            
	            } else {
	                seismoStep = 1/(SF/sPowerTwo);
	            }
	        }

            if(mPowerTwo > 1) {
	        	// Calculate FFT of mount right ascension and declination data
	            Complex[] mRa = new Complex[mPowerTwo];
	            for (int i = mIndex-1; i >= mIndex-mPowerTwo; i--) {
	            	mRa[i - (mIndex-mPowerTwo)] = new Complex(MD[raIndex][i], 0);
	            } 
	            Complex[] mDec = new Complex[mPowerTwo];
	            for (int i = mIndex-1; i >= mIndex-mPowerTwo; i--) {
	            	mDec[i - (mIndex-mPowerTwo)] = new Complex(MD[decIndex][i], 0);
	            }        
	            rC = fft(mRa);
	            dC = fft(mDec);
	            if(FFTShowFrequency) {
	                mountStep = MF/mPowerTwo;	                    
	            } else {
	                mountStep = 1/(MF/mPowerTwo);
	            }
	        }
            	
        	// Draw white background on panel
        	g.setColor(Color.white);
        	g.fillRect(0, 0, width, height);
        	g.setColor(Color.black);        	
        	g.drawRect(0, 0, width, height);
        	
            // Draw title center aligned
            currentFont = g.getFont();
            currentFontSize = currentFont.getSize();
            newFont = currentFont.deriveFont((int) (currentFontSize*6F));
            g.setFont(newFont);
            
            Map<TextAttribute, Object> attributes = new HashMap<>();
            attributes.put(TextAttribute.FAMILY, currentFont.getFamily());
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD);
            // Font.getFont below builds the title font from this family, weight and
            // width-proportional size.
            attributes.put(TextAttribute.SIZE, (int) ((currentFont.getSize()*2)*titleRatio * width));
            newFont = Font.getFont(attributes);
            
            newFontSize = newFont.getSize();
            g.setFont(newFont);
            // The near-white title is drawn before the curves, so they overlay it.
            g.setColor(new Color(240, 240, 240));
            centreString(g, modeText, newFont);
            g.setFont(currentFont);
            
        	if(!stayEmpty) {
                // Initialise some variables
                minXVal = 0.0;
                // Starting at 1 skips bin 0 (the mean). The curve loops also use startIndex, so in
                // period mode step/i never divides by zero.
                startIndex = 1;
                endIndex = sPowerTwo/2;
                
                int sStartIndex = 1, sEndIndex = sPowerTwo/2;
                int mStartIndex = 1, mEndIndex = mPowerTwo/2;

                // The extremes are reset on every pass, so each draw rescales to the current
                // spectrum.
                minYValS = 1E9; maxYValS = -1E9; 
                minYValR = 1E9; maxYValR = -1E9; 
                minYValD = 1E9; maxYValD = -1E9; 

            	if(sPowerTwo > 1) {
	                // Scale up vertical
                    for(int i = sStartIndex; i < sPowerTwo/2; i++) {
	                    if(sC[i].abs() > maxYValS) maxYValS = sC[i].abs();
                        if(sC[i].abs() < minYValS) minYValS = sC[i].abs();
	                }
                    // 10% headroom keeps the peak below the top edge.
                    maxYValS = maxYValS*1.1;
                    vScaleS = ((height - scaleBarHeight)/(maxYValS - minYValS));
                    
                    // Bins more than 10% of the range above the minimum are significant; the start
                    // takes the first one (while the end is still unset), the end the last one.
                    for(int i = sStartIndex; i < sPowerTwo/2; i++) {
                    	if(sC[i].abs() - minYValS > (maxYValS - minYValS)/10.0 && sEndIndex == sPowerTwo/2) sStartIndex = i;
                    	if(sC[i].abs() - minYValS > (maxYValS - minYValS)/10.0) sEndIndex = i;
                    }
            	}   
                // The mount bounds are shared: mStartIndex and mEndIndex come from whichever of
                // the two channels passes the 10% test.
                if(mPowerTwo > 1) {
	                for(int i = mStartIndex; i < mPowerTwo/2; i++) {
	                    if(rC[i].abs() > maxYValR) maxYValR = rC[i].abs();
	                    if(rC[i].abs() < minYValR) minYValR = rC[i].abs();
	                    if(dC[i].abs() > maxYValD) maxYValD = dC[i].abs();
	                    if(dC[i].abs() < minYValD) minYValD = dC[i].abs();
	                } 
	                
	                maxYValD = maxYValD*1.1;
	                maxYValR = maxYValR*1.1;                            
	                vScaleD = ((height - scaleBarHeight)/(maxYValD - minYValD));
	                vScaleR = ((height - scaleBarHeight)/(maxYValR - minYValR)); 
	                
	                for(int i = mStartIndex; i < mPowerTwo/2; i++) {
                    	if(rC[i].abs() - minYValR > (maxYValR - minYValR)/10.0 && mEndIndex == mPowerTwo/2) mStartIndex = i;
                    	if(rC[i].abs() - minYValR > (maxYValR - minYValR)/10.0) mEndIndex = i;
                    	if(dC[i].abs() - minYValD > (maxYValD - minYValD)/10.0 && mEndIndex == mPowerTwo/2) mStartIndex = i;
                    	if(dC[i].abs() - minYValD > (maxYValD - minYValD)/10.0) mEndIndex = i;
                    }	                	                
                } 
                
	            if(FFTShowFrequency) {
                    // The x range is 10% past the highest significant frequency, or past the
                    // longest significant period. With step 0.01953 and sEndIndex 200 it is 3.906
                    // × 1.1 ≈ 4.3 Hz.
                    maxXVal = Math.max(seismoStep*sEndIndex, mountStep*mEndIndex)*1.1;	                    
	            } else {
                    maxXVal = Math.max(seismoStep/sStartIndex, mountStep/mStartIndex)*1.1;
                } 
	            
                maxXVal = Math.max(1, maxXVal);
                // Auto-fit happens only while hScale is unset, so user zoom persists.
                if(hScale == 0.0) {
                	hScale = width/(maxXVal - minXVal);
                }
                
                // Draw scale grid lines with labels
                double difference = maxXVal - minXVal;
                
                // Grid spacing comes from the zoom level. hScale/width = 1/4.3 gives log10 =
                // -0.633, ×1.3 = -0.82, rounded to -1, so the spacing is 1. A ratio of 1 gives a
                // spacing of 0.1. Forty lines are drawn from 0.
                int finalXScale = Math.round((float) (1.3 * Math.log(hScale/width)/Math.log(10)));
                if(finalXScale > 0) finalXScale = 0;                
                double XScale = 1.0/Math.pow(10, (finalXScale + 1));
                
                if(difference > 0) {
                    g.setColor(new Color(200, 200, 200));     
                	AffineTransform affineTransform = new AffineTransform();	                	
                	AffineTransform oldAT = g.getTransform();
                	g.setColor(Color.gray);
                	// Under this -90° rotation, the point (-height+1, xOrig-1) lands at screen
                	// (xOrig-1, height-1), so each label runs upward from the bottom edge beside
                	// its line. setTransform replaces oldAT rather than composing with it.
                	affineTransform.rotate(-Math.PI/2);

                    for(double d = 0.0; d < XScale*40.0; d += XScale) {
                        int xOrig = (int) convertSeismometerToGraphX(d);	
                        String stringUM = String.format("%.1f", d);                        	
                        g.setTransform(affineTransform);
                        g.drawString(stringUM, -height + 1, xOrig - 1);
                        g.setTransform(oldAT);
                        g.drawLine(xOrig, 0, xOrig, height);
                    }	                	                
                    // Marks the zero level used by convertSeismometerToGraphY.
                    g.drawLine(0, height - scaleBarHeight, width, height - scaleBarHeight);
	            }
                
                int seismoLastX = 0, seismoLastY = 0, mountLastX = 0, mountLastY = 0,
                		mountLastRaX = 0, mountLastRaY = 0;
                
                if(sPowerTwo > 1) {
                    g.setColor(Color.black);
	                // Legend in the top-right corner, right-aligned in 15 characters; black is the
	                // seismometer curve.
	                g.drawString(String.format("%15s", String.format("%.1f", SF) + "Hz"), width - 70, 30);	     
	                // Each point joins the previous one; the first point only sets the start.
	                for(int i = startIndex; i < endIndex; i++) {	                                                   		
	                    double syVal = convertSeismometerToGraphY(sC[i].abs(), vScaleS);
	                
	                    double trueXVal = 0.0;
	                    if(FFTShowFrequency) {
	                        trueXVal = convertSeismometerToGraphX(seismoStep*i);
	                    } else {
	                        trueXVal = convertSeismometerToGraphX(seismoStep/i);
	                    } 
	                    if(i > startIndex) {                                        
	                        g.drawLine(seismoLastX, seismoLastY, (int) trueXVal, (int) syVal);                                    
	                    }
	                    seismoLastX = (int) trueXVal;
	                    seismoLastY = (int) syVal;
	                }	      
	            }
                
                // Red is the mount curve from decIndex, and magenta, below, is the curve from
                // raIndex.
                g.setColor(Color.red);	                
                g.drawString(String.format("%15s", String.format("%.1f", MF) + "Hz"), width - 70, 10);
                
                // With mPowerTwo at most 1 the bound is 0, so this loop and the next skip the null
                // arrays.
                for(int i = startIndex; i < mPowerTwo/2; i++) {
                	
                    double xValDecMount;	                    
                    double yValDecMount = convertSeismometerToGraphY(dC[i].abs(), vScaleD);
                	
                    if(FFTShowFrequency) {
                        xValDecMount = convertSeismometerToGraphX(mountStep*i);
                    } else {
                        xValDecMount = convertSeismometerToGraphX(mountStep/i);
                    } 
                    if(i > startIndex) {
                        g.drawLine(mountLastX, mountLastY, (int) xValDecMount, (int) yValDecMount);
                    }
                    mountLastX = (int) xValDecMount;
                    mountLastY = (int) yValDecMount;              
                }
                
                g.setColor(Color.magenta);	                	                
                g.drawString(String.format("%15s", String.format("%.1f", MF) + "Hz"), width - 70, 20);                
                
                for(int i = startIndex; i < mPowerTwo/2; i++) {
                	
                    double xValRaMount;
                    double yValRaMount = convertSeismometerToGraphY(rC[i].abs(), vScaleR);
                	
                    if(FFTShowFrequency) {
                        xValRaMount = convertSeismometerToGraphX(mountStep*i);
                    } else {
                        xValRaMount = convertSeismometerToGraphX(mountStep/i);
                    }
                    
                    if(i > startIndex) {
                        g.drawLine(mountLastRaX, mountLastRaY, (int) xValRaMount, (int) yValRaMount);
                    }
                    mountLastRaX = (int) xValRaMount;
                    mountLastRaY = (int) yValRaMount;                                
                }
            }
        }
    }
    
    // Paint function updates the buffer image before drawing to screen
    public void paint(Graphics g) {
        try {            
            if(myimg != null) {
                // Drawing goes to the offscreen image first, so the screen gets only finished
                // frames; a NullPointerException skips that frame.
                Graphics2D ig = (Graphics2D) myimg.getGraphics();
                drawGraph(ig);
                ig.dispose();
                g.drawImage(myimg, 0, 0, this);
            }
        } catch(NullPointerException e) { }
    } 
    
}
