/*
 * Builds a search screen for starting a conversation. Search results and the loading indicator are
 * managed by the adapter. When the keyboard submits a search, done or send action, the activity
 * waits 1.8 seconds, hides the empty-state view, shows the list, and passes the typed text to the
 * adapter's doSearch.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.CreateConversationAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CreateConversationActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recycler;
    LinearLayoutManager linearLayoutManager;
    ProgressBar loader;
    CreateConversationAdapter adapter;
    EditText searchBar;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation);

        toolbar = (Toolbar) findViewById(R.id.create_conversation_toolbar);
        recycler = (RecyclerView) findViewById(R.id.create_conversation_recycler);
        loader = (ProgressBar) findViewById(R.id.loader);
        searchBar = (EditText) findViewById(R.id.search_bar);
        emptyView = findViewById(R.id.empty_list_layout);

        adapter = new CreateConversationAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        }

        // The loader is handed to the adapter, and this activity never toggles it itself.
        adapter.setProgressBar(loader);

        recycler.setAdapter(adapter);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setHasFixedSize(true);

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only these three actions start a search. Any other action returns false, so the
                // default editor handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    // The text is read inside run, so edits made during the 1800 ms delay are
                    // included. Each submit posts its own runnable, so two quick submits run two
                    // searches.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            recycler.setVisibility(View.VISIBLE);
                            String query = searchBar.getText().toString();
                            adapter.doSearch(query);
                        }
                    }, 1800);
                    // Returning true marks the editor action as handled.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button behaves like the back key rather than calling finish directly.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
