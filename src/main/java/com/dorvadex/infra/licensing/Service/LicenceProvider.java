/*
 * Serves a read-only features URI for each package name a subclass lists, returning that package's
 * licensed feature names only after a license check passes. Each matched query runs the check
 * through the Google Play licensing library when the device is online, blocking until the callback
 * object reports and re-running it when the outcome is Retry. Each conclusive outcome is cached in
 * shared preferences, and that cached value decides the result when the device is offline. A
 * failed check returns four diagnostic rows instead of features, and LicensingClient reads these
 * rows as ordinary strings.
 */
package com.dorvadex.infra.licensing.Service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.dorvadex.infra.licensing.Client.LicensingClient;

public abstract class LicenceProvider extends ContentProvider
{
    /**
     * Preference file name and key under which the last conclusive check outcome is stored as an
     * enum name.
     */
    private static String SHARED_PREFERENCES_KEY = "LicenceProvider";
    private static String CACHED_LICENSED_VALIDATION_RESULT_KEY = "CACHED_LICENSED_VALIDATION_RESULT";
    private UriMatcher _uriMatcher;

    /**
     * The callback produces Valid, Invalid, Error or Retry, validateLicense adds RetryExceeded,
     * and NetworkError is the default read when nothing is cached.
     */
    public enum InstalledLicenseValidationResults
    {
        None,
        Valid,
        Invalid,
        Error,
        NetworkError,
        Retry,
        RetryExceeded
    }

    /**
     * Coarse verdict carried beside each outcome and sent to callers as the third failure row.
     */
    public enum InstalledLicenseValidationResultsTypes
    {
        Nonw,
        Allow,
        DontAllow,
        ApplicationError
    }

    @Override
    public boolean onCreate()
    {
        // Each authority's match code is its array index, which query and getType check against
        // the array length again.
        _uriMatcher= new UriMatcher(UriMatcher.NO_MATCH);
        for (int idx=0;idx<getLicensedPackagesNames().length;idx++)
        {
            _uriMatcher.addURI(getLicensedPackagesNames()[idx],"features",idx);
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        int idx = _uriMatcher.match(uri);
        if (idx >= 0 && idx < getLicensedPackagesNames().length)
        {
            MatrixCursor cur = new MatrixCursor(new String[]{"Features"});
            LicenseValidationResultData result = validateLicense();
            // Only these outcomes release the feature list; the matched index picks the package
            // name handed to getLicensedFeatures.
            if (result.getResult() == InstalledLicenseValidationResults.Valid || result.getResult() == InstalledLicenseValidationResults.NetworkError)
            {
                android.util.Log.d("DorvadexLicenseChecker","Q: "+result.getResult());
                String[] licensedFeatures = getLicensedFeatures(getLicensedPackagesNames()[idx]);
                for (String feature : licensedFeatures) {
                    cur.addRow(new Object[]{feature});
                }
                return cur;
            }
            //will send this error code and description as features to the calling app as it can not read the features
            //in this case so it can be sniffed at at the calling app if needed
            android.util.Log.e("DorvadexLicenseChecker","QE: "+result.getResult());
            // Failure rows, in order: the prefix, the outcome name, the verdict after
            // processResultType, and the numeric code as text; e.g. offline with a cached Invalid
            // gives LICENSE_VALIDATION_FAIL, Invalid, DontAllow, -1.
            InstalledLicenseValidationResultsTypes resultVal= processResultType(result.getResultType());
            cur.addRow(new Object[] { LicensingClient.LICENSE_VALIDATION_FAIL_PREFIX});
            cur.addRow(new Object[] { result.getResult().toString()});
            cur.addRow(new Object[] { resultVal});
            cur.addRow(new Object[] { Integer.valueOf(result.getResultCode()).toString()});
            return cur;
        }
        // Any URI not registered in onCreate is rejected, including other paths under a listed
        // authority.
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    /**
     * Only the third failure row is affected; the outcome itself and the decision to return
     * features are not.
     */
    protected InstalledLicenseValidationResultsTypes processResultType(InstalledLicenseValidationResultsTypes result)
    {
        //for calling app developer to override this method and make decisions on the license validation result
        return result;
    }

    private LicenseValidationResultData validateLicense()
    {

        return validateLicense(0);
    }

    /**
     * retries counts the Retry outcomes seen in this query; each one recurses with retries+1, so
     * at most four online checks run (retries 0 to 3) before RetryExceeded is returned.
     */
    private LicenseValidationResultData validateLicense(int retries)
    {
        android.util.Log.d("DorvadexLicenseChecker","VL: "+retries);
        if(isOnline())
        {
            String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Try to use more data here. ANDROID_ID is a single point of attack.
            Policy policy = new ServerManagedPolicy(getContext(),
                    new AESObfuscator(getSalt(), getContext().getPackageName(), android_id));

            // Construct the LicenseChecker with a Policy.
            LicenseChecker checker = new LicenseChecker(
                    getContext(), policy,
                    getPublicLicenseKey());
            // The check reports asynchronously through the callback, so this thread polls every 10
            // ms until allow, dontAllow or applicationError has set a result; an interrupt just
            // resumes polling.
            LicenseProviderCheckerCallback callback = new LicenseProviderCheckerCallback();
            checker.checkAccess(callback);
            while(callback.getResult() == null)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {

                }
            }

            // The checker is released once a result exists; the outcome is then passed to the
            // cache, which skips Retry, so a retry never replaces the last conclusive value.
            checker.onDestroy();
            //if the result was Retry and we are here then its time to process retries
            cacheValidationResult(callback.getResult().getResult());
            // RetryExceeded keeps the last reason code and is marked ApplicationError; it is not
            // cached, so the earlier cached value stays.
            if(callback.getResult().getResult() == InstalledLicenseValidationResults.Retry && retries >= 3)
            {
                android.util.Log.d("DorvadexLicenseChecker","VL:REX");
                return new LicenseValidationResultData(InstalledLicenseValidationResults.RetryExceeded,callback.getResult().getResultCode(),InstalledLicenseValidationResultsTypes.ApplicationError);
            }
            android.util.Log.d("DorvadexLicenseChecker","VL:"+callback.getResult().getResult());
            return (callback.getResult().getResult() == InstalledLicenseValidationResults.Retry ? validateLicense(retries+1)  : callback.getResult());
        }
        else
        {
            //could not reach the server try  to see if cached previously or not
            SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY,Context.MODE_PRIVATE);
            // With nothing cached the default NetworkError is read, which the branch below treats
            // the same as Valid.
            String licenseValidationResult = prefs.getString(CACHED_LICENSED_VALIDATION_RESULT_KEY,InstalledLicenseValidationResults.NetworkError.toString());
            InstalledLicenseValidationResults cachedResult = InstalledLicenseValidationResults.valueOf(licenseValidationResult);
            android.util.Log.d("DorvadexLicenseChecker","VL:OL: "+ cachedResult);
            // Any other cached outcome, such as Invalid or Error, is returned with code -1 and
            // verdict DontAllow, whatever verdict it had when cached.
            if(cachedResult != InstalledLicenseValidationResults.Valid && cachedResult != InstalledLicenseValidationResults.NetworkError)
            {
                return new LicenseValidationResultData(cachedResult,-1,InstalledLicenseValidationResultsTypes.DontAllow);
            }
            else
            {
                //a cached valid result or no cached result at all is treated as valid
                return new LicenseValidationResultData(InstalledLicenseValidationResults.Valid,0,InstalledLicenseValidationResultsTypes.Allow);
            }
        }
    }

    /**
     * commit writes synchronously, so the value is stored before query returns; Retry and None are
     * never stored.
     */
    private void cacheValidationResult(InstalledLicenseValidationResults result)
    {
        if(result != InstalledLicenseValidationResults.Retry && result != InstalledLicenseValidationResults.None)
        {
            SharedPreferences prefs = getContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CACHED_LICENSED_VALIDATION_RESULT_KEY,result.toString());

            editor.commit();
        }
    }

    /**
     * Uses the same index check as query; every registered package shares one directory MIME type.
     */
    @Override
    public String getType(Uri uri)
    {
        int idx = _uriMatcher.match(uri);
        if (idx >= 0 && idx < getLicensedPackagesNames().length)
        {
            return "vnd.android.cursor.dir/vnd.dorvadex.features";
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    /**
     * The provider is read-only: insert, delete and update change nothing and report null or zero
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String clause, String[] clauseArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String clause, String[] clauseArgs)
    {
        return 0;
    }

    /**
     * Connecting counts as online, so the online branch may start before the link carries traffic.
     */
    private boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    protected abstract byte[] getSalt();
    protected abstract String[] getLicensedFeatures(String packageName);
    protected abstract String getPublicLicenseKey();
    protected abstract String[] getLicensedPackagesNames();

    /**
     * Holds the single result of one checkAccess call; validateLicense polls getResult until it is
     * non-null.
     */
    private class LicenseProviderCheckerCallback implements LicenseCheckerCallback
    {
        private LicenseValidationResultData _result=null;

        public LicenseValidationResultData getResult()
        {
            return _result;
        }

        public void setResult(LicenseValidationResultData result)
        {
            _result = result;
        }

        @Override
        public void allow(int i)
        {
            Log.d("DorvadexLicenseChecker","allow: "+i);
            setResult(new LicenseValidationResultData(InstalledLicenseValidationResults.Valid,i,InstalledLicenseValidationResultsTypes.Allow));
        }

        @Override
        public void dontAllow(int i)
        {
            Log.d("DorvadexLicenseChecker", "dontAllow: " + i);
            // Only the Policy.RETRY reason maps to Retry, which validateLicense checks again;
            // every other reason becomes Invalid, and both keep the reason as the code.
            setResult(new LicenseValidationResultData(i == Policy.RETRY ? InstalledLicenseValidationResults.Retry: InstalledLicenseValidationResults.Invalid,i,InstalledLicenseValidationResultsTypes.DontAllow));
        }

        @Override
        public void applicationError(int i)
        {
            android.util.Log.d("DorvadexLicenseChecker","applicationError: "+i);
            setResult(new LicenseValidationResultData(InstalledLicenseValidationResults.Error,i,InstalledLicenseValidationResultsTypes.ApplicationError));
        }
    }


    /**
     * Code is the library reason passed to the callback, -1 for a cached negative outcome read
     * offline, or 0 for an offline allow.
     */
    private class LicenseValidationResultData
    {
        private InstalledLicenseValidationResults _result;
        private int _resultCode;
        private InstalledLicenseValidationResultsTypes _resultType;

        public LicenseValidationResultData(InstalledLicenseValidationResults result, int resultCode,InstalledLicenseValidationResultsTypes resultType)
        {
            _result= result;
            _resultCode= resultCode;
            _resultType= resultType;
        }

        public InstalledLicenseValidationResults getResult()
        {
            return _result;
        }

        public void setResult(InstalledLicenseValidationResults result)
        {
            _result = result;
        }

        public int getResultCode()
        {
            return _resultCode;
        }

        public void set_resultCode(int resultCode)
        {
            _resultCode = resultCode;
        }

        public InstalledLicenseValidationResultsTypes getResultType()
        {
            return _resultType;
        }

        public void setResultType(InstalledLicenseValidationResultsTypes resultType)
        {
            _resultType = resultType;
        }
    }
}
