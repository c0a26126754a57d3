/*
 * Draws a resource-update loading screen on a SurfaceView from a background thread, using static
 * state that other code updates. surfaceCreated creates an RGB_565 off-screen bitmap the size of
 * the view and starts the thread, then loads and scales the images and lays out the bar. The
 * thread sleeps 20 ms between frames and paints only once the images are loaded. Callers drive the
 * screen through static members: setState switches from the plain background to the running view,
 * setLoadBar, incLoadBar and updateLoading set progress, and noticString and updateBarString
 * supply text. surfaceDestroyed stops the loop and clears the images under the same lock the loop
 * holds.
 */
package proj.syjt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import proj.core.ViewProtocol;
import proj.debug.Logger;
import proj.net.DownloadEntity;
import proj.util.Font;
import proj.util.Graphics;
import proj.util.GraphicsAndroid2D;
import proj.util.I18n;
import proj.util.Image;
import proj.util.Util;
import proj.util.Utils;

public class ResUpdateView extends SurfaceView implements SurfaceHolder.Callback, Runnable { 
    public static final int STATE_READY = 0;
    public static final int STATE_RUN   = 1;
   
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Static, so forcePaint draws to the holder of the most recently constructed view.
     */
    public static SurfaceHolder holder = null; 
    public static Context  context     = null; 
    public static Bitmap   bitmap 	   = null; 
    public static boolean  conti       = true; //是否保持循环
 
    /**
     * Zero-length array used only as a monitor shared by start, run and surfaceDestroyed, so
     * images are not cleared while the loop is painting a frame.
     */
    private byte[] lock = new byte[0];
    
    private Logger logger = null;
    
    /**
     * Counts loop passes, including those that skip painting before the images load.
     */
    public static int f_count = 0 ;

    private static int state = STATE_READY;

    /**
     * Set to 1 by setState(STATE_RUN) and not cleared in this class; printBgImg uses it to choose
     * the job images over the background.
     */
    private static int displogo = 0 ;

    public static Graphics grap = null;

    /**
     * Progress in units of 2 percent, so 50 means 100%; printNum doubles it for display and
     * printBar draws one segment per unit.
     */
    public static int  loadBarCount = 0 ;
    /**
     * Adds one unit without the cap that setLoadBar applies.
     */
    public static void incLoadBar() {
    	loadBarCount +=  1;
    }

    public static void setLoadBar(int cnt) {
       loadBarCount = cnt ;
       // Caps the value at 50, i.e. 100%; setLoadBar(70) stores 50. Negative values pass through
       // unchanged.
       loadBarCount = loadBarCount <= 50 ?  loadBarCount : 50;
    }

    public ResUpdateView(Context context, Logger logger) {
		super(context);
		ResUpdateView.context = context; 
		this.logger = logger;
		// Only registers for callbacks here; drawing setup waits for surfaceCreated, when the size
		// is known.
		holder = getHolder();
		holder.addCallback(this);
    }
    
	public static int getState() {
		return state;
	}
	public static void setState(int state) {
		ResUpdateView.state = state;
		// Entering STATE_RUN also sets displogo, which switches the background to the job images.
		if (ResUpdateView.state == STATE_RUN) {
			displogo = 1;
		}
	}
   

	static int round_count = 0 ;

	public static Image loading_bar_img = null;

	public static Image loading_point_img = null;

	public static Image loading_content_img = null;

	public static Image[] number_image = null;

	public static Image number_bf = null;

	public static Image loading_bg_image = null;

	public static Image num_left_image = null;

    private void loadImage() {
        bg_img = Image.createImage("/login/bg.png");
        job_img = new Image[4];
        job_img[0] = Image.createImage("/login/fashi.png");
        job_img[1] = Image.createImage("/login/qishi.png");
        job_img[2] = Image.createImage("/login/fashi.png");
        job_img[3] = Image.createImage("/login/qishi.png");
        // images are designed for a screen height of 440
        float f = screenHeight / 440.0F;
        // The background is rescaled even at height 440, while the job images are rescaled only at
        // other heights.
        bg_img = new Image(Utils.resizeImage(bg_img.getBitmap(), f));
        if (screenHeight != 440) {
            job_img[0] = new Image(Utils.resizeImage(job_img[0].getBitmap(), f));
            job_img[1] = new Image(Utils.resizeImage(job_img[1].getBitmap(), f));
            // Slots 2 and 3 load the same files as slots 0 and 1, so they reuse those scaled
            // images.
            job_img[2] = job_img[0];
            job_img[3] = job_img[1];
        }
        round_count = 0;
        loading_bar_img = Image.createImage("/login/loading_bar.png");
        loading_point_img = Image.createImage("/login/loading_point.png");
        loading_content_img = Image.createImage("/login/loading_content.png");
        number_image = new Image[10];
        for (int i = 0; i < 10; i++) {
        	// Digit images n0 to n9, indexed by digit value for drawNum.
        	number_image[i] = Image.createImage("/login/n" + i + ".png");
        }
        number_bf = Image.createImage("/login/bf.png");
        num_left_image = Image.createImage("/login/num_left.png");
        // Set last, so the loop paints only after every image here exists.
        inited = true;
    }

	private void resetImage() {
	        	// Cleared first, so the loop stops painting before the references are dropped.
	        	inited = false;
	        	bg_img = null;
	        	round_count = 0 ;
	    		
	    		loading_bar_img = null;
	    		loading_point_img = null;
	    		loading_content_img = null;	 
	              
	            	for (int i = 0; i < 10; i++) {
	            		number_image[i] = null;
	            	}
	            	number_image = null;
	           	loading_bg_image = null;
	            
	            	num_left_image = null ;
	            		}

	private static boolean inited = false;

	int  barlen    = 0 ;
	int  barx	   =   0;
	int  bary      =   0;
	int  barleftRage	=  36 ;// 进度条做前预留
	int  barbreak    =  10 ;
	/**
	 * Centres a 500-pixel bar 110 pixels above the bottom edge, with the percentage 22 pixels and
	 * roundY 60 pixels above it; a width of 1280 gives barx 390. It depends on the screen size
	 * that surfaceCreated sets.
	 */
	private void initBar() {
		barlen  = 500;
		barx    = screenWidth /2 - barlen / 2 ;
		bary    = screenHeight - 110;	
		numY    =  bary - 22 ;
		roundY  =  bary - 60 ;
	}
   int numY ;
   int roundY ;

	private static int count = 0; // 速度控制
	/**
	 * Index into job_img of the image now shown, cycling from 0 to 3.
	 */
	private static int p_point = 1;

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		// The bitmap and all later layout are based on the view size read just above.
		bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		grap = new GraphicsAndroid2D(bitmap);
		// The thread starts before the images load; run skips painting until loadImage sets
		// inited.
		this.start();
		grap.setFont(Font.getDefaultFont());

		logger.debug("ResUpdateView" + screenWidth + ":" + this.getWidth() + ":" + this.getHeight());
		loadImage();
		initBar();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Taken under the lock, so a frame in progress finishes first; with conti false, run
		// returns on its next pass.
		synchronized (lock) {
			conti = false;
			resetImage();
		}

	}
	private void logic(){
		
	}
	
	/**
	 *强制刷新界面
	 */
	public final void forcePaint() {
		if (holder != null) {
			// lockCanvas can return null when the surface is not available; the frame is then
			// skipped.
			Canvas c = holder.lockCanvas();
			if (c != null) {
				try {
					grap.update(c);
					print(grap); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted outside the try, so the canvas is released even when drawing throws.
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	public static String  noticString  	   =	"";
	public static String  updateBarString  =	"";
	
	private void print(Graphics g) {
		// The whole screen is cleared before each frame is redrawn.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clearScreen(0, 0, screenWidth, screenHeight);
	   

		printBgImg(g); 
	    // The bar, percentage and download text appear only in STATE_RUN; otherwise only the
	    // notice is drawn.
	    if (state == STATE_RUN) {
	    	printNotic(g);
	    	printBar(g); 
	    	printNum(g); 
	    	printLoadingString(g);
	    }else{
	    	printNotic(g);
	    }
	}

	private void printNotic(Graphics g) {
		if ( noticString==null ||"".equals(noticString)) {
			return  ;
		}
		g.setColor(0xFFFFFF);
		g.setFont(ViewProtocol.fontSizeForGraphics());
		g.drawString(noticString, screenWidth/2, 50, Graphics.HCENTER);
	}
	
	private void printLoadingString(Graphics g){
		if ( updateBarString==null ||"".equals(updateBarString)) {
			return  ;
		}
		g.setColor(0xFFFFFF);
		g.setFont(ViewProtocol.fontSizeForGraphics());
		g.drawString(updateBarString, screenWidth/2, screenHeight - 10, Graphics.HCENTER);
	}
	
	public static void updateLoading(DownloadEntity dEnt){
		updateBarString = I18n.get("progress_dialog_content_download", dEnt.getDownloadedSizeString(), dEnt.getFullSizeString(), dEnt.getDownloadSpeedString());
		// The percentage is halved into bar units: 30 of 120 bytes gives 25% and a count of 12.
		// The long multiply keeps large byte counts from overflowing int.
		loadBarCount = (int)(dEnt.getDownloadedSize()*100L/dEnt.getFullSize()) / 2;
	}
	
	private void printNum(Graphics g) {//打印百分比显示            
		// The digits start 36 pixels left of centre. The percent sign sits at the centre for 100
		// and 8 pixels left of it for one- or two-digit values, just past the last digit.
		drawNum(g, number_image, (loadBarCount * 2), screenWidth / 2 - 36, numY, 0);
		if ((loadBarCount * 2) >= 100) {
			g.drawImage (number_bf, screenWidth / 2, numY);
		} else {
			g.drawImage (number_bf, screenWidth / 2  - 8, numY);
		}
		//打印进度条两端的"["  "]"
		g.drawImage(num_left_image, screenWidth / 2  - 50, numY + 10 ); 
		// right end is the left image drawn mirrored
		g.drawRegion(num_left_image, 0, 0 , 8, 7, Graphics.TRANS_MIRROR, screenWidth / 2  + 60, numY + 10, 0);
	}

	/**
	 * Segments start barleftRage plus 20 pixels right of the bar's left edge and 26 pixels lower,
	 * spaced barbreak apart; two fewer than loadBarCount are drawn, so 50 gives 48.
	 */
	private void printBar(Graphics g) {
		int x = barx + barleftRage;
		int y = bary + 26;
		g.drawImage(loading_bar_img, barx, bary);
		for (int i = 0; i < loadBarCount-2; i++) {
			g.drawImage(loading_content_img, barbreak * i + x + 20, y);
		}
	}
	
	private void printBgImg(Graphics g) {
		// while running, cycle through the job images; otherwise show the background
		if (displogo == 1 ) {
			// Every 250th frame, starting with the first, moves to the next image and wraps from 3
			// to 0; with the 20 ms sleep, each image stays up for at least about 5 seconds.
			if ((count % 250 ) == 0 ) {
				p_point++;
				p_point = p_point >= 4 ? 0 : p_point;				
			}
			count++;
			g.drawImage( job_img[p_point ], screenWidth / 2 - job_img[p_point].getWidth() / 2, screenHeight / 2 -  job_img[p_point].getHeight() / 2);
		}else{
			g.drawImage( bg_img, screenWidth / 2 - bg_img.getWidth()/ 2, screenHeight / 2 -  bg_img.getHeight()/ 2);
		}		
	}
	
	public static Image[] job_img = null;
    public static Image bg_img = null;

	
	private void printGear(Graphics g) {
	}

	/**
	 * Draws num with 12-pixel-wide digit images. A single digit is placed one slot right of x;
	 * longer numbers start at x, so 45 puts '4' at x and '5' at x+12. Negative numbers draw
	 * nothing.
	 */
	public static void drawNum(Graphics g, Image[] num_image, int num, int x, int y,
			int stly) {
		int swid = 12 ;
		if (num < 0){
			return ;
		}else if (num < 10 && num >= 0) {
			g.drawImage(num_image[num], x + swid, y);
		} else {
			int number = Math.abs(num);
           
			StringBuffer s = new StringBuffer();
			s.append(number);
			for (int i = 0; i < s.length(); i++) {
				// Maps each decimal character to its digit image by subtracting '0'.
				g.drawImage(num_image[s.charAt(i) - '0'], x, y);
				x += swid ;
			}
		}
	}

	private final void start() { 
		synchronized (lock) { 
			Thread gameThread = new Thread(this);
			// conti is static and may have been cleared by an earlier view, so it is reset before
			// the thread starts.
			conti = true; 
			gameThread.start();
		}
	}

	/**
	 * Each pass holds the lock for one frame and then sleeps 20 ms outside it, which gives
	 * surfaceDestroyed a chance to take the lock.
	 */
	public void run() { 
		while (true) { 
			synchronized (lock) {
				if (!conti) {
					return;
				}
				try { 
					f_count++;	
					// Before the images load, continue restarts the loop without reaching the
					// sleep.
					if (!inited) continue;
					logic();
					forcePaint();  
				} catch (Exception e) { 
					// Exceptions are logged and the loop keeps running.
					logger.warn(Util.expandException(e));
				} 
			}
			try {
				Thread.sleep(20);
			} catch (Exception e) {
				logger.warn(Util.expandException(e));
			}
	} }

}
