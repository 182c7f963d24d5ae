/* Stand-in for the platform's microservice dispatch: calls kd.<cloud>.<app>.<service> here. */
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {
    /**
     * Runs in-process, unlike the platform, which calls the named cloud's microservice.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        try {
            Class<?> clazz = Class.forName("kd." + cloud + "." + app + "." + service);
            for (Method m : clazz.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(clazz.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException("no service method " + service + "." + method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
