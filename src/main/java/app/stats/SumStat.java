package app.stats;

import exceptions.NullArgumentException;
import exceptions.StatException;

import statistics.AbstractStat;

import java.io.Serializable;

import util.Preconditions;

/**
 * Returns the sum of the entries in the specified portion of
 * the input array.
 */
public class SumStat extends AbstractStat implements Serializable {

    /** Serialization version */
    private static final long serialVersionUID = -8231831954703408316L;

    /** The count of values that have been added */
    public long count = 0L;

    /** The currently running sum */
    public double result = 0.0d;
       
    /**
     * Fields start from their initialisers at 0, the additive identity, which clear restores.
     */
    public SumStat() { }

    /**
     * Copy constructor, creates a new {@code SumStat} identical to the
     * {@code original}
     *
     * @param original the {@code SumStat} instance to copy
     * @throws NullArgumentException if original is null
     */
    public SumStat(SumStat original) throws NullArgumentException {
        copyInto(original, this);
    }

    /**
     * Copies the state of {@code source} into {@code dest}.
     *
     * @param source the {@code SumStat} instance to copy
     * @param dest the {@code SumStat} instance to copy to
     * @throws NullArgumentException if source or dest is null
     */
    public static void copyInto(SumStat source, SumStat dest)
            throws NullArgumentException {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(dest);
        dest.setN(source.getN());
        dest.count = source.count;
        dest.result = source.result;
    }

    /**
     * Returns a copy of this SumStat instance with the same internal state.
     *
     * @return a copy of this SumStat instance 
     */
    @Override
    public SumStat copy() {
        SumStat result = new SumStat();
        copyInto(this, result);
        return result;    

    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public double compute(final double[] values, final int begin, final int length)
            throws StatException {
        double sum = Double.NaN;
        // NaN means the portion failed test; a passing portion of length 0 gives 0.0.
        if (test(values, begin, length, true)) {
            sum = 0.0;
            for (int i = begin; i < begin + length; i++) {
                sum += values[i];
            }
        }
        return sum;
    }

    /** 
     * Resets the value to 0 
     */
    @Override
    public void clear() {
        result = 0.0d;
        count = 0L;
    }

    public double dotAll(final double[] x, final double y[])
            throws StatException {
        // The whole of x sets the range; y is read over the same indices.
        return dot(x, y, 0, x.length);
    }

    public double dot(final double[] x, final double[] y, final int begin, final int length)
            throws StatException {
        double sum = Double.NaN;

        if (testPair(x, y, begin, length, true)) {
            sum = 0.0;
            for (int i = begin; i < begin + length; i++) {
                // Sum of pairwise products: x = {1, 2} and y = {3, 4} give 3 + 8 = 11.
                sum += x[i] * y[i];
            }
        }
        
        return sum;
    }

    /**
     * Add <code>increment</code> to the running sum.
     *
     * @param increment the value to add
     */
    @Override
    public void add(double increment) {
        // A NaN increment makes result NaN until clear; count rises for every call.
        result += increment;
        ++count;
    }

    @Override
    public double getResult() {
        return result; 
    }

}
