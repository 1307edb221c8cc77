/*
 * GLSurfaceView renderer that draws a WindsockScene with one light, a striped texture and a camera
 * rotation supplied from outside. The wind speed and direction setters only pass their values on
 * to the scene, and setViewRotation copies a 4x4 matrix that onDrawFrame reads each frame.
 * onSurfaceCreated sets up lighting, depth testing, client arrays and the texture for each new GL
 * context. onSurfaceChanged sets the viewport and perspective, and onDrawFrame clears the buffers,
 * places the camera and asks the scene to draw.
 */
package com.valnetix.android.wind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SceneRenderer implements GLSurfaceView.Renderer {
	private final WindsockScene scene = new WindsockScene();
	private final Context context;
	/**
	 * A column-major 4x4 view rotation and a scratch array for its transpose, both reused every
	 * frame.
	 */
	private float[] mRotMat = new float[16];
	private float[] mRotInv = new float[16];

	SceneRenderer(Context context) {
		this.context = context;
	}

	public void setWindSpeed(final float speed) {
		scene.setWindSpeed(speed);
	}
	
	public void setWindDirection(final float direction) {
		scene.setWindDirection(direction);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, new float[] {0.2f, 0.2f, 0.2f, 1.0f}, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		// With w = 1 this is a positional light at (1,1,1).
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, new float[] {1.0f, 1.0f, 1.0f, 1.0f}, 0);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// With SEE_THRU false the block below is skipped, so the scene draws opaque with depth
		// testing.
		final boolean SEE_THRU = false;
		if (SEE_THRU) {
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		}
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Loaded here because onSurfaceCreated runs again for each new GL context, and a new
		// context has lost earlier textures.
		loadTexture(gl, this.context, R.drawable.stripes);
	}
	
	static void loadTexture(final GL10 gl, final Context context, final int resource) {
        final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource);

        // No texture is bound first, so the bitmap goes to the currently bound 2D texture, and the
        // bitmap is recycled once GL holds its copy.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        gl.glTexParameterx (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterx (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        
        bmp.recycle();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        /*
         * Set our projection matrix. This doesn't have to be done each time we
         * draw, but usually a new projection needs to be set when the viewport
         * is resized.
         */

        float ratio = (float) width / height;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 45 degree vertical field of view with near and far planes at 1 and 100; ratio keeps
        // pixels square, e.g. 800x480 gives about 1.67.
        GLU.gluPerspective(gl, 45.0f, ratio, 1, 100f);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
	}

	public void onDrawFrame(GL10 gl) {
        /*
         * Usually, the first thing one might want to do is to clear
         * the screen. The most efficient way of doing this is to use
         * glClear().
         */

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        /*
         * Now we're ready to draw some 3D objects
         */

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glLoadMatrixf(mRotMat, 0);
			
			// For a pure rotation the transpose is the inverse, so cam = R^T*(0,0,-2), and
			// translating after loading R maps each point p to R*p + (0,0,-2): the scene turns
			// about its own origin and then sits 2 units in front of the camera, inside the 1 to
			// 100 depth range.
			Matrix.transposeM(mRotInv, 0, mRotMat, 0);
	        float[] cam = new float[4];
	        final float[] dir = new float[] {0, 0, -2, 0};
	        Matrix.multiplyMV(cam, 0, mRotInv, 0, dir, 0);
	        gl.glTranslatef(cam[0], cam[1], cam[2]);
            
            scene.draw(gl);
		gl.glPopMatrix();
	}
	
	/** Copy in the view rotation matrix */
	public void setViewRotation(final float[] mat) {
		// Copies the 16 values so the caller may reuse its array; the next frame uses them.
		System.arraycopy(mat, 0, mRotMat, 0, 16);
	}
}
