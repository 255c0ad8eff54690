/*
 * Click callback that passes the tapped view and its list position.
 */
package academy.secretentourage.listeners;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
