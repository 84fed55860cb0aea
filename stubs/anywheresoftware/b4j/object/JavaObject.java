// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.object;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/** Reaches any Java object's fields and methods by name. */
public class JavaObject extends AbsObjectWrapper<Object> {
    public Object GetField(String name) throws Exception {
        return getObject().getClass().getField(name).get(getObject());
    }

    /** Calls the public method name whose parameters take args (null for none). */
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Method m : getObject().getClass().getMethods()) {
            if (m.getName().equals(name) && fits(m.getParameterTypes(), a)) {
                m.setAccessible(true);
                return m.invoke(getObject(), a);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes an object of the interface whose every call raises <eventName>_event(methodName, args)
     * with the wrapped object as sender, on the JavaFX thread, and answers returnValue.
     */
    public Object CreateEventFromUI(BA ba, String interfaceName, String eventName, Object returnValue)
            throws ClassNotFoundException {
        Class<?> type = Class.forName(interfaceName);
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return interfaceName + " event " + eventName;
                }
            }
            ba.raiseEvent(getObject(), eventName + "_event", m.getName(), args);
            return returnValue;
        });
    }
}
