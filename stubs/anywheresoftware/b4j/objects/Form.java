// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/** A window. Raises <name>_closerequest(ConcreteEventWrapper) when the user closes it. */
public class Form {
    public Stage stage;
    private final PaneWrapper.ConcretePaneWrapper rootPane = new PaneWrapper.ConcretePaneWrapper();

    /** The program's main window; its events are mainform_... */
    public void initWithStage(BA ba, Stage stage, double width, double height) {
        init(ba, stage, width, height, "mainform");
    }

    public void Initialize(BA ba, String eventName, double width, double height) {
        init(ba, new Stage(), width, height, eventName);
    }

    private void init(BA ba, Stage stage, double width, double height, String eventName) {
        this.stage = stage;
        rootPane.setObject(new Pane());
        stage.setScene(new Scene(rootPane.getObject()));
        stage.setWidth(width);
        stage.setHeight(height);
        stage.centerOnScreen();
        String event = eventName.toLowerCase() + "_closerequest";
        stage.setOnCloseRequest(e -> {
            NodeWrapper.ConcreteEventWrapper w = new NodeWrapper.ConcreteEventWrapper();
            w.setObject(e);
            ba.raiseEvent(this, event, w);
        });
    }

    public PaneWrapper.ConcretePaneWrapper getRootPane() {
        return rootPane;
    }

    public void Show() {
        stage.show();
    }

    public void Close() {
        stage.close();
    }

    public void SetOwner(Form owner) {
        stage.initOwner(owner.stage);
    }

    public void SetWindowSizeLimits(double minWidth, double minHeight, double maxWidth, double maxHeight) {
        stage.setMinWidth(minWidth);
        stage.setMinHeight(minHeight);
        stage.setMaxWidth(maxWidth);
        stage.setMaxHeight(maxHeight);
    }

    public double getWindowLeft() {
        return stage.getX();
    }

    public void setWindowLeft(double x) {
        stage.setX(x);
    }

    public double getWindowTop() {
        return stage.getY();
    }

    public void setWindowTop(double y) {
        stage.setY(y);
    }

    public double getWindowWidth() {
        return stage.getWidth();
    }
}
