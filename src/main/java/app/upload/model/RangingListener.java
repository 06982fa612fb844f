package app.upload.model;

/**
 * RangingListener接口用于监听范围更新和丢失事件
 */
public interface RangingListener {

    /**
     * 当检测到范围更新时调用此方法
     */
    void onRangeUpdate(long remoteSide, long value);

    /**
     * 当检测到范围丢失时调用此方法
     */
    void onRangeLost(long remoteSide, long value);
}
