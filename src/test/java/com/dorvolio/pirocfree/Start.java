/*
 * Runs the whole lifecycle once with no assertions, for reading the log.
 */
package com.dorvolio.pirocfree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as its host does: pirocfree runs through create, start, resume, pause, stop
 * and destroy, and the log that the game and the stand-ins write is printed.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		// This must be set before the activity is built, or creation's lines are not printed.
		ShadowLog.stream = System.out;
		// setup() covers create through resume.
		Robolectric.buildActivity(pirocfree.class).setup().pause().stop().destroy();
	}
}
