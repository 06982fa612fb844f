package app.tracking;

import org.apache.commons.math3.linear.RealVector;

/**
 * One fitted optimum: the candidate position and its cost; lower cost is the better fit.
 */
public final class BinderChannel {
    public final RealVector candidate;
    public final double cost;

    public BinderChannel(RealVector candidate, double cost) {
        this.candidate = candidate;
        this.cost = cost;
    }

    public RealVector getCandidate() {
        return candidate;
    }

    public double getCost() {
        return cost;
    }
}
