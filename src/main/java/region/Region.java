/*
 * Deprecated enum of five region constants, without fields or methods.
 */
package region;

@Deprecated
public enum Region {
    China,
    Global,
    Europe,
    Russia,
    India
}
