/*
 * Applies typefaces loaded from font files in the app's assets to single text views, to whole view
 * trees and to AlertDialog parts. The single-view setters each load a fresh Typeface from a fixed
 * asset path and do nothing for a null view. The tree walkers recurse through ViewGroups and hand
 * each TextView to the matching single-view setter. The dialog helpers look up the message, title
 * and button views and pass them to the Noto or Roboto setters, optionally resizing text first.
 */
package com.Dorvadex.Shared.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FontUtils
{
	public static void setTypeface(Context context, TextView textView, String fontPath)
	{
		if (textView != null)
		{
			// The path is relative to the assets folder; createFromAsset throws if the file is
			// missing, and nothing here catches it.
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontPath);
			textView.setTypeface(typeFace);
		}
	}
	
	public static void setNotoTypeface(Context context, View view)
	{
		if (view != null)
		{
			// Every TextView subclass, such as Button or EditText, ends the recursion here and
			// gets the font; other views that are not groups are left unchanged.
			if (view instanceof TextView)
			{
				setNotoTypeface(context, (TextView)view);
			}
			else
			{
				if (view instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup) view;
					// Depth-first over all descendants, so a deep layout causes one asset load for
					// each TextView found.
					for (int i = 0; i < vg.getChildCount(); i++)
					{
						setNotoTypeface(context, vg.getChildAt(i));
					}
				}
			}
		}
	}
	
	/**
	 * Same walk as setNotoTypeface(View), ending in the comic asset.
	 */
	public static void setComicTypeface(Context context, View view)
	{
		if (view != null)
		{
			if (view instanceof TextView)
			{
				setComicTypeface(context, (TextView)view);
			}
			else
			{
				if (view instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup) view;
					for (int i = 0; i < vg.getChildCount(); i++)
					{
						setComicTypeface(context, vg.getChildAt(i));
					}
				}
			}
		}
	}	
	
	public static void setComicTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			// A new Typeface is created on every call, even when the same path was loaded before.
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/comic-sans-ms-1361534617.ttf");
			textView.setTypeface(typeFace);
		}
	}
	
	public static void setNotoTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");
			textView.setTypeface(typeFace);
		}
	}
	
	public static void setNotoBoldTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
			textView.setTypeface(typeFace);
		}
	}
	
	/**
	 * Defaults the title to 20 scaled pixels, since setTextSize(int) treats its value as sp.
	 */
	public static void setAlertNotoTypeface(Context context, AlertDialog alertDialog)
	{
		setAlertNotoTypeface(context, alertDialog, 20);
	}
	
	public static void setAlertNotoTypeface(Context context, AlertDialog alertDialog, int titletextSize)
	{
		try	
		{
			// Lookups run against the dialog's window, so this only takes effect once the dialog's
			// views exist, for example after show(); a null result skips that part.
			View view = alertDialog.findViewById(android.R.id.message);
			if (view instanceof TextView)
			{
				TextView messageText = (TextView)view;
				if (messageText != null)
				{
					setNotoTypeface(context, messageText);
				}
			}
			
			// The title view's id is not public in android.R, so it is resolved by name at
			// runtime; getIdentifier returns 0 when no such id exists, and then the title is
			// skipped.
			int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
			if (alertTitleId != 0)
			{
				view = alertDialog.findViewById(alertTitleId);
				if (view instanceof TextView)
				{
					TextView alertTitle = (TextView)view;
					if (alertTitle != null)
					{
						alertTitle.setTextSize(titletextSize);
						setNotoTypeface(context, alertTitle);
					}
				}
			}
			
			// button1, button2 and button3 are the positive, negative and neutral buttons; a cast
			// failure from an unexpected view type lands in the catch below.
			Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
			Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
			Button btn3 = (Button) alertDialog.findViewById(android.R.id.button3);
			if (btn1 != null)
				setNotoTypeface(context, btn1);
			if (btn2 != null)
				setNotoTypeface(context, btn2);
			if (btn3 != null)
				setNotoTypeface(context, btn3);
		}
		catch (Exception ex)
		{
			// Failures are only printed, so if a later step throws, the dialog can end up partly
			// styled.
			ex.printStackTrace();
		}
	}

	/**
	 * Same as the three-argument version, plus sizing the message text in sp before its font is
	 * set.
	 */
	public static void setAlertNotoTypeface(Context context, AlertDialog alertDialog, int titletextSize, int messagetextSize)
	{
		try	
		{
			View view = alertDialog.findViewById(android.R.id.message);
			if (view instanceof TextView)
			{
				TextView messageText = (TextView)view;
				if (messageText != null)
				{
					messageText.setTextSize(messagetextSize);
					setNotoTypeface(context, messageText);
				}
			}
			
			int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
			if (alertTitleId != 0)
			{
				view = alertDialog.findViewById(alertTitleId);
				if (view instanceof TextView)
				{
					TextView alertTitle = (TextView)view;
					if (alertTitle != null)
					{
						alertTitle.setTextSize(titletextSize);
						setNotoTypeface(context, alertTitle);
					}
				}
			}
			
			Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
			Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
			Button btn3 = (Button) alertDialog.findViewById(android.R.id.button3);
			if (btn1 != null)
				setNotoTypeface(context, btn1);
			if (btn2 != null)
				setNotoTypeface(context, btn2);
			if (btn3 != null)
				setNotoTypeface(context, btn3);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Same walk as setNotoTypeface(View), applying the regular Roboto asset to each TextView.
	 */
	public static void setRobotoTypeface(Context context, View view)
	{
		if (view != null)
		{
			if (view instanceof TextView)
			{
				setRobotoTypeface(context, (TextView)view);
			}
			else
			{
				if (view instanceof ViewGroup)
				{
					ViewGroup vg = (ViewGroup) view;
					for (int i = 0; i < vg.getChildCount(); i++)
					{
						setRobotoTypeface(context, vg.getChildAt(i));
					}
				}
			}
		}
	}

	/**
	 * Each Roboto weight variant differs only in the asset file it loads.
	 */
	public static void setRobotoBoldTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
			textView.setTypeface(typeFace);
		}
	}

	public static void setRobotoMediumTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
			textView.setTypeface(typeFace);
		}
	}
	

	public static void setRobotoTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
			textView.setTypeface(typeFace);
		}
	}

	public static void setRobotoCondensedTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			textView.setTypeface(typeFace);
		}
	}

	public static void setRobotoLightTypeface(Context context, TextView textView)
	{
		if (textView != null)
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
			textView.setTypeface(typeFace);
		}
	}
	
	public static void setAlertRobotoTypeface(Context context, AlertDialog alertDialog)
	{
		// Roboto counterpart of setAlertNotoTypeface, with the same 20 sp default title size.
		setAlertRobotoTypeface(context, alertDialog, 20);
	}
	
	public static void setAlertRobotoTypeface(Context context, AlertDialog alertDialog, int titletextSize)
	{
		try	
		{
			// The lookups match those of the Noto dialog helper; only the font setter differs.
			View view = alertDialog.findViewById(android.R.id.message);
			if (view instanceof TextView)
			{
				TextView messageText = (TextView)view;
				if (messageText != null)
				{
					setRobotoTypeface(context, messageText);
				}
			}
			
			int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
			if (alertTitleId != 0)
			{
				view = alertDialog.findViewById(alertTitleId);
				if (view instanceof TextView)
				{
					TextView alertTitle = (TextView)view;
					if (alertTitle != null)
					{
						alertTitle.setTextSize(titletextSize);
						setRobotoTypeface(context, alertTitle);
					}
				}
			}
			
			Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
			Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
			Button btn3 = (Button) alertDialog.findViewById(android.R.id.button3);
			if (btn1 != null)
				setRobotoTypeface(context, btn1);
			if (btn2 != null)
				setRobotoTypeface(context, btn2);
			if (btn3 != null)
				setRobotoTypeface(context, btn3);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Also sizes the message text in sp; the title size applies only when the runtime title id
	 * resolves.
	 */
	public static void setAlertRobotoTypeface(Context context, AlertDialog alertDialog, int titletextSize, int messagetextSize)
	{
		try	
		{
			View view = alertDialog.findViewById(android.R.id.message);
			if (view instanceof TextView)
			{
				TextView messageText = (TextView)view;
				if (messageText != null)
				{
					messageText.setTextSize(messagetextSize);
					setRobotoTypeface(context, messageText);
				}
			}
			
			int alertTitleId = context.getResources().getIdentifier("alertTitle", "id", "android");
			if (alertTitleId != 0)
			{
				view = alertDialog.findViewById(alertTitleId);
				if (view instanceof TextView)
				{
					TextView alertTitle = (TextView)view;
					if (alertTitle != null)
					{
						alertTitle.setTextSize(titletextSize);
						setRobotoTypeface(context, alertTitle);
					}
				}
			}
			
			Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
			Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
			Button btn3 = (Button) alertDialog.findViewById(android.R.id.button3);
			if (btn1 != null)
				setRobotoTypeface(context, btn1);
			if (btn2 != null)
				setRobotoTypeface(context, btn2);
			if (btn3 != null)
				setRobotoTypeface(context, btn3);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
