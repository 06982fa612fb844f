// Small replacement for statistics.AbstractStat of the renamed statistics library behind app.stats
// (outside code): a running statistic (add/getResult/getCount/clear/copy) that can also be computed
// over a portion of an array, with the range checks the subclasses call (test, testPair).
package statistics;

import exceptions.NullArgumentException;
import exceptions.StatException;

public abstract class AbstractStat {
    private long n;

    public long getN() {
        return n;
    }

    public void setN(long n) {
        this.n = n;
    }

    public abstract AbstractStat copy();

    public abstract long getCount();

    public abstract double compute(double[] values, int begin, int length) throws StatException;

    public abstract void clear();

    public abstract void add(double value);

    public abstract double getResult();

    /** Adds every value of the array in order. */
    public void addAll(double[] values) {
        if (values == null) {
            throw new NullArgumentException();
        }
        for (double v : values) {
            add(v);
        }
    }

    /**
     * True if values[begin, begin + length) is a valid portion to compute on; false if it is empty
     * and allowEmpty is false. Throws for a null array or a range outside it.
     */
    public boolean test(double[] values, int begin, int length, boolean allowEmpty) throws StatException {
        if (values == null) {
            throw new NullArgumentException();
        }
        if (begin < 0) {
            throw new StatException("start position cannot be negative (" + begin + ")");
        }
        if (length < 0) {
            throw new StatException("length cannot be negative (" + length + ")");
        }
        if (begin + length > values.length) {
            throw new StatException("subarray ends after array end");
        }
        return length != 0 || allowEmpty;
    }

    /** As test, for two arrays read over the same indices; they must be the same length. */
    public boolean testPair(double[] x, double[] y, int begin, int length, boolean allowEmpty) throws StatException {
        if (x == null || y == null) {
            throw new NullArgumentException();
        }
        if (x.length != y.length) {
            throw new StatException("arrays differ in length (" + x.length + " != " + y.length + ")");
        }
        return test(x, begin, length, allowEmpty);
    }
}
