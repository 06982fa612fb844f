// Stand-in for ecmath.ECCurve of an elliptic-curve math library the tree lacks (outside code): a
// named curve whose domain parameters and base point are loaded from Bouncy Castle's curve table.
package ecmath;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

public class ECCurve {
    public final String name;
    public X9ECParameters domainParams;
    public ECPoint basePoint;

    public ECCurve(String name) {
        this.name = name;
    }

    public void initDomainParams() {
        domainParams = ECNamedCurveTable.getByName(name);
        if (domainParams == null) {
            throw new IllegalArgumentException("unknown curve " + name);
        }
    }

    public void initBasePoint() {
        if (domainParams == null) {
            initDomainParams();
        }
        basePoint = domainParams.getG();
    }

    public BigInteger getOrder() {
        return domainParams.getN();
    }
}
