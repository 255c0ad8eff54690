/*
 * Read-only holder that pairs a header with an integer vimeo_id; both have getters and no setters.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Mastermind implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private String header;
    private int vimeo_id;

    public String getHeader() {
        return header;
    }
    public int getVimeo_id() {
        return vimeo_id;
    }
    
}
