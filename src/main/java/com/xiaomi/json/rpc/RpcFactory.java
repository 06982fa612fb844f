/*
 * Default RPC implementation set: the class carries all four factory annotations, each naming one
 * of its own nested factories. Those factories build JsonRpcSession, JsonRpcExecutor and
 * JsonRpcInvoker instances and RpcTransport client or server transports. createFromAnnotation
 * always uses these defaults. createWithFallback first honours a factory annotation on a caller's
 * class and falls back to the defaults only when that annotation is missing.
 */
package com.xiaomi.json.rpc;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.annotation.Annotation;

@RpcCore.Transport(factoryClass = RpcFactory.RpcTransportFactory.class)
@RpcCore.Executor(factoryClass = RpcFactory.RpcExecutorFactory.class)
@RpcCore.Invoker(factoryClass = RpcFactory.RpcInvokerFactory.class)
@RpcCore.Context(factoryClass = RpcFactory.RpcContextFactory.class)
public final class RpcFactory {

    @NonNull
    public static <A extends Annotation, F> F createFromAnnotation(@NonNull Class<A> annotation) throws Exception {
        // For an annotation type not present on RpcFactory, getFactoryClass returns null and the
        // next line throws NullPointerException.
        Class<F> clazz = RpcCore.getFactoryClass(RpcFactory.class, annotation);
        // Class.newInstance needs an accessible no-argument constructor, which the nested
        // factories have implicitly.
        return clazz.newInstance();
    }

    @NonNull
    public static <T, A extends Annotation, F> F createWithFallback(@NonNull Class<T> clazz,
                                                                    @NonNull Class<A> annotation) throws Exception {
        // E.g. a class annotated with Invoker(factoryClass = X) gets a new X, while one without it
        // gets RpcInvokerFactory, which builds a JsonRpcInvoker.
        Class<F> factoryClass = RpcCore.getFactoryClass(clazz, annotation);
        if (factoryClass == null) {
            factoryClass = RpcCore.getFactoryClass(RpcFactory.class, annotation);
        }

        return factoryClass.newInstance();
    }

    public static final class RpcContextFactory implements RpcCore.RpcContextFactory {

        @Override
        @NonNull
        public RpcSession newContext(@NonNull Transport.SessionAttributes attributes) {
            return new JsonRpcSession(attributes);
        }
    }

    public static final class RpcExecutorFactory implements RpcCore.RpcExecutorFactory {

        @Override
        @NonNull
        public RpcCore.RpcExecutor newExecutor() {
            return new JsonRpcExecutor();
        }
    }

    public static final class RpcInvokerFactory implements RpcCore.RpcInvokerFactory {

        @Override
        @NonNull
        public RpcCore.RpcInvoker newInvoker() {
            return new JsonRpcInvoker();
        }
    }

    public static final class RpcTransportFactory implements Transport.TransportFactory {

        @Override
        public Transport.ClientTransport newClient(@NonNull String clientId, @NonNull RpcCore.ServiceName serviceName,
                                         @NonNull Context clientContext, @NonNull RpcOptions options) {
            // Client and server creation both delegate to RpcTransport with the same name, context
            // and options.
            return RpcTransport.createClientTransport(clientId, serviceName, clientContext, options);
        }

        @Override
        public Transport.ServerTransport newServer(@NonNull RpcCore.ServiceName serviceName,
                                         @NonNull Context serviceContext, @NonNull RpcOptions options) {
            return RpcTransport.createServerTransport(serviceName, serviceContext, options);
        }
    }
}
