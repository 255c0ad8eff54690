/*
 * Read-only holder of a category's name, image URL, tag and type; type starts at 0 and no method
 * here changes it.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private String name;
    private String image_url;
    private String tag;
    private int type = 0;

    public String getName() {
        return name;
    }
    public String getImageURL() {
        return image_url;
    }
    public String getTag() {
        return tag;
    }
    public int getType() {
        return type;
    }

}
