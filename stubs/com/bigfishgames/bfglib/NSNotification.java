package com.bigfishgames.bfglib;

/**
 * Stand-in for Big Fish's SDK notification: a name and the object that posted it.
 */
public class NSNotification
{
	private final String m_name;
	private final Object m_object;

	public NSNotification(String name, Object object)
	{
		m_name = name;
		m_object = object;
	}

	public String getName()
	{
		return m_name;
	}

	public Object getObject()
	{
		return m_object;
	}
}
