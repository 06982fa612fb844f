package p30;

import org.apache.commons.math3.analysis.solvers.UnivariateSolver;

import org.apache.commons.math3.exception.MathInternalError;
import org.apache.commons.math3.exception.MathUnsupportedOperationException;
import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.util.LocalizedFormats;

import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.GradientMultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.LineSearch;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.Preconditioner;

/**
 * 使用共轭梯度（CG）技术实现非线性优化器。
 * 共轭梯度法仅需要计算目标函数的梯度 f'(x)，而不需要计算其 Hessian 矩阵 f''(x) 或其他更高阶信息。
 */
public class a_2 extends GradientMultivariateOptimizer {
    /**
     * 更新公式。
     */
    public final c_2 j;
    /**
     * 预处理器。
     */
    public final Preconditioner k;
    /**
     * 线搜索。
     */
    public final LineSearch l;

    /**
     * 使用默认线性搜索设置构造优化器。
     *
     * @param updateFormula 用于计算连续梯度之间的 β 的公式。
     * @param checker       收敛检查器。
     */
    public a_2(final c_2 updateFormula,
               ConvergenceChecker<PointValuePair> checker) {
        // Defaults: all three line-search thresholds are 1e-8, and the preconditioner is the no-op
        // d_2.
        this(updateFormula,
                checker, 1e-8, 1e-8, 1e-8, new d_2());
    }

    /**
     * 线搜索阈值取自 lineSearchSettings：getRelativeAccuracy() 为相对阈值，getAbsoluteAccuracy() 同时用作绝对阈值和区间搜索的初始范围。
     *
     * @param updateFormula      用于计算连续梯度之间的 β 的公式。
     * @param checker            收敛检查器。
     * @param lineSearchSettings 提供线搜索阈值的对象。
     */
    @Deprecated
    public a_2(final c_2 updateFormula,
               ConvergenceChecker<PointValuePair> checker,
               UnivariateSolver lineSearchSettings) {
        this(updateFormula,
                checker, lineSearchSettings, new d_2());
    }

    /**
     * 构造一个使用指定线性搜索阈值的优化器。
     *
     * @param updateFormula    用于计算连续梯度之间的 β 的公式。
     * @param checker          收敛检查器。
     * @param relativeThreshold 相对线搜索停止阈值。
     * @param absoluteThreshold 绝对线搜索停止阈值。
     * @param initialBracketingRange 区间搜索的初始范围。
     */
    public a_2(final c_2 updateFormula,
               ConvergenceChecker<PointValuePair> checker,
               double relativeThreshold,
               double absoluteThreshold,
               double initialBracketingRange) {
        this(updateFormula,
                checker, relativeThreshold, absoluteThreshold, initialBracketingRange,
                new d_2());
    }

    /**
     * 线搜索阈值取自 lineSearchSettings：getRelativeAccuracy() 为相对阈值，getAbsoluteAccuracy() 同时用作绝对阈值和区间搜索的初始范围。
     *
     * @param updateFormula      用于计算连续梯度之间的 β 的公式。
     * @param checker            收敛检查器。
     * @param lineSearchSettings 提供线搜索阈值的对象。
     * @param preconditioner     预处理器。
     */
    @Deprecated
    public a_2(final c_2 updateFormula,
               ConvergenceChecker<PointValuePair> checker,
               UnivariateSolver lineSearchSettings,
               Preconditioner preconditioner) {
        this(updateFormula,
                checker, lineSearchSettings.getRelativeAccuracy(), lineSearchSettings.getAbsoluteAccuracy(),
                lineSearchSettings.getAbsoluteAccuracy(),
                preconditioner);
    }

    /**
     * 构造一个使用指定线性搜索阈值的优化器。
     *
     * @param updateFormula    用于计算连续梯度之间的 β 的公式。
     * @param checker          收敛检查器。
     * @param relativeThreshold 相对线搜索停止阈值。
     * @param absoluteThreshold 绝对线搜索停止阈值。
     * @param initialBracketingRange 区间搜索的初始范围。
     * @param preconditioner   预处理器。
     */
    public a_2(final c_2 updateFormula,
               ConvergenceChecker<PointValuePair> checker,
               double relativeThreshold,
               double absoluteThreshold,
               double initialBracketingRange,
               Preconditioner preconditioner) {
        super(checker);

        this.j = updateFormula;
        this.k = preconditioner;
        // The line search gets this optimizer and the thresholds in the order relative, absolute,
        // initial bracketing range.
        l = new LineSearch(this,
                relativeThreshold, absoluteThreshold, initialBracketingRange);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseOptimizationData(OptimizationData... optData) {
        // The constraint check runs after super.parseOptimizationData has handled optData. A
        // constrained problem then fails with MathUnsupportedOperationException.
        super.parseOptimizationData(optData);
        l();
    }

    /**
     * 确保在无约束条件下优化问题。
     *
     * @throws MathUnsupportedOperationException 如果问题不是无约束的。
     */
    public final void l() {
        // A non-null value from either getLowerBound() or getUpperBound() counts as a constraint and
        // is rejected.
        if (getLowerBound() != null ||
                getUpperBound() != null) {
            throw new MathUnsupportedOperationException(LocalizedFormats.CONSTRAINT);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PointValuePair optimize(OptimizationData... optData)
        throws TooManyEvaluationsException {
        // Set up base class and perform computation.
        return super.optimize(optData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PointValuePair doOptimize() {
        final ConvergenceChecker<PointValuePair> checker = getConvergenceChecker();

        // Initialization
        final double[] point = getStartPoint();
        final GoalType goal = getGoalType();
        final int n = point.length;
        double[] r = computeObjectiveGradient(point);
        // For MINIMIZE every entry of r changes sign, so the rest of the method serves both goals
        // with the same update rules.
        if (goal == GoalType.MINIMIZE) {
            for (int i = 0; i < n; i++) {
                r[i] = -r[i];
            }
        }

        // Initial search direction.
        double[] steepestDescent = k.precondition(point, r);
        // Cloned so that the in-place updates of searchDirection below never change
        // steepestDescent.
        double[] searchDirection = steepestDescent.clone();

        // delta is the dot product of r with its preconditioned form. On the next pass it becomes
        // deltaOld, the denominator of beta.
        double delta = 0;
        for (int i = 0; i < n; ++i) {
            delta += r[i] * searchDirection[i];
        }

        PointValuePair current = null;
        while (true) {
            incrementIterationCount();

            final double objective = computeObjectiveValue(point);
            final PointValuePair previous = current;
            current = new PointValuePair(point, objective);
            // There is no check on the first pass because previous is still null, so at least one
            // line search always runs before returning.
            if (previous != null && checker.converged(getIterations(), previous, current)) {
                // Obtained the next approximation too close to the previous one.
                return current;
            }

            // 沿搜索方向做线搜索，得到步长。
            final double step = l.search(point, searchDirection).getPoint();

            // 更新当前点。
            for (int i = 0; i < point.length; i++) {
                // point is changed in place by step times the search direction.
                point[i] += searchDirection[i] * step;
            }

            r = computeObjectiveGradient(point);
            if (goal == GoalType.MINIMIZE) {
                for (int i = 0; i < n; ++i) {
                    r[i] = -r[i];
                }
            }

            // Compute beta.
            final double deltaOld = delta;
            final double[] newSteepestDescent = k.precondition(point, r);
            delta = 0;
            for (int i = 0; i < n; ++i) {
                delta += r[i] * newSteepestDescent[i];
            }

            final double beta;
            switch (j) {
                case FLETCHER_REEVES:
                    // Fletcher-Reeves: for example, delta 0.5 and deltaOld 2 give beta 0.25.
                    beta = delta / deltaOld;
                    break;
                case POLAK_RIBIERE:
                    double deltaMid = 0;
                    for (int i = 0; i < r.length; ++i) {
                        // Uses the new r with the previous steepestDescent, so it must run before
                        // steepestDescent is replaced below.
                        deltaMid += r[i] * steepestDescent[i];
                    }
                    // Polak-Ribière: for example, delta 0.5, deltaMid 0.1 and deltaOld 2 give beta
                    // 0.2. Beta can be negative here, and a negative beta forces the reset below.
                    beta = (delta - deltaMid) / deltaOld;
                    break;
                default:
                    // 永远不会出现在这里。
                    throw new MathInternalError();
            }
            // Keeps the new preconditioned residual for the next Polak-Ribière term.
            steepestDescent = newSteepestDescent;

            // Compute conjugate search direction.
            if (getIterations() % n == 0 ||
                    beta < 0) {
                // Break conjugation: reset search direction.
                searchDirection = steepestDescent.clone();
            } else {
                // Compute new conjugate search direction.
                for (int i = 0; i < n; ++i) {
                    // Reached only when beta is not negative and getIterations() is not a multiple
                    // of n. For example, a component of 1 with an old direction of 4 and beta 0.25
                    // becomes 2.
                    searchDirection[i] = steepestDescent[i] + searchDirection[i] * beta;
                }
            }
        }
    }

    /**
     * 标识用于计算连续梯度之间的 β 的公式。
     */
    public enum c_2 {
        /**
         * The Fletcher-Reeves formula.
         */
        FLETCHER_REEVES,
        /**
         * The Polak-Ribière formula.
         */
        POLAK_RIBIERE
    }

    /**
     * 无操作预处理器。
     */
    public static class d_2
        implements Preconditioner {
        @Override
        public double[] precondition(double[] point, double[] r) {
            // Returns a copy, never r itself, so the caller may modify either array.
            return r.clone();
        }
    }

    /**
     * 携带一个 double 值的优化数据。
     */
    @Deprecated
    public static class b_2
        implements OptimizationData {
        public final double a;

        /**
         * @param value 保存的值。
         */
        public b_2(double value) {
            a = value;
        }

        /**
         * @return 保存的值。
         */
        public double a() {
            return a;
        }
    }
}
