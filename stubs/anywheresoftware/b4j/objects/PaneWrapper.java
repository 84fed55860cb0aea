// Stand-in for the runtime the sources in src/main/java were generated for (no registry serves it).
// Written from this project's callers only.
package anywheresoftware.b4j.objects;

import java.lang.reflect.Field;
import java.util.Map;

import anywheresoftware.b4a.BA;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class PaneWrapper<T extends Pane> extends NodeWrapper<T> {
    /**
     * Loads the layout file <name>.fxml shipped with the program into this pane, and sets each view
     * with an fx:id into the module field _<fx:id>, with the fx:id as its event name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void LoadLayout(BA ba, String name) throws Exception {
        FXMLLoader loader = new FXMLLoader(PaneWrapper.class.getResource("/" + name + ".fxml"));
        Parent root = loader.load();
        getObject().getChildren().add(root);
        Class<?> module = Class.forName(ba.className);
        for (Map.Entry<String, Object> e : loader.getNamespace().entrySet()) {
            if (!(e.getValue() instanceof Node)) {
                continue;
            }
            Field f;
            try {
                f = module.getField("_" + e.getKey().toLowerCase());
            } catch (NoSuchFieldException ex) {
                continue;
            }
            NodeWrapper w = (NodeWrapper) f.get(null);
            if (w == null) {
                w = (NodeWrapper) f.getType().getDeclaredConstructor().newInstance();
                f.set(null, w);
            }
            w.bind(ba, e.getKey(), (Node) e.getValue());
        }
    }

    public void AddNode(Node node, double left, double top, double width, double height) {
        getObject().getChildren().add(node);
        node.relocate(left, top);
        if (node instanceof Region) {
            ((Region) node).setPrefSize(width, height);
        }
    }

    public static class ConcretePaneWrapper extends PaneWrapper<Pane> {
    }
}
