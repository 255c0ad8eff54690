/*
 * Lists masterminds through a MastermindRecyclerAdapter that also drives the loader, the empty
 * view and the refresh spinner, and passes taps back through onItemClick. Each tap starts
 * EpisodeActivity for a result under one request code. Each successful result starts it again with
 * the returned extras, so the chain goes on for as long as a pick is made there.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.activities.EpisodeActivity;
import academy.secretentourage.adapters.MastermindRecyclerAdapter;
import academy.secretentourage.listeners.OnItemClickListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

/**
 * Mastermind tab. A tap opens the mastermind in EpisodeActivity with the whole list as its
 * recommendations; picking one there comes back here and opens that one in turn.
 */
public class MasterMindFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    public static final String TAG = "Mastermind_Fragment";
    /**
     * Marks launches made from here, so onActivityResult acts only on their results.
     */
    private static final int REQUEST_MASTERMIND = 1;

    private MastermindRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mastermind, container, false);

        SwipeRefreshLayout refreshLayout = v.findViewById(R.id.mastermind_refresh);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recycler = v.findViewById(R.id.mastermind_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new MastermindRecyclerAdapter(getActivity(), (View) v.findViewById(R.id.empty_list_layout));
        mAdapter.setOnItemClickListener(this);
        mAdapter.setProgressBar(v.findViewById(R.id.loader));
        mAdapter.setRefreshLayout(refreshLayout);
        recycler.setAdapter(mAdapter);
        // Loads on every view creation, not only on pull to refresh.
        mAdapter.loadAdapter();

        return v;
    }

    /**
     * clearData also drops the saved list, so loadAdapter asks the server again.
     */
    @Override
    public void onRefresh() {
        mAdapter.clearData();
        mAdapter.loadAdapter();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), EpisodeActivity.class);
        intent.putExtra("mastermind", mAdapter.getItem(position));
        // The whole list goes as one JSON string built by Gson, and position is the tapped row's
        // index in that same list.
        intent.putExtra("recommended", new Gson().toJson(mAdapter.getData()));
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_MASTERMIND);
    }

    /**
     * EpisodeActivity finishes with the recommendation picked there; it is opened the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome ends the chain, such as leaving EpisodeActivity with back, which by
        // default gives RESULT_CANCELED.
        if (requestCode == REQUEST_MASTERMIND && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), EpisodeActivity.class);
            // All the result's extras carry over unchanged, so what EpisodeActivity returns
            // decides what the next screen shows.
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_MASTERMIND);
        }
    }
}
