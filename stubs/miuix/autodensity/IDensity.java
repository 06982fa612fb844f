// Stand-in for the miuix UI library interface miuix.autodensity.IDensity: whether the app wants the
// library to adapt its display density.
package miuix.autodensity;

public interface IDensity {

    boolean shouldAdaptAutoDensity();
}
