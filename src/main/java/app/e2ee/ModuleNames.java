/*
 * Holds the module name strings for the gallery and cloud modules.
 */
package app.e2ee;

public class ModuleNames {
    public static final String GALLERY_MODULE = "gallery";
    public static final String CLOUD_MODULE = "brivator";
}
