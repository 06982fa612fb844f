package event;

import app.e2ee.E2eeException;

/**
 * 事件监听器的接口定义
 */
public interface EventListener {
    /**
     * 收到事件的回调
     * @param e 事件
     */
    void onEvent(E2eeException e);
}
