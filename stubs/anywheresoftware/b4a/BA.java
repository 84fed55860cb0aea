// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.application.Platform;

/** One per module: finds the module's subs by name and raises events to them on the JavaFX thread. */
public class BA {
    public final String className;
    private final HashMap<String, Method> htSubs = new HashMap<>();
    private Object sender;
    private Exception lastException;

    public BA(String packageName, String className, Object eventsTarget) {
        this.className = className;
    }

    public void loadHtSubs(Class<?> module) {
        for (Method m : module.getDeclaredMethods()) {
            htSubs.put(m.getName().toLowerCase(), m);
        }
    }

    /** Calls the sub _name with the parameters, if the module has one; returns its result. */
    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwIfMissing,
            Object... params) {
        Method m = htSubs.get("_" + event.toLowerCase());
        if (m == null) {
            if (throwIfMissing) {
                throw new RuntimeException("Sub not found: " + event);
            }
            return null;
        }
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> raiseEvent2(sender, allowDuringPause, event, throwIfMissing, params));
            return null;
        }
        Object previous = this.sender;
        this.sender = sender;
        try {
            return m.invoke(null, params);
        } catch (InvocationTargetException e) {
            printException(e.getCause(), true);
            return null;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            this.sender = previous;
        }
    }

    public Object getSender() {
        return sender;
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    public Exception getLastException() {
        return lastException;
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        return Double.parseDouble(String.valueOf(o));
    }

    /** Whole values print without a fraction: 250.0 gives "250", 4.5 gives "4.5". */
    public static String NumberToString(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    @SuppressWarnings("unchecked")
    public static <T> T numberCast(Class<T> type, Object n) {
        Number num = (Number) n;
        if (type == byte.class || type == Byte.class) {
            return (T) Byte.valueOf(num.byteValue());
        }
        if (type == int.class || type == Integer.class) {
            return (T) Integer.valueOf(num.intValue());
        }
        return (T) Double.valueOf(num.doubleValue());
    }

    public static void printException(Throwable e, boolean details) {
        e.printStackTrace();
    }

    /** A sub that can pause (Sleep, Wait For) and resume later at its saved state. */
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        /** Set once the sub has returned: its return value in an array. */
        Object[] returned;
        ResumableSub waiter;
        BA waiterBa;

        public abstract void resume(BA ba, Object[] result) throws Exception;

        /** Resumes the sub later on the JavaFX thread, printing what it throws. */
        public void post(BA ba, Object[] result) {
            Platform.runLater(() -> {
                try {
                    resume(ba, result);
                } catch (Exception e) {
                    printException(e, true);
                }
            });
        }

        /** Called by Common.ReturnFromResumableSub. */
        public void complete(Object value) {
            returned = new Object[] {value};
            if (waiter != null) {
                waiter.post(waiterBa, returned);
                waiter = null;
            }
        }

        /** Called by Common.WaitFor: resumes w with the return value once this sub has returned. */
        public void awaitedBy(BA ba, ResumableSub w) {
            if (returned != null) {
                w.post(ba, returned);
            } else {
                waiter = w;
                waiterBa = ba;
            }
        }
    }
}
