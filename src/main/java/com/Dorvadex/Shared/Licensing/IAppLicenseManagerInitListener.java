package com.Dorvadex.Shared.Licensing;

/**
 * Interface for callbacks for when license manager initialization ends
 */
public interface IAppLicenseManagerInitListener {
	/**
	 * Initialization completes by calling exactly one of these methods.
	 */
	public void onSuccess() ;

	public void onLicenseNotFound() ;
	public void onLicenseNotValid();

	public void onFeaturesNotFound() ;
	
	public void onError() ;
}
