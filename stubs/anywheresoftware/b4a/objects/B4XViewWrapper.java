// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.objects;

public class B4XViewWrapper {
    /** The cross-platform helper object; this program only creates it. */
    public static class XUI {
    }
}
