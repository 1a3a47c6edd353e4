package com.bigfishgames.kanji;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Plain stand-in for the Kanji engine's GL view and the native game behind it: the engine
 * and the game are not part of this project. The game logs each event that reaches it.
 */
public class KanjiGLSurfaceView extends View
{
	/** Stand-in for the engine's GL thread */
	public static class GLThread
	{
		/** Runs the GL thread's pending work; the stand-in has none. */
		public void processEvents()
		{
		}
	}

	private final GLThread m_glThread = new GLThread();

	public KanjiGLSurfaceView(Context context)
	{
		super(context);
	}

	/** Hands an event to the game */
	public void onUserEvent(int event)
	{
		Log.v("KanjiGame", "event " + event);
	}

	public GLThread getGLThread()
	{
		return m_glThread;
	}
}
