/*
 * Small string helpers for case-insensitive list lookup, null-or-empty checks and splitting a
 * string into a list.
 */
package com.Dorvadex.Shared.Utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringUtils 
{
	public static boolean ContainsCaseInsensitive(ArrayList<String> list, String value)
	{
		boolean result=false;
		
		for(String item : list)
			if (item.equalsIgnoreCase(value))
			{
				result = true;
				break;
			}
		
		return result;
	}
	
	public static boolean isNullOrEmpty(CharSequence value)
	{
		boolean result=false;
		
		if (value == null || TextUtils.isEmpty(value))
			result = true;
		
		return result;		
	}
	
	public static ArrayList<String> splitString(String input,String delimiter){
		ArrayList<String> result = null;
		// Blank or whitespace-only input gives an empty list. Otherwise delimiter is used as a
		// regular expression, and String.split drops trailing empty pieces.
		if (TextUtils.isEmpty(input.trim()))
			result = new ArrayList<String>();
		else
		{
			String[] stringArray = input.split(delimiter);
			result =new ArrayList<String>();
			for(int i=0;i < stringArray.length;i++)
				result.add(stringArray[i]);
		}
		return result;
	}
}
