/*
 * Read-only holder for an episode's id, header, detail, image URL, about text and lessons text,
 * with a type that defaults to 1.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Episode implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private int ID;
    private String header;
    private String detail;
    private String image_url;
    private String about;
    private String lessons;
    /**
     * Starts at 1, unlike Category's 0, and no method here changes it.
     */
    private int type = 1;

    public int getId() {
        return ID;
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
    public String getAbout() {
        return about;
    }
    public String getLessons() {
        return lessons;
    }
    public int getType() {
        return type;
    }

}
