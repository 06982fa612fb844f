/*
 * Runs passport service-token work off the caller's thread. A ServiceTokenTask subclass supplies
 * call(), and startAsync queues it on a shared pool of three named threads. The caller gets a
 * future at once, and that future later gets either the result or whatever Throwable call()
 * raised.
 */
package servicetoken;

import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import util.common.ThreadPools;

import java.util.concurrent.Executor;

public class ServiceTokenExecutor {
    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Volatile because the field is public and can be replaced; startAsync reads it again on every
     * call.
     */
    public volatile static Executor executor= ThreadPools.newNamedFixedThreadPool(3,"ServiceTokenOp");
    abstract static public class ServiceTokenTask{
        public ServiceTokenFuture startAsync(){
            final ServiceTokenFuture future=new ServiceTokenFuture(null);
            ServiceTokenExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        future.setResult(ServiceTokenTask.this.call());
                    }catch (Throwable t){
                        future.setException(t);
                    }
                }
            });
            return future;
        }
        public abstract ServiceTokenResult call();
    }
}
