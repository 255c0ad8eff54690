/*
 * List entry for resources that is either a label or a content item. The only constructor makes a
 * label: it stores the text as the header and sets isLabel. Category, detail, image URL and
 * navigation URL have no setters here.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Resource implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private String category;
    private String header;
    private boolean isLabel = false;
    private boolean isLastItem = false;
    private String detail;
    private String image_url;
    private String navigate_url;

    public Resource(String label) {
        header = label;
        isLabel = true;
    }

    public boolean isLabel() {
        return isLabel;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    /**
     * Marks the entry as the last one and always returns true.
     */
    public boolean setIsLastItem(){
        isLastItem = true;
        return true;
    }

    public String getCategory() {
        return category;
    }
    public String getHeader() {
        return header;
    }
    public String getDetail() {
        return detail;
    }
    public String getImage_url() {
        return image_url;
    }
    public String getNavigate_url() {
        return navigate_url;
    }

}
