// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import javafx.scene.control.CheckBox;

/** Raises <name>_checkedchange(boolean) whenever the box is ticked or cleared, by hand or by code. */
public class CheckboxWrapper extends NodeWrapper<CheckBox> {
    @Override
    protected void addEvents(CheckBox c) {
        c.selectedProperty().addListener((p, o, n) -> raise("checkedchange", n));
    }

    public boolean getChecked() {
        return getObject().isSelected();
    }

    public void setChecked(boolean b) {
        getObject().setSelected(b);
    }
}
