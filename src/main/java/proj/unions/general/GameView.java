package proj.unions.general;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import proj.util.Resources;

/**
 * A view that keeps a list of images stretched to the display size and draws the current one; a
 * background thread asks for a redraw about every 100 ms, so a call to nextBigmap shows up on the
 * next pass.
 */
public class GameView extends View implements Runnable
{
	/**
	 * These fields are static, so every instance shares them; building a second view replaces the
	 * list, size and index seen by the first. getNewBitmap(Bitmap) reads mWidth and mHeight, so
	 * the constructor must set them before setBitmap runs.
	 */
	private static Context mContext = null;
	private static List<Info> mList = null; 
	private static int mWidth = 0;
	private static int mHeight = 0;
	private static int mIndex = 0;
	private Thread mThread = null;

	public GameView(Context context, int[] resourceId, String[] resourceName)
	{
		super(context);

		mContext = context;	
		mList = new ArrayList<Info>();
		DisplayMetrics dm = new DisplayMetrics();  
		dm = getResources().getDisplayMetrics();  
		mWidth = dm.widthPixels;  
		mHeight = dm.heightPixels;
		mIndex = 0;
		// Raw resource ids are added first, then asset names: ids {a, b} with names {"x"} give the
		// order a, b, x, and index 0 starts on a.
		if(resourceId != null)
		{
			for(int i=0; i < resourceId.length; ++i)
			{
				mList.add(new Info(resourceId[i], null, null));				
			}
		}
		if(resourceName != null)
		{
			for(int i=0; i < resourceName.length; ++i)
			{
				// A resId of 0 marks this entry as an asset name for setBitmap.
				mList.add(new Info(0, resourceName[i], null));				
			}
		}
		// Images are decoded on the constructing thread before the redraw thread starts.
		setBitmap();
		mThread = new Thread(this);
		mThread.start();
	}

	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Interrupting the thread ends the loop in run, so redraw requests stop once the view
		// leaves its window.
		mThread.interrupt();
	}

	public void nextBigmap()
	{
		// The index wraps back to 0 after the last entry, so three images cycle 0, 1, 2, 0; an
		// empty list also gives 0.
		if (mIndex >= (mList.size() - 1)) {
			mIndex = 0;
		} else {
			mIndex++;
		}
	}

	public void draw (Canvas canvas)
	{
		super.draw(canvas);     
		Paint tpPaint = new Paint();     
		tpPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Drawn at the top-left without further scaling, since setBitmap already stretched the
		// bitmap to the display.
		canvas.drawBitmap(mList.get(mIndex).bitmap, 0, 0, tpPaint);
	}

	/**
	 * Holds one image source and its decoded bitmap; a nonzero resId takes precedence over
	 * resName.
	 */
	class Info{
		public int resId;
		public String resName;
		public Bitmap bitmap;
		Info(int _resId, String _resName, Bitmap _bitmap)
		{
			resId = _resId;
			resName = _resName;
			bitmap = _bitmap;
		}
	}

	public void run()
	{
		while(!Thread.currentThread().isInterrupted())
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				// Thread.sleep clears the interrupt flag when it throws, so the flag is set again
				// here for the loop test to see it; one more postInvalidate still runs first.
				Thread.currentThread().interrupt();
			}           
			// postInvalidate can be called from this non-UI thread; it schedules draw on the UI
			// thread.
			postInvalidate();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	private boolean setBitmap()
	{
		try
		{
			for(Info i:mList)
			{
				InputStream inputStream = null;
				// A nonzero id opens a raw resource; otherwise the name is opened through the
				// asset manager from proj.util.Resources.
				if(i.resId != 0) 
				{
					inputStream = this.getResources().openRawResource(i.resId);
				} else if(!i.resName.equals(""))
				{
					inputStream = Resources.getAssetManager().open(i.resName);
				}
				// The decoded image is replaced by a copy stretched to the screen size stored in
				// the static fields.
				i.bitmap = getNewBitmap(BitmapFactory.decodeStream(inputStream));
				inputStream.close();
			}
			// An IOException ends the loop early, so entries after the failing one keep a null
			// bitmap; both paths return true.
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return true;
	}

	// 缩放图片至屏幕大小
	private static Bitmap getNewBitmap(Bitmap bitmap) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled independently, so the aspect ratio is not kept: a 480x800
		// image on a 1080x1920 screen gets factors 2.25 and 2.4.
		float scaleWidht = (float) mWidth / bmpWidth;
		float scaleHeight = (float) mHeight / bmpHeight;
		matrix.postScale(scaleWidht, scaleHeight);
		// createBitmap applies the matrix to the whole source with filtering on, giving an image
		// of about mWidth by mHeight pixels.
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		return resizeBitmap;
	}

	// 缩放图片至屏幕大小
	public static Drawable getNewBitmap(Context context, Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		DisplayMetrics dm = new DisplayMetrics();  
		dm = context.getResources().getDisplayMetrics();  
		Matrix matrix = new Matrix();
		float scaleWidht = (float) dm.widthPixels / bmpWidth;
		float scaleHeight = (float) dm.heightPixels / bmpHeight;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		Drawable img = new BitmapDrawable(resizeBitmap);
		return img;
	}
	
	// 缩放图片至指定大小
	public static Bitmap getNewBitmap(Context context, Bitmap bitmap, int width, int height)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The target size is given by the caller: a 200x100 bitmap scaled to 400x400 uses factors
		// 2 and 4.
		float scaleWidht = (float) width / bmpWidth;
		float scaleHeight = (float) height / bmpHeight;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		return resizeBitmap;
	}

	// 缩放图片至屏幕大小
	public static Drawable getNewBitmap(Context context, int resourceid)
	{
		// Decodes the raw resource, then stretches it to the display like the other screen-sized
		// overloads.
		InputStream input = context.getResources().openRawResource(resourceid);
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();  
		dm = context.getResources().getDisplayMetrics();  
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = (float) dm.widthPixels / bmpWidth;
		float scaleHeight = (float) dm.heightPixels / bmpHeight;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		Drawable img = new BitmapDrawable(resizeBitmap);
		return img;
	}
	
	// 缩放图片至屏幕大小
	public static Drawable getNewBitmap(Activity activity, String resourcename)
	{
		InputStream input=null;
		try {
			// The image is loaded by asset name through proj.util.Resources; the activity only
			// supplies the display metrics.
			input = Resources.getAssetManager().open(resourcename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();  
		dm = activity.getResources().getDisplayMetrics();  
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = (float) dm.widthPixels / bmpWidth;
		float scaleHeight = (float) dm.heightPixels / bmpHeight;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
		Drawable img = new BitmapDrawable(resizeBitmap);
		return img;
	}

	// 宽高比与屏幕不同时缩放至屏幕大小，相同时返回原图
	public static Bitmap getNewSizeBitmap(Context context, Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		try{
			baos.flush(); 
			baos.close();
		} catch(IOException e){
			e.printStackTrace();
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		DisplayMetrics dm = new DisplayMetrics();  
		dm = context.getResources().getDisplayMetrics();  
		// Aspect is width divided by height for both the image and the display.
		float srcAspect = (float)bmpWidth/(float)bmpHeight;
		float dstAspect = (float)dm.widthPixels/(float)dm.heightPixels;
		
		Matrix matrix = new Matrix();
		float scaleWidht;
		float scaleHeight;
		Bitmap resizeBitmap;
		// Both unequal branches stretch to the full screen. For example, an 800x600 image on a
		// 1080x1920 display compares 1.333 with 0.5625, takes this branch, and scales by 1.35 and
		// 3.2.
		if(dstAspect < srcAspect)
		{
			scaleWidht = (float)dm.widthPixels / bmpWidth;
			scaleHeight = (float)dm.heightPixels / bmpHeight;
			matrix.postScale((float)scaleWidht, (float)scaleHeight);
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);	
		}
		else if(dstAspect > srcAspect)
		{
			scaleWidht = (float)dm.widthPixels / bmpWidth;
			scaleHeight = (float)dm.heightPixels / bmpHeight;
			matrix.postScale((float)scaleWidht, (float)scaleHeight);
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);	
		}
		else
		{
			// Only exactly equal ratios reach here; for example, a 720x1280 image on a 1080x1920
			// display gives 0.5625 for both, and the same bitmap object is returned unscaled.
			return bitmap;
		}		
		return resizeBitmap;
	}
}
