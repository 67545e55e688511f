package com.BelvoNix.CarToons.gp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
	public final static boolean DEBUG = false;
}
