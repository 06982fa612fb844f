package app.stats;

import exceptions.NullArgumentException;
import exceptions.StatException;

import statistics.AbstractStat;

import java.io.Serializable;

import util.Preconditions;

/**
 * Returns the sum of the squared values in the specified portion of
 * the input array.
 */
public class SumOfSquaresStat extends AbstractStat implements Serializable {

    /** Serialization version */
    private static final long serialVersionUID = 1460986908574398008L;

    /** The count of values the added */
    public long count;

    /** The currently running sum of squares */
    public double result;

    /**
     * Both start at zero, the same state that clear restores.
     */
    public SumOfSquaresStat() {
        count = 0;
        result = 0.0;
    }

    /**
     * Copy constructor, creates a new {@code SumOfSquaresStat} identical to the
     * {@code original}
     *
     * @param original the {@code SumOfSquaresStat} instance to copy
     * @throws NullArgumentException if original is null
     */
    public SumOfSquaresStat(SumOfSquaresStat original) throws NullArgumentException {
        copyInto(original, this);
    }

    /**
     * Copies the state of {@code source} into {@code dest}.
     *
     * @param source the {@code SumOfSquaresStat} instance to copy
     * @param dest the {@code SumOfSquaresStat} instance to copy to
     * @throws NullArgumentException if source or dest is null
     */
    public static void copyInto(SumOfSquaresStat source, SumOfSquaresStat dest)
            throws NullArgumentException {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(dest);
        dest.setN(source.getN());
        dest.count = source.count;
        dest.result = source.result;
    }

    /**
     * Returns a copy of this SumOfSquaresStat instance with the same internal state.
     *
     * @return a copy of this SumOfSquaresStat instance 
     */
    @Override
    public SumOfSquaresStat copy() {
        SumOfSquaresStat result = new SumOfSquaresStat();
        copyInto(this, result);
        return result; 
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public double compute(double[] values, int begin, int length) throws StatException {
        double returnValue = Double.NaN;
        // NaN means the portion failed test; a passing portion of length 0 gives 0.0.
        if (test(values, begin, length, true)) {
            returnValue = 0.0d;
            for (int i = begin; i < begin + length; i++) {
                // Negative entries add positively: {3, -4} gives 9 + 16 = 25.
                returnValue += values[i] * values[i];
            }
        }
        return returnValue;
    }

    /**
     * Resets the sum to 0 
     */
    @Override
    public void clear() {
        result = 0.0d;
        count = 0;
    }

    /**
     * Add the square of <code>increment</code> to the running sum of squares.
     *
     * @param increment
     *            the value whose square is added to the running sum of squares
     */
    @Override
    public void add(double increment) {
        // The square is never negative, so result never decreases between clears unless increment
        // is NaN.
        result += increment * increment;
        count++;
    } 

    @Override
    public double getResult() {
        return result; 
    }

}
