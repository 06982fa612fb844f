package app.tracking;

import org.apache.commons.math3.linear.RealVector;

/**
 * One scored candidate position of TrajectoryPlanner: the candidate point, its score and the
 * weight it is ranked by. Built from a score and a point, the weight is that score.
 */
public final class Logger {
    public final double score;
    public final RealVector point;
    public final double weight;

    public Logger(double score, RealVector point) {
        this(score, point, score);
    }

    public Logger(double score, RealVector point, double weight) {
        this.score = score;
        this.point = point;
        this.weight = weight;
    }

    public RealVector getPoint() {
        return point;
    }

    public double getWeight() {
        return weight;
    }
}
