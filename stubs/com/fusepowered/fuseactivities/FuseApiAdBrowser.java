package com.fusepowered.fuseactivities;

/**
 * Plain stand-in for the Fuse ad service's ad browser, which is not part of this project.
 */
public class FuseApiAdBrowser
{
}
