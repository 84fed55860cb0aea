// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package b4j.example;

import anywheresoftware.b4j.objects.NodeWrapper;

/** Helpers for a node's inline style. */
public class cssutils {
    public static String _process_globals() {
        return "";
    }

    /** Sets one property in the node's inline style, keeping the others. */
    public static String _setstyleproperty(NodeWrapper.ConcreteNodeWrapper node, String key, String value) {
        StringBuilder style = new StringBuilder();
        for (String part : node.getObject().getStyle().split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && !part.substring(0, colon).trim().equals(key)) {
                style.append(part.trim()).append(';');
            }
        }
        node.getObject().setStyle(style.append(key).append(':').append(value).append(';').toString());
        return "";
    }
}
