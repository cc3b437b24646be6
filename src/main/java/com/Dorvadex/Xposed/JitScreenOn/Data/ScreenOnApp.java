/*
 * Holds a selected app's package name, which toString returns, and a display name that starts
 * empty until it is set.
 */
package com.Dorvadex.Xposed.JitScreenOn.Data;

public class ScreenOnApp
{
	private String _packageName;
	private String _appName = "";


	public ScreenOnApp(String packageName)
	{
		_packageName = packageName;
	}

	public String getPackageName()
	{
		return _packageName;
	}

	public String getAppName()
	{
		return _appName;
	}

	public void setAppName(String appName)
	{
		_appName = appName;
	}


	@Override
	public String toString()
	{
		return _packageName;
	}
}
