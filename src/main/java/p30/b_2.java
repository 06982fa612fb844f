package p30;

/**
 * 预处理器接口。
 */
public interface b_2 {
    /**
     * 该接口实现了预条件矩阵 P^-1，并用(P^-1)r 替代了残差  r。
     *
     * @param point          当前点。
     * @param r              当前残差。
     * @return <code>P^-1</code> 乘以残差的结果。
     */
    double[] a(double[] point, double[] r);
}
