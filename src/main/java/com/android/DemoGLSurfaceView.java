package com.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view. Its size is kept in mwidth/mheight, which DemoRenderer reads on the first
 * surface creation.
 */
class DemoGLSurfaceView extends GLSurfaceView {
	static int mwidth;
	static int mheight;
	final DemoRenderer mRenderer;

	public DemoGLSurfaceView(Context context) {
		super(context);
		mRenderer = new DemoRenderer(context);
		setRenderer(mRenderer);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mwidth = w;
		mheight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
