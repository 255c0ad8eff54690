/*
 * Hosts a nested horizontal list of users inside one row of an outer list.
 */
package academy.secretentourage.views;

import academy.secretentourage.R;
import academy.secretentourage.adapters.UsersRecyclerAdapter;
import academy.secretentourage.model.User;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class UsersContainerViewHolder extends RecyclerView.ViewHolder {

    RecyclerView horizontalRecycler;
    UsersRecyclerAdapter usersRecyclerAdapter;

    public UsersContainerViewHolder(View itemView) {
        super(itemView);
        horizontalRecycler = (RecyclerView) itemView.findViewById(R.id.horizontal_recycler);
    }

    public void bindHolder(Context context , List<User> users){
        // Each bind creates a new left-to-right layout manager and a new UsersRecyclerAdapter over
        // the given list, replacing whatever the recycled row showed. The false argument keeps
        // items in normal, not reversed, order.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecycler.setLayoutManager(horizontalLayoutManager);
        usersRecyclerAdapter = new UsersRecyclerAdapter(context, users);
        horizontalRecycler.setAdapter(usersRecyclerAdapter);
    }

}
