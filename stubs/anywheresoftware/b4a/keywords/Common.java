// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4a.keywords;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import javafx.animation.PauseTransition;
import javafx.util.Duration;

/** The language's keywords. */
public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final Object Null = null;
    public static final String CRLF = "\n";
    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
    private static float density = 1;

    public static char Chr(int code) {
        return (char) code;
    }

    public static boolean Not(boolean b) {
        return !b;
    }

    public static String NumberFormat2(double value, int minInts, int maxFracs, int minFracs, boolean grouping) {
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        f.setMinimumIntegerDigits(minInts);
        f.setMaximumFractionDigits(maxFracs);
        f.setMinimumFractionDigits(minFracs);
        f.setGroupingUsed(grouping);
        f.setGroupingSize(3);
        return f.format(value);
    }

    public static void Log(String s) {
        System.out.println(s);
    }

    public static void LogDebug(String s) {
        System.out.println(s);
    }

    public static void ExitApplication2(int code) {
        System.exit(code);
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(new java.util.ArrayList<>(Arrays.asList(array)));
        return l;
    }

    public static Object Sender(BA ba) {
        return ba.getSender();
    }

    public static Exception LastException(BA ba) {
        return ba.getLastException();
    }

    public static void setDensity(double dpi) {
        density = (float) (dpi / 96);
    }

    /** Resumes the sub on the JavaFX thread after ms milliseconds. */
    public static void Sleep(BA ba, BA.ResumableSub sub, int ms) {
        PauseTransition pause = new PauseTransition(Duration.millis(ms));
        pause.setOnFinished(e -> sub.post(ba, null));
        pause.play();
    }

    /** Resumes the waiting sub with {result} once the awaited sub has returned; never from inside this call. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub waiting, ResumableSubWrapper awaited) {
        awaited.getObject().awaitedBy(ba, waiting);
    }

    public static void ReturnFromResumableSub(BA.ResumableSub sub, Object value) {
        sub.complete(value);
    }

    /** What a resumable sub hands back to its caller. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }
}
