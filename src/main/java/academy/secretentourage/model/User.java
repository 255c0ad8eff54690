/*
 * User profile that also stores the session string, which AddCookiesInterceptor reads through
 * getSession. Most fields have plain accessors. A few getters derive values: getLocation joins
 * state and country, getFirst_name capitalizes, and the two int flags are exposed as booleans. The
 * updated flag starts false and changes only through setUpdated.
 */
package academy.secretentourage.model;

import java.io.Serializable;

/**
 * This is the class that will hold all of the user's information
 */

public class User implements Serializable {

    private static final long serialVersionUID = 1234567890L;

    private int id;
    private String profile_image_url;
    /**
     * Backs both getUnread_conversations and setUnread_conversations.
     */
    private int unread_conversations_count;
    private int unread_conversations;
    private String display_name;
    private String first_name;
    private String last_name;
    private String avatar;
    private String email;
    private String gender;
    private String state;
    private String country;
    /**
     * setIs_private stores it as 0 or 1, and isPrivate treats any non-zero value as private.
     */
    private int is_private;
    private String bio;
    private String facebook_url;
    private String instagram_username;
    private String snapchat_username;
    private String phone_number;
    private String display_email;
    /**
     * isInitialProfileSetupComplete reports any non-zero value as complete; there is no setter
     * here.
     */
    private int initial_profile_setup_complete;
    private Interest[] interests;
    private Skill[] skills;

    /**
     * Sent by AddCookiesInterceptor as the Cookie header whenever it is non-null.
     */
    private String session;
    private boolean updated = false;

    public boolean isUpdated() {
        return updated;
    }

    public int getId() {
        return id;
    }
    public String getProfile_image_url() {
        return profile_image_url;
    }
    public String getDisplay_name() {
        return display_name;
    }
    public String getState() {
        return state;
    }
    public String getCountry() {
        return country;
    }
    public String getLocation(){
        // Joins state and country with a comma, as in "Ontario, Canada"; with no state, only the
        // country is returned.
        if (state != null) {
            return state + ", " + country;
        } else {
            return country;
        }
    }

    public String getFirst_name() {
        // Capitalizes the first character, so "bob" gives "Bob". A name whose trimmed length is 1
        // is uppercased whole, so " b" gives " B". Null or empty names throw inside the try and
        // give an empty string.
        try{
            if (first_name.trim().length() == 1){
                return (first_name.substring(0)).toUpperCase();
            } else {
                return (first_name.substring(0, 1)).toUpperCase() + first_name.substring(1);
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public String getBio() {
        return bio;
    }

    public String getSession() {
        return session;
    }
    public String getFacebook_url() {
        return facebook_url;
    }
    public String getInstagram_username() {
        return instagram_username;
    }
    public String getSnapchat_username() { return snapchat_username; }
    public String getPhone_number() { return phone_number; }
    public String getDisplay_email() { return display_email; }
    public int getUnread_conversations() { return unread_conversations_count; }

    public boolean isPrivate() {
        return is_private != 0;
    }
    public boolean isInitialProfileSetupComplete() {
        return initial_profile_setup_complete != 0;
    }

    /**
     * Returns the stored arrays directly, so changes made to them affect this user.
     */
    public Interest[] getInterests() {
        return interests;
    }
    public Skill[] getSkills() {
        return skills;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setSession(String session) {
        this.session = session;
    }
    public void setUnread_conversations(int unread_conversations) {
        this.unread_conversations_count = unread_conversations;
    }
    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }
    public void setBio(String bio) {
        this.bio = bio;
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }
    public void setInstagram_username(String instagram_username) {
        this.instagram_username = instagram_username;
    }
    public void setSnapchat_username(String snapchat_username) {
        this.snapchat_username = snapchat_username;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    public void setDisplay_email(String display_email) {
        this.display_email = display_email;
    }
    /**
     * Maps the boolean to 1 or 0 for the int field.
     */
    public void setIs_private(boolean is_private) {
        if (is_private) {
            this.is_private = 1;
        } else {
            this.is_private = 0;
        }
    }
    public void setInterests(Interest[] interests) {
        this.interests = interests;
    }
    public void setSkills(Skill[] skills) {
        this.skills = skills;
    }

}
