package com.Dorvadex.Shared.Licensing;

/**
 * class to represent an application license definition
 *
 * license package is the java package application license file resides
 *  for retrieving the license file
 *
 * contentResolverUriPackage is the package of application with content resolver defined
 * to provide access to providing to license db content resolver uri string
 */
public class LicenseDefinition {
    /**
     * Java package where the application license file resides, used to retrieve that file.
     */
    private String _licensePackage;
    /**
     * Package of the application whose content resolver exposes the license db uri.
     */
    private String _contentResolverUriPackage;

    public LicenseDefinition(String licensePackage, String contentResolverUriPackage) {
        _licensePackage = licensePackage;
        _contentResolverUriPackage = contentResolverUriPackage;
    }


    public String getLicensePackage() {
        return _licensePackage;
    }

    public String getContentResolverUriPackage() {
        return _contentResolverUriPackage;
    }
}
