/*
 * Mutable holder for one conversation row: a user's id, display name and image, the last message
 * id and body, the creation time, unread counters and a selection mark. Each field except
 * unread_conversations has a setter here.
 */
package academy.secretentourage.model;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * A fixed serialization id keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1234567890L;

    private String profile_image_url;
    private int id;
    private String last_message_id;
    private String created_at;
    /**
     * Stored as an int; this class exposes the raw value and gives no meaning to it.
     */
    private int is_unread;
    private int user_id;
    private String display_name;
    private String body;
    /**
     * Can only be read here, since no setter assigns it, so it keeps whatever value the object was
     * built or deserialized with.
     */
    private int unread_conversations;
    /**
     * Selection flag that callers toggle through setSelected; it defaults to false.
     */
    private boolean selected;

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public int getId() {
        return id;
    }

    public String getLast_message_id() {
        return last_message_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getIs_unread() {
        return is_unread;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getBody() {
        return body;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getUnread_conversations() { return unread_conversations; }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLast_message_id(String last_message_id) {
        this.last_message_id = last_message_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setIs_unread(int is_unread) {
        this.is_unread = is_unread;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
