package app.tracking;

/**
 * One cluster model fitted from the candidate history: its center and its residual cost (the sum
 * of squared distances of its points to the center).
 */
public final class CommandType {
    public final double[] position;
    public final Double cost;

    public CommandType(double[] position, Double cost) {
        this.position = position;
        this.cost = cost;
    }
}
