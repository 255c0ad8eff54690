/*
 * Search screen that turns a typed term into a CategoryActivity launch and shows a list from
 * SearchRecyclerAdapter under the bar. onCreateView inflates the layout once and keeps it in a
 * field, so later calls reuse the same view tree and set firstRun to false. Each call still builds
 * a new adapter, and its data is cleared only on that first build. The host activity must be an
 * AppCompatActivity, because the toolbar setup and clearSearchBar cast it. The host can ask
 * allowBackPressed whether the bar holds text, and can call clearSearchBar to empty it.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.activities.CategoryActivity;
import academy.secretentourage.adapters.SearchRecyclerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SearchFragment extends Fragment {

    public static final String TAG = "Search_Fragment";

    private Toolbar toolbar;
    private RecyclerView mSearchRecycler;
    private View v;
    private EditText mSearchBar;
    private SearchRecyclerAdapter mSearchAdapter;
    private View emptyView;
    private ProgressBar progressBar;
    /**
     * Stays true until onCreateView finds the view already inflated, and decides whether the new
     * adapter clears its data.
     */
    private boolean firstRun = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_search, container, false);
        } else {
            firstRun = false;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        toolbar = v.findViewById(R.id.search_toolbar);
        // Installs the toolbar as the action bar with no up arrow and no title, and is skipped
        // when the layout has no such toolbar.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mSearchBar = v.findViewById(R.id.search_bar);
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
                // Search, done and send keys all submit; any other action returns false so the
                // widget handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEND) {

                    Intent categoryIntent = new Intent(getActivity(), CategoryActivity.class);
                    // The text is read before the bar is cleared on the next line; swapping the
                    // two would send an empty tag.
                    categoryIntent.putExtra("tag", editText.getText().toString());
                    mSearchBar.getText().clear();
                    getActivity().startActivity(categoryIntent);

                    // Returning true tells the editor that the action was consumed.
                    return true;
                }
                return false;
            }
        });

        emptyView = v.findViewById(R.id.empty_list_layout);
        progressBar = v.findViewById(R.id.loader);

        mSearchRecycler = v.findViewById(R.id.search_recycler);
        mSearchRecycler.setLayoutManager(linearLayoutManager);
        // Lets the list skip relayout of itself when items change, because its size does not
        // depend on its contents.
        mSearchRecycler.setHasFixedSize(true);

        // The adapter gets the empty-list layout here and the loader below, both before
        // loadAdapter runs.
        mSearchAdapter = new SearchRecyclerAdapter(getActivity(), emptyView);

        if (firstRun) mSearchAdapter.clearData();

        mSearchAdapter.setProgressBar(progressBar);
        mSearchRecycler.setAdapter(mSearchAdapter);
        mSearchAdapter.loadAdapter();

        return v;
    }

    public void clearSearchBar() {
        mSearchBar.getText().clear();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Gives true while any character, even whitespace, is in the bar, and false when it is empty.
     */
    public boolean allowBackPressed() {
        if(mSearchBar.getText().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

}
