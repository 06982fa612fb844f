// Stand-in for ecnamed.ECCurves of an elliptic-curve math library the tree lacks (outside code):
// looks a curve up by its standard name (e.g. secp160r1).
package ecnamed;

import ecmath.ECCurve;

public final class ECCurves {
    private ECCurves() {
    }

    public static ECCurve getCurve(String name) {
        return new ECCurve(name);
    }
}
