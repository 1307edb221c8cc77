/*
 * Builds the side wall of a cone or tube as indexed triangles in direct native-order buffers and
 * draws it with OpenGL ES 1.0 fixed-function arrays. The constructors and every setter store a
 * parameter and then call calculateGeometry, which rebuilds all four buffers from the current
 * fields, so draw uses geometry that matches the latest values. The mesh has two rings of
 * mSegments vertices. One ring sits at y=0 with the base radius and one at y=mHeight with the tip
 * radius, and two triangles per segment join them.
 */
package com.valnetix.android.wind;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Cone {

	float mHeight = 1;
	float mBaseRadius = 1;
	float mTipRadius = 1;
	int mSegments = 4;
	
	FloatBuffer mVertexBuffer;
	FloatBuffer mNormalBuffer;
	ByteBuffer mConeIndexBuffer;
	IntBuffer mTextureBuffer;

	/** Default cone: 1-unit tall, 1-unit radius, 4 segments */
	public Cone() {
		calculateGeometry();
	}

	public Cone(int segments, float height, float baseRadius, float tipRadius) {
		mSegments = segments;
		mHeight = height;
		mBaseRadius = baseRadius; 
		mTipRadius = tipRadius;
		calculateGeometry();
	}

	public void setHeight(float height) {
		mHeight = height;
		calculateGeometry();
	}

	public void setBaseRadius(float radius) {
		mBaseRadius = radius;
		calculateGeometry();
	}

	public void setTipRadius(float radius) {
		mTipRadius = radius;
		calculateGeometry();
	}

	public void setSegments(int segments) {
		mSegments = segments;
		calculateGeometry();
	}

	/** Set up the vertex, normal, index and texture coordinate buffers */
	void calculateGeometry() {
		assert mSegments < 255;

		// Vertex 2i lies on the base ring and vertex 2i+1 directly above it on the tip ring, with
		// three floats each, so segment i's six floats start at v6.
		final float[] vertex_coords = new float[mSegments * 2 * 3];
		final int[] tex_coords = new int[mSegments * 2 * 2];
		// Each segment takes six indices for two triangles; they are stored as bytes and draw
		// reads them as GL_UNSIGNED_BYTE.
		final byte[] coneIndicies = new byte[mSegments * 2 * 3];
		final double per_angle = Math.PI * 2 / mSegments;

		for (int i = 0; i < mSegments; i++) {
			final double angle = per_angle * i;

			// indices for texture and vert coords
			final int v6 = i * 6;
			final int t4 = i * 4;
			final int i2 = i * 2;
			
			final float cos = (float)Math.cos(angle);
			final float sin = (float)Math.sin(angle);
			// vertex coordinates
			vertex_coords[v6 + 0] = mBaseRadius * cos;
			vertex_coords[v6 + 1] = 0;
			vertex_coords[v6 + 2] = mBaseRadius * sin;
			
			vertex_coords[v6 + 3] = mTipRadius * cos;
			vertex_coords[v6 + 4] = mHeight;
			vertex_coords[v6 + 5] = mTipRadius * sin;
			
			// texture coordinates
			tex_coords[t4 + 0] = 0;								tex_coords[t4 + 1] = (0x10000 / mSegments) * i;
			// Texture values are GL_FIXED 16.16, so 0x10000 is 1.0: s is 0 at the base and 1 at
			// the tip, and t is i/mSegments truncated, e.g. 4 segments give t = 0, 0.25, 0.5,
			// 0.75.
			tex_coords[t4 + 2] = 0x10000;						tex_coords[t4 + 3] = tex_coords[t4 + 1];
			
			// set up the segment
			coneIndicies[v6 + 0] = (byte) (i2 + 1);
			coneIndicies[v6 + 1] = (byte) (i2 + 0);
			coneIndicies[v6 + 2] = (byte) (i2 + 2);
			coneIndicies[v6 + 3] = (byte) (i2 + 1);
			coneIndicies[v6 + 4] = (byte) (i2 + 2);
			coneIndicies[v6 + 5] = (byte) (i2 + 3);
		}

		//Now reset the last vertex settings to be the same as the 0 index, so it connects to the other end
		coneIndicies[coneIndicies.length-1] = 1;
		// The last segment would point at vertices 2n and 2n+1, which lie past the array, so those
		// indices are sent to vertices 0 and 1; with 4 segments the last six indices change from
		// 7,6,8,7,8,9 to 7,6,0,7,0,1.
		coneIndicies[coneIndicies.length-2] = 0;
		coneIndicies[coneIndicies.length-3] = coneIndicies[coneIndicies.length-6];
		coneIndicies[coneIndicies.length-4] = 0;
		
		mVertexBuffer = asBuffer(vertex_coords);
		mNormalBuffer = mVertexBuffer; //Just pass the actual coordinates as the normals, GL_NORMALIZE takes care of their length
		mConeIndexBuffer = asBuffer(coneIndicies);

		// Texture coordinates get their own direct native-order int buffer, because asBuffer has
		// no int overload.
		ByteBuffer tbb = ByteBuffer.allocateDirect(tex_coords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asIntBuffer();
		mTextureBuffer.put(tex_coords);
		((Buffer) mTextureBuffer).position(0);
	}

	/** Draw the cone to the GL context */
	public void draw(GL10 gl) {
		// Each call sets its own array pointers and turns the arrays and states off again after
		// drawing.
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);

		gl.glEnable(GL10.GL_NORMALIZE);

		// mSegments * 6 covers the whole index buffer, two triangles per segment.
		gl.glDrawElements(GL10.GL_TRIANGLES, mSegments * 6, GL10.GL_UNSIGNED_BYTE, mConeIndexBuffer);

		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/** ByteBuffer factory */
	static ByteBuffer asBuffer(byte[] b) {
		// The buffer is direct so GL can read native memory, and its position is reset to 0 after
		// put because GL reads from the current position.
		final ByteBuffer buf = ByteBuffer.allocateDirect(b.length);
		buf.put(b);
		((Buffer) buf).position(0);
		return buf;
	}

	/** FloatBuffer factory */
	static FloatBuffer asBuffer(float[] f) {
		// Each float takes four bytes, laid out in native byte order.
		final ByteBuffer buf = ByteBuffer.allocateDirect(f.length * 4);
		buf.order(ByteOrder.nativeOrder());
		final FloatBuffer fbuf = buf.asFloatBuffer();
		fbuf.put(f);
		((Buffer) fbuf).position(0);
		return fbuf;
	}

}
