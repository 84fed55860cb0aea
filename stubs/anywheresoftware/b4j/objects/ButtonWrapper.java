// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.paint.Paint;

/** Raises <name>_click and <name>_mouseclicked(MouseEventWrapper). */
public class ButtonWrapper extends NodeWrapper<Button> {
    public void Initialize(BA ba, String eventName) {
        bind(ba, eventName, new Button());
    }

    @Override
    protected void addEvents(Button b) {
        b.setOnAction(e -> raise("click"));
        b.setOnMouseClicked(e -> {
            NodeWrapper.MouseEventWrapper m = new NodeWrapper.MouseEventWrapper();
            m.setObject(e);
            raise("mouseclicked", m);
        });
    }

    public String getText() {
        return getObject().getText();
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    public void setAlignment(String pos) {
        getObject().setAlignment(Pos.valueOf(pos));
    }

    public void setTextColor(Paint color) {
        getObject().setTextFill(color);
    }

    public void setWrapText(boolean b) {
        getObject().setWrapText(b);
    }

    public double getLeft() {
        return getObject().getLayoutX();
    }

    public double getTop() {
        return getObject().getLayoutY();
    }

    public double getPrefWidth() {
        return getObject().getPrefWidth();
    }

    public double getPrefHeight() {
        return getObject().getPrefHeight();
    }
}
