package app.util4;

/**
 * 可取消的操作接口
 */
public interface Cancelable<T> extends UploadResult<T> {
    /**
     * 取消正在执行的操作
     */
    void cancel();
}
