// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class JFX {
    public static final ColorsHolder Colors = new ColorsHolder();

    public static class ColorsHolder {
        public final Paint Black = Color.BLACK;
    }
}
