/*
 * Marker type for scan results; callers test for ScanResultPath or the file-info variant.
 */
package filecheck;

public interface ScanResult2 { }
