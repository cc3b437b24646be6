/*
 * MIME type strings for shared content: two wildcard types and one plain-text type.
 */
package com.Dorvadex.Shared;

public class ShareTypes {

    public static String Image = "image/*";
    public static String Audio = "audio/*";

    public static String Text = "text/plain";
}
