/*
 * Reads a list of feature names from the content provider whose authority is a given package name,
 * collecting the first column of each row. The one-argument form uses the calling app's own
 * package name as that authority. The shared prefix constant is the first row a provider returns
 * when its license check fails.
 */
package com.dorvadex.infra.licensing.Client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class LicensingClient
{
    public static String LICENSE_VALIDATION_FAIL_PREFIX= "LICENSE_VALIDATION_FAIL";
    //this will query the entry client package which the app is loaded into
    public static ArrayList<String> queryLicensedFeatures(Context context)
    {
        android.util.Log.d("DorvadexLicenseChecker","LC#QLF");
        return queryLicensedFeatures(context,getEntryPackageName(context));
    }

    public static ArrayList<String> queryLicensedFeatures(Context context,String licensedPackageName)
    {
        android.util.Log.d("DorvadexLicenseChecker","LC#QLF: "+licensedPackageName);
        ContentResolver cv = context.getContentResolver();
        Cursor cur = cv.query(Uri.parse("content://" + licensedPackageName + "/features"), null, null, null, null);
        ArrayList<String> features= new ArrayList<String>();
        if(cur != null)
        {
            while (cur.moveToNext())
            {
                // Only column 0 is read; on a failed check the rows are the fail prefix, outcome
                // name, verdict and code, all read as plain strings.
                features.add(cur.getString(0));
            }
            return features;
        }

        return features;
    }

    private static String getEntryPackageName(Context context)
    {
        return context.getPackageName();
    }
}
