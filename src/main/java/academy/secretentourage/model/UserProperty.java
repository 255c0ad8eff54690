package academy.secretentourage.model;

import java.io.Serializable;

/**
 * A skill or interest: id and name come from the server, selected is the editing screen's state.
 */
public class UserProperty implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
