// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

/** Raises <name>_tick on the JavaFX thread every interval while enabled. */
public class Timer {
    private Timeline timeline;
    private boolean enabled;

    public void Initialize(BA ba, String eventName, long interval) {
        timeline = new Timeline(new KeyFrame(Duration.millis(interval), e -> ba.raiseEvent(this, eventName + "_tick")));
        timeline.setCycleCount(Animation.INDEFINITE);
    }

    /** Enabling starts the countdown from the full interval; disabling stops it. */
    public void setEnabled(boolean b) {
        if (b == enabled) {
            return;
        }
        enabled = b;
        if (b) {
            timeline.playFromStart();
        } else {
            timeline.stop();
        }
    }
}
