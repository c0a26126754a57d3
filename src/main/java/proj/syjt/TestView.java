/*
 * A hidden GL surface reads the device's OpenGL ES extension list as soon as its surface is
 * created. It folds the four recognised texture-compression extensions into textureCompressMask
 * and then posts MSG_FINISHED to the owner's handler, which reads the mask. The renderer runs on
 * the GL thread and writes the view's fields directly.
 */
package proj.syjt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import proj.debug.Logger;
import proj.entry.Constant;

class TestView extends GLSurfaceView implements Constant{
	/**
	 * Owners switch on this code alongside Constant codes, so it must not equal any code handled
	 * by the same switch.
	 */
	public static final int MSG_FINISHED = 10000;
	
	private static String GL_EXT_ATTIC="GL_AMD_compressed_ATC_texture";
	private static String GL_EXT_ETC1="GL_OES_compressed_ETC1_RGB8_texture";
	private static String GL_EXT_DXTC1="GL_EXT_texture_compression_dxt1";
	private static String GL_EXT_DPVRTC="GL_IMG_texture_compression_pvrtc";
	
	TestRenderer renderer=null;
	
	String glExtensions=null;
	
	Handler handler=null;
	
	Logger logger=null;
	
	/**
	 * Bitwise OR of the TEXTURE_COMPRESS_* flags found, and 0 until onSurfaceCreated runs or when
	 * no listed extension is present.
	 */
	long textureCompressMask=0;
	
	public TestView(Context context,Handler handler,Logger logger){
		super(context);
		this.handler=handler;
		this.logger=logger;
		renderer=new TestRenderer();
		this.setRenderer(renderer);
	}
	
	class TestRenderer implements Renderer{
		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			glExtensions=gl.glGetString(GL10.GL_EXTENSIONS);
			logger.debug(glExtensions);
			// Tokens are matched exactly, so names that merely share a prefix do not count. For
			// example, a list containing only the ETC1 and PVRTC names yields ETC1|PVRTC.
			String[] extArray=glExtensions.split(" ");
			for(int i=0;i<extArray.length;i++){
				if(GL_EXT_ATTIC.equals(extArray[i])){
					textureCompressMask |=TEXTURE_COMPRESS_ATTIC;
				}else if(GL_EXT_ETC1.equals(extArray[i])){
					textureCompressMask |=TEXTURE_COMPRESS_ETC1;
				}else if(GL_EXT_DXTC1.equals(extArray[i])){
					textureCompressMask |=TEXTURE_COMPRESS_DXTC1;
				}else if(GL_EXT_DPVRTC.equals(extArray[i])){
					textureCompressMask |=TEXTURE_COMPRESS_PVRTC;
				}
			}
			// Sent only after the loop, so the receiver reads a complete mask.
			handler.sendEmptyMessage(MSG_FINISHED);
		}
	}
		
}
