/*
 * Chat message model that can be built for an outgoing message and turned into a display
 * timestamp. Identity rests on id alone: equals matches any two Messages with the same id, and
 * compareTo orders them by ascending id, so sorting and list lookups agree. getSocialTimestamp
 * reads created_at as a UTC text time and renders it in the device's zone, or returns a relative
 * phrase when no time is stored.
 */
package academy.secretentourage.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class Message implements Comparable<Message>, Serializable {

    private static final long serialVersionUID = 1234567890L;
    public static String IMAGE_MESSAGE_BODY = "Attachment: Image";
    public static String VIDEO_MESSAGE_BODY = "Attachment: Video";
    public static int MEDIA_MESSAGE_WIDTH = 200;
    public static String NO_IMAGE = "no-image";
    public static String NO_VIDEO = "no-video";

    private long id;
    private long sender_id;
    private long recipient_id;
    private boolean read;
    private String created_at;
    private String body;
    private long user_id;
    private String image_url;
    private String video_url;

    private int is_sender;
    private double image_width;
    private double image_height;
    private int conversation_id;

    public Message() {}

    /**
     * Builds an outgoing message: is_sender is forced to 1 and the conversation id is copied,
     * while sender, recipient, created_at and read keep their defaults, and the int sizes widen to
     * double. A null conversation throws.
     */
    public Message(Conversation conversation, long messageId, String messageBody, String imageURL, int imgHeight, int imgWidth, String videoURL) {

        id = messageId;
        conversation_id = conversation.getId();
        is_sender = 1;

        body = messageBody;
        image_url = imageURL;
        image_height = imgHeight;
        image_width = imgWidth;
        video_url = videoURL;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSender_id() {
        return sender_id;
    }

    public long getRecipient_id() {
        return recipient_id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String message_body) {
        this.body = message_body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public double getImage_height() {
        return image_height;
    }

    public double getImage_width() {
        return image_width;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public boolean isSender() {
        // Any non-zero value counts as the sender, and 0 gives false.
        return is_sender != 0;
    }

    @Override
    public boolean equals(Object object) {

        boolean result = false;

        // Two Messages are equal when their ids match, whatever their bodies; any other object
        // falls back to Object.equals, which compares identity.
        if (object instanceof Message) {
            Message otherMessage = (Message) object;
            if (id == otherMessage.getId()) {
                result = true;
            }
        } else {
            result = super.equals(object);
        }

        return result;
    }

    @Override
    public int compareTo(Message message) {
        // Sorts ascending by id: ids 5 and 9 give -4, so 5 sorts first.
        return (int) (getId() - message.getId());
    }

    public String getSocialTimestamp() {
        String timestamp = "";
        PrettyTime prettyTime = new PrettyTime();
        String messageDateTime = getCreated_at();
        try {
            if (messageDateTime != null) {

                final String IN_FORMAT = "yyyy-MM-dd HH:mm:ss";
                final String OUT_FORMAT = "h:mm a";
                final String END_OUT_FORMAT = "EEE, MMM d h:mm a";
                SimpleDateFormat in_date_format = new SimpleDateFormat(IN_FORMAT);
                // Stored times are parsed as UTC, while the Calendar objects below use the
                // device's zone, so the same-day check compares local dates.
                in_date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date timestampDate = in_date_format.parse(messageDateTime);

                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTime(timestampDate);

                // Both days are the device's local ones.
                Calendar calendarToday = Calendar.getInstance();

                SimpleDateFormat out_date_format;
                // A matching local day, month and year picks the short time-only pattern, such as
                // "3:05 PM"; otherwise the pattern adds the weekday, month and day.
                if(calendarToday.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH) &&
                        (calendarToday.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH)) &&
                        (calendarToday.get(Calendar.YEAR)) == calendarDate.get(Calendar.YEAR)){
                    out_date_format = new SimpleDateFormat(OUT_FORMAT);
                } else {
                    out_date_format = new SimpleDateFormat(END_OUT_FORMAT);
                }

                // The formatter was built with the device's default zone, so the UTC instant
                // prints in local time.
                timestamp = out_date_format.format(timestampDate);
                out_date_format.setTimeZone(TimeZone.getDefault());

            } else {
                // With no created_at, the current time is formatted and parsed back, which drops
                // milliseconds, and PrettyTime renders it as a relative phrase for now.
                Date now = new Date();

                final String CURR_FORMAT = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat formatter = new SimpleDateFormat(CURR_FORMAT);
                String dateFormat = formatter.format(now);
                Date date = formatter.parse(dateFormat);
                timestamp = prettyTime.format(date);
            }
        } catch (Exception e) {
            // A parse failure leaves the result as an empty string.
            e.printStackTrace();
        }

        return timestamp;
    }


}
