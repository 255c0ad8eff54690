/*
 * Callbacks for opening a user's profile by id or opening a message's media.
 */
package academy.secretentourage.listeners;

import academy.secretentourage.model.Message;

public interface ChatsMediaListener {
    void viewProfilePage(int userId);
    void viewMediaTapped(Message message);
}
