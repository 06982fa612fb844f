package app.stats;

import exceptions.NullArgumentException;
import exceptions.StatException;

import statistics.AbstractStat;
import statistics.Stat;

import java.io.Serializable;

import util.MathUtil;
import util.Preconditions;

/**
 * Returns the product of the entries in the specified portion of
 * the input array.
 */
public class ProductStat extends AbstractStat implements Serializable, Stat {

    /** Serialization version */
    private static final long serialVersionUID = 2824226005990582538L;

    /** The count of values that have been added */
    public long count;
    
    /** The currently running product */
    public double result;
    
    /**
     * Starts at 1.0, the multiplicative identity, so the first add leaves result equal to that
     * value; clear restores this same state.
     */
    public ProductStat() {
        count = 0;
        result = 1.0;
    }

    /**
     * Copy constructor, creates a new {@code ProductStat} identical to the
     * {@code original}
     *
     * @param original the {@code ProductStat} instance to copy
     * @throws NullArgumentException if original is null
     */
    public ProductStat(ProductStat original) throws NullArgumentException {
        copyInto(original, this);
    }

    /**
     * Copies the state of {@code source} into {@code dest}.
     *
     * @param source the {@code ProductStat} instance to copy
     * @param dest the {@code ProductStat} instance to copy to
     * @throws NullArgumentException if source or dest is null
     */
    public static void copyInto(ProductStat source, ProductStat dest)
            throws NullArgumentException {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(dest);
        // Copies n through setN as well as count and result, so the copy also reports the same
        // getN.
        dest.setN(source.getN());
        dest.count = source.count;
        dest.result = source.result;
    }

    /**
     * Returns a copy of this ProductStat instance with the same internal state.
     *
     * @return a copy of this ProductStat instance 
     */
    @Override
    public ProductStat copy() {
        ProductStat result = new ProductStat();
        copyInto(this, result);
        return result;
    }
    
    /** 
     * @return the count of the values that have been added 
     */
    @Override
    public long getCount() {
        return count;
    }

    /**
     * Returns the product of the given portion of {@code values}, or
     * <code>Double.NaN</code> if the portion does not pass the test.
     */
    @Override
    public double compute(double[] values, int begin, int length) throws StatException {
        // NaN means the portion failed test; if test passes with length 0 the loop never runs and
        // 1.0 is returned.
        double product = Double.NaN;
        if (test(values, begin, length, true)) {
            product = 1.0;
            for (int i = begin; i < begin + length; i++) {
                product *= values[i];
            }
        }
        return product;
    }

    /** 
     * Resets product to 1, count to 0 
     */
    @Override
    public void clear() {
        this.result = 1.0;
        this.count = 0;
    }

    @Override
    public double evaluateAll(final double[] x, final double y[])
            throws StatException {
        // The whole of x sets the range; y is read over the same indices 0 to x.length - 1.
        return evaluate(x, y, 0, x.length);
    }

    @Override
    public double evaluate(final double[] x, final double[] y, final int begin, final int length)
            throws StatException {
        double product = Double.NaN;

        if (testPair(x, y, begin, length, true)) {
            product = 1.0;
            for (int i = begin; i < begin + length; i++) {
                // Each pair contributes x[i] times y[i], so x = {2, 3} and y = {4, 5} give 8 * 15
                // = 120.
                product *= MathUtil.multiply(x[i], y[i]);
            }
        }

        return product;
    }

    /**
     * Updates the running product by multiplying it by value.
     *
     * @param value the value to add
     */
    @Override
    public void add(double value) {
        // One zero value keeps result at 0 for every later add until clear; a NaN value makes it
        // NaN. count rises for every value.
        result *= value;
        count++;
    }

    @Override
    public double getResult() {
        return result;
    }

}
