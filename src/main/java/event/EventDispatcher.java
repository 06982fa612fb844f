/*
 * Holds one shared dispatcher with a single listener and forwards each E2eeException passed to
 * dispatch to that listener. With no listener set, the exception is dropped.
 */
package event;

import app.e2ee.E2eeException;

/**
 * 处理错误事件
 */
public class EventDispatcher {
    public static final EventDispatcher m_eventDispatcher = new EventDispatcher();

    public EventListener listener;

    /**
     * 获取单例
     * @return 单例实例
     */
    public static EventDispatcher getInstance(){
        return m_eventDispatcher;
    }

    /**
     * 事件分发执行
     */
    public void dispatch(E2eeException e2e){
        if(listener != null){
            listener.onEvent(e2e);
        }
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setListener(EventListener listener){
        // Replaces any earlier listener; passing null stops delivery.
        this.listener = listener;
    }
}
