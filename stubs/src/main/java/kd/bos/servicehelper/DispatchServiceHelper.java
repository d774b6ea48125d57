// Stand-in for the platform's DispatchServiceHelper: finds the class that implements a service in
// the dispatch.properties settings on the classpath (lines "cloud.app.Service=class"), makes it
// and calls the method by name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.host.Settings;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        String key = cloudId + "." + appId + "." + serviceName;
        String className = Settings.get("dispatch.properties", key);
        if (className == null) {
            throw new IllegalStateException("no service registered for " + key);
        }
        Object service = Settings.instance(className);
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on " + className);
    }
}
