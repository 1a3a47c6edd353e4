package com.bigfishgames.bfglib;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Big Fish's SDK notification center: observers register a public method by its
 * name for the notifications of a name, and posting calls each matching method.
 */
public class NSNotificationCenter
{
	private static final NSNotificationCenter m_defaultCenter = new NSNotificationCenter();

	private static class Registration
	{
		Object observer;
		Method method;
		String name;
		Object object;
	}

	private final List<Registration> m_registrations = new CopyOnWriteArrayList<Registration>();

	public static NSNotificationCenter defaultCenter()
	{
		return m_defaultCenter;
	}

	/** A null object takes the notifications of that name from any poster. */
	public void addObserver(Object observer, String selector, String name, Object object)
	{
		Registration registration = new Registration();
		try
		{
			registration.method = observer.getClass().getMethod(selector, NSNotification.class);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("no public method " + selector + "(NSNotification)", e);
		}
		registration.observer = observer;
		registration.name = name;
		registration.object = object;
		m_registrations.add(registration);
	}

	/** Removes the observer's registrations for that name; a null object matches any */
	public void removeObserver(Object observer, String name, Object object)
	{
		m_registrations.removeIf(registration -> registration.observer == observer && registration.name.equals(name)
			&& (object == null || registration.object == object));
	}

	public void postNotification(NSNotification notification)
	{
		for (Registration registration : m_registrations)
		{
			if (registration.name.equals(notification.getName())
				&& (registration.object == null || registration.object == notification.getObject()))
			{
				try
				{
					registration.method.invoke(registration.observer, notification);
				}
				catch (Exception e)
				{
					Log.v("NSNotificationCenter", "delivering " + notification.getName() + " failed: " + e);
				}
			}
		}
	}
}
