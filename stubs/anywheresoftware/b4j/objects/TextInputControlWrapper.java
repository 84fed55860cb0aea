// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;

public class TextInputControlWrapper<T extends TextInputControl> extends NodeWrapper<T> {
    public String getText() {
        return getObject().getText();
    }

    public void setText(String text) {
        getObject().setText(text);
    }

    /** Raises <name>_action, <name>_focuschanged(boolean) and <name>_textchanged(old, new). */
    public static class TextFieldWrapper extends TextInputControlWrapper<TextField> {
        public void Initialize(BA ba, String eventName) {
            bind(ba, eventName, new TextField());
        }

        @Override
        protected void addEvents(TextField t) {
            t.setOnAction(e -> raise("action"));
            t.focusedProperty().addListener((p, o, n) -> raise("focuschanged", n));
            t.textProperty().addListener((p, o, n) -> raise("textchanged", o, n));
        }

        public void setPromptText(String text) {
            getObject().setPromptText(text);
        }
    }

    /**
     * This stub does not override addEvents, so a text area hooked by LoadLayout raises no events,
     * unlike B4J's TextArea, which raises <name>_textchanged.
     */
    public static class TextAreaWrapper extends TextInputControlWrapper<TextArea> {
        public void SetSelection(int start, int end) {
            getObject().selectRange(start, end);
        }

        public int getSelectionStart() {
            return getObject().getSelection().getStart();
        }

        public int getSelectionEnd() {
            return getObject().getSelection().getEnd();
        }
    }
}
