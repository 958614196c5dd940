// Stand-in for the platform's class kd.bos.service.ServiceFactory: the platform service for a type: the implementation
// the host registered (kd.bos.standin.ServiceHost.registerService), else one instance of the type when it is a class.
package kd.bos.service;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.bos.standin.ServiceHost;

public class ServiceFactory {
    private static final Map<Class<?>, Object> CREATED = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        Object service = ServiceHost.service(type);
        if (service == null) {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                throw new KDException("No implementation of " + type.getName() + " is registered with the stand-in.");
            }
            service = CREATED.computeIfAbsent(type, ServiceFactory::create);
        }
        return type.cast(service);
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create service " + type.getName() + ": " + e);
        }
    }
}
