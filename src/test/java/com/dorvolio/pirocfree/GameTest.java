/*
 * Base class for the Robolectric tests. Before each test it resets the bridge's and
 * devicePurchase's static fields and the notification center's registrations by reflection, so an
 * earlier test's state can't leak across. Tests start the activity with launch, drive the main
 * looper with idle or idleUntil, and run blocking bridge calls through onGLThread, joining them
 * while the looper keeps running.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bigfishgames.bfglib.NSNotificationCenter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Launches pirocfree as its host does, and calls the bridge as the game's native code does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	protected ActivityController<pirocfree> controller;
	protected pirocfree activity;

	/** The program's static state starts as in a new process */
	@Before
	public void newProcess() throws Exception
	{
		// The names must match the private static fields exactly; getDeclaredField throws for a
		// renamed field, and the test fails before it starts.
		for (String flag : new String[] { "m_adsRunning", "m_mainMenuTapped" })
			setStatic(bfgBridge.class, flag, false);
		for (String flag : new String[] { "m_iabAvailable", "m_gmsAutoLoginAttempted", "m_gmsLoggedIn" })
			setStatic(devicePurchase.class, flag, false);
		for (String helper : new String[] { "m_iabHelper", "m_gmsHelper" })
			setStatic(devicePurchase.class, helper, null);
		Field observers = NSNotificationCenter.class.getDeclaredField("m_registrations");
		observers.setAccessible(true);
		((List<?>)observers.get(NSNotificationCenter.defaultCenter())).clear();
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected void launch()
	{
		// setup runs create, start and resume, so start-up work such as sign-in has begun when
		// launch returns.
		controller = Robolectric.buildActivity(pirocfree.class).setup();
		activity = controller.get();
		idle();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages that a tag has logged */
	protected static List<String> logged(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** Calls a private bridge method as JNI does */
	protected static Object callJni(String name, String... arguments) throws Exception
	{
		Class<?>[] types = new Class<?>[arguments.length];
		Arrays.fill(types, String.class);
		Method method = bfgBridge.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		// Static methods are invoked with a null receiver; every parameter is a String, so the
		// lookup uses one String type per argument.
		return method.invoke(null, (Object[])arguments);
	}

	/** Starts a blocking call on a thread of its own, as the game's GL thread makes it */
	protected static <T> FutureTask<T> onGLThread(Callable<T> call)
	{
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	/** Idles the main looper until the condition holds, for five seconds at most */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		// The looper is idled before every check so that work posted from the other thread runs;
		// after five seconds the assertion fails the test.
		for (idle(); !condition.getAsBoolean(); idle())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Joins a call of onGLThread while the main looper is idled */
	protected static <T> T join(FutureTask<T> task) throws Exception
	{
		idleUntil(task::isDone);
		// The task is already done here, so get with a zero timeout never waits; it rethrows the
		// call's exception wrapped in an ExecutionException.
		return task.get(0, TimeUnit.SECONDS);
	}
}
