// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/** A view. Its events go to the subs <eventName>_<event> of the module that created or loaded it. */
public class NodeWrapper<T extends Node> extends AbsObjectWrapper<T> {
    protected BA ba;
    protected String eventName;

    /** Wraps node and hooks its events; LoadLayout calls it for each named view. */
    public void bind(BA ba, String eventName, T node) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase();
        setObject(node);
        addEvents(node);
    }

    protected void addEvents(T node) {
    }

    /** Raises the event with the view itself as the sender. */
    protected void raise(String event, Object... params) {
        ba.raiseEvent(getObject(), eventName + "_" + event, params);
    }

    public void setEnabled(boolean b) {
        getObject().setDisable(!b);
    }

    public void setVisible(boolean b) {
        getObject().setVisible(b);
    }

    public String getId() {
        return getObject().getId();
    }

    public void setId(String id) {
        getObject().setId(id);
    }

    public void setTooltipText(String text) {
        ((Control) getObject()).setTooltip(new Tooltip(text));
    }

    public static class ConcreteNodeWrapper extends NodeWrapper<Node> {
    }

    public static class MouseEventWrapper extends AbsObjectWrapper<MouseEvent> {
        public boolean getPrimaryButtonPressed() {
            return getObject().getButton() == MouseButton.PRIMARY;
        }

        public boolean getSecondaryButtonPressed() {
            return getObject().getButton() == MouseButton.SECONDARY;
        }
    }

    public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
    }
}
