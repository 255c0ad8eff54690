/*
 * Inflates the start list and hands loading and display to a StartRecyclerAdapter, along with the
 * empty view and the loader. The fragment keeps no reference to the adapter afterwards.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.adapters.StartRecyclerAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start tab: the list of start items.
 */
public class StartFragment extends Fragment {

    public static final String TAG = "Start_Fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);

        RecyclerView recycler = v.findViewById(R.id.start_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // No refresh layout is given to this adapter, so the list is loaded only from here.
        StartRecyclerAdapter adapter = new StartRecyclerAdapter(getActivity(), (View) v.findViewById(R.id.empty_list_layout));
        adapter.setProgressBar(v.findViewById(R.id.loader));
        recycler.setAdapter(adapter);
        // Runs each time onCreateView runs, so a newly created view loads again.
        adapter.loadAdapter();

        return v;
    }
}
