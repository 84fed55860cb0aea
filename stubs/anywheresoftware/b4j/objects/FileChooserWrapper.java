// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import java.io.File;

import anywheresoftware.b4a.objects.collections.List;
import javafx.stage.FileChooser;

/** The system's file dialog. */
public class FileChooserWrapper {
    private FileChooser chooser;

    public void Initialize() {
        chooser = new FileChooser();
    }

    public void setInitialDirectory(String dir) {
        chooser.setInitialDirectory(new File(dir));
    }

    @SuppressWarnings("unchecked")
    public void SetExtensionFilter(String title, List patterns) {
        chooser.getExtensionFilters().setAll(new FileChooser.ExtensionFilter(title, patterns.getObject()));
    }

    public void setInitialFileName(String name) {
        chooser.setInitialFileName(name);
    }

    /** Returns the chosen path, or "" when the dialog was cancelled. */
    public String ShowSave(Form owner) {
        File f = chooser.showSaveDialog(owner.stage);
        return f == null ? "" : f.getPath();
    }
}
