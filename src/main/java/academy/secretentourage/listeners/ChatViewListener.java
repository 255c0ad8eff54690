/*
 * Callback for scrolling a chat list to an adapter position, with a boolean option.
 */
package academy.secretentourage.listeners;

public interface ChatViewListener {
    void scrollTo(int adapterPosition, boolean determineBottom);
}
