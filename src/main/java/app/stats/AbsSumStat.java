package app.stats;

import exceptions.NullArgumentException;
import exceptions.StatException;

import statistics.AbstractStat;

import java.io.Serializable;

import util.MathUtil;
import util.Preconditions;

/**
 * Returns the sum of the absolute values of the entries in the specified portion of
 * the input array.
 */
public class AbsSumStat extends AbstractStat implements Serializable {

    /**
     * Serialization version
     */
    private static final long serialVersionUID = -370076995648386763L;

    /**
     * The currently running abssum
     */
    public double result = 0;

    /**
     * count is an int here, widened to long when getCount returns it.
     */
    public int count = 0;

    public AbsSumStat() {}

    /**
     * Copy constructor, creates a new {@code AbsSumStat} identical to the
     * {@code original}
     *
     * @param original
     *          the {@code AbsSumStat} instance to copy
     * @throws NullArgumentException
     *           if original is null
     */
    public AbsSumStat(AbsSumStat original) throws NullArgumentException {
        copyInto(original, this);
    }

    /**
     * Copies the state of {@code source} into {@code dest}.
     *
     * @param source
     *          the {@code AbsSumStat} instance to copy
     * @param dest
     *          the {@code AbsSumStat} instance to copy to
     * @throws NullArgumentException
     *           if source or dest is null
     */
    public static void copyInto(AbsSumStat source, AbsSumStat dest)
            throws NullArgumentException {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(dest);
        dest.setN(source.getN());
        dest.count = source.count;
        dest.result = source.result;
    }

    /**
     * Returns a copy of this AbsSumStat instance with the same internal state.
     *
     * @return a copy of this AbsSumStat instance
     */
    @Override
    public AbsSumStat copy() {
        AbsSumStat result = new AbsSumStat();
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
        double returnValue = Double.NaN;
        // NaN means the portion failed test; a passing portion of length 0 gives 0.0.
        if (test(values, begin, length, true)) {
            returnValue = 0.0;
            for (int i = begin; i < begin + length; i++) {
                // Signs are dropped before adding, so {-2, 3} gives 2 + 3 = 5.
                returnValue += MathUtil.abs(values[i]);
            }
        }
        return returnValue;
    }

    /**
     * Resets the absSum to 0
     */
    @Override
    public void clear() {
        result = 0.0d;
        count = 0;
    }

    /**
     * Add the absolute value of <code>increment</code> to the running sum.
     *
     * @param increment
     *            the value to add
     */
    @Override
    public void add(double increment) {
        // Adds the magnitude only, so result never decreases between clears; a NaN increment makes
        // it NaN.
        result += MathUtil.abs(increment);
        ++count;
    }

    @Override
    public double getResult() {
        return result;
    }

}
