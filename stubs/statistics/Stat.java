// Small replacement for statistics.Stat of the renamed statistics library behind app.stats (outside
// code): a statistic computed over paired arrays (ProductStat).
package statistics;

import exceptions.StatException;

public interface Stat {
    double evaluateAll(double[] x, double[] y) throws StatException;

    double evaluate(double[] x, double[] y, int begin, int length) throws StatException;
}
