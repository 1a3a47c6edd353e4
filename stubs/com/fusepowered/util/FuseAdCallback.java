package com.fusepowered.util;

/**
 * Plain stand-in for the Fuse ad service's ad callback, which is not part of this project.
 */
public abstract class FuseAdCallback
{
	public abstract void adWillClose();

	public abstract void adClicked();

	public abstract void adDisplayed();
}
