/*
 * Turns numbered placeholder tokens into java.util.Formatter specifiers and formats the string
 * with the given arguments.
 */
package com.Dorvadex.Shared.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class for formatting strings 
 */
public class StringFormatUtils 
{
	// Replaces the #n#, # n # and {n} tokens with Java format specifiers, then formats
	public static String getFormattedString(String stringToFormat,Object... parameters)
	{
		// Each number has three spellings that map to the same target. 1 becomes %s, 2 becomes %d,
		// 3 and 4 become the first and second argument as %1$d and %2$d, and 5 becomes a CRLF line
		// break.
		Map<String,String>replacementTokens = new HashMap<String,String>();
		replacementTokens.put("#1#","%s");
		replacementTokens.put("#2#","%d");
		replacementTokens.put("#3#","%1$d");
		replacementTokens.put("#4#","%2$d");
		replacementTokens.put("#5#","\r\n");

		replacementTokens.put("# 1 #","%s");
		replacementTokens.put("# 2 #","%d");
		replacementTokens.put("# 3 #","%1$d");
		replacementTokens.put("# 4 #","%2$d");
		replacementTokens.put("# 5 #","\r\n");
		
		replacementTokens.put("{1}","%s");
		replacementTokens.put("{2}","%d");
		replacementTokens.put("{3}","%1$d");
		replacementTokens.put("{4}","%2$d");
		replacementTokens.put("{5}","\r\n");
		
		// Example: "Hi #1#, {2} new" with ("user", 3) becomes "Hi %s, %d new" and then "Hi user, 3
		// new".
		String resultFormatString = stringToFormat
				.replace("#1#",replacementTokens.get("#1#"))
				.replace("#2#", replacementTokens.get("#2#"))
				.replace("#3#", replacementTokens.get("#3#"))
				.replace("#4#", replacementTokens.get("#4#"))
				.replace("#5#", replacementTokens.get("#5#"))
		
				.replace("# 1 #",replacementTokens.get("#1#"))
				.replace("# 2 #", replacementTokens.get("#2#"))
				.replace("# 3 #", replacementTokens.get("#3#"))
				.replace("# 4 #", replacementTokens.get("#4#"))
				.replace("# 5 #", replacementTokens.get("#5#"))				
		
				.replace("{1}",replacementTokens.get("{1}"))
				.replace("{2}", replacementTokens.get("{2}"))
				.replace("{3}", replacementTokens.get("{3}"))
				.replace("{4}", replacementTokens.get("{4}"))
				.replace("{5}", replacementTokens.get("{5}"));
		
		
		// String.format reads any other % in the input as a specifier. A %d argument that is not
		// an integer type throws IllegalFormatConversionException.
		String result = String.format(resultFormatString,parameters);
		return result;
	}
	
}
