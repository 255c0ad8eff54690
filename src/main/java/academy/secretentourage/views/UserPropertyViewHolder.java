/*
 * Shows a user property's name, with a checkbox that appears only in editing mode, and routes taps
 * by mode. Outside editing, a tap opens the category screen with the property name as the tag.
 * While editing, the tap goes to the selection listener together with the checkbox. bindHolder
 * supplies the property, context, listener and mode that onClick relies on.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.listeners.UserPropertySelectionListener;
import academy.secretentourage.model.UserProperty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class UserPropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    UserProperty userProperty;
    Context context;
    TextView labelView;
    CheckBox selected;

    boolean editing = false;

    UserPropertySelectionListener userPropertySelectionListener;

    public UserPropertyViewHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(R.id.item_label);
        selected = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        itemView.setOnClickListener(this);
    }

    public void bindHolder(UserProperty userProperty, Context context, UserPropertySelectionListener userPropertySelectionListener, boolean isEditing, int position){
        this.userProperty = userProperty;
        this.userPropertySelectionListener = userPropertySelectionListener;
        this.context = context;
        this.editing = isEditing;

        labelView.setText(this.userProperty.getName());

        // The checkbox is shown and synced only while editing, and its checked state always comes
        // from the bound property; outside editing it is hidden.
        if(isEditing){
            selected.setVisibility(View.VISIBLE);
            selected.setChecked(this.userProperty.isSelected());
        } else {
            selected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With a null property this test fails in either mode, so the call falls through to the
        // listener.
        if(userProperty != null && !editing) {
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("tag", userProperty.getName());
            context.startActivity(intent);
        }

        else userPropertySelectionListener.selectionUpdate(userProperty, selected);
    }
}
