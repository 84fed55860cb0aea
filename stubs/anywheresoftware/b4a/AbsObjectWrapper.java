// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a;

/** Holds the object that a wrapper stands for. */
public class AbsObjectWrapper<T> {
    private T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbsObjectWrapper ConvertToWrapper(AbsObjectWrapper wrapper, Object o) {
        wrapper.setObject(o);
        return wrapper;
    }
}
