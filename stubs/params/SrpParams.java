// Stand-in for params.SrpParams of an SRP library the tree lacks (outside code): the group an SRP
// agreement runs in, the prime modulus N and the generator g, as given.
package params;

import java.math.BigInteger;

public class SrpParams {
    private final BigInteger modulus;
    private final BigInteger generator;

    public SrpParams(BigInteger modulus, BigInteger generator) {
        this.modulus = modulus;
        this.generator = generator;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getGenerator() {
        return generator;
    }
}
