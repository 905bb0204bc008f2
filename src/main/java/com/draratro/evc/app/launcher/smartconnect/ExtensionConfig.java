/*
 * Plain data record with package-private fields and no methods, constructor or logic, so classes
 * in this package read and write the fields directly.
 */
package com.draratro.evc.app.launcher.smartconnect;

/**
 * Holds one configuration entry of an extension.
 */
public class ExtensionConfig {


    long rowId;

    String section;

    boolean hasActivity;

    String label;

    String title;

    String status;

    String description;

    String helpUrl;

    String marketUrl;

    long packageId;

    String category;

    String alternateTitle;
    
    String iconUri;

    long packageName;

}
