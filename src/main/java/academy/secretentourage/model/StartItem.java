/*
 * Read-only holder for a start item's integer id, header, detail and image URL, each exposed by a
 * getter with no setters.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class StartItem implements Serializable{

    private static final long serialVersionUID = 1234567890L;

    private int id;
    private String header;
    private String detail;
    private String image_url;

    public int getId() {
        return id;
    }
    public String getHeader() {
        return header;
    }
    public String getDetail() {
        return detail;
    }
    public String getImageURL() {
        return image_url;
    }

}
