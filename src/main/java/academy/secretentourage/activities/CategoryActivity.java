/*
 * Shows the search results for a category or a tag that arrives in the launching intent. onCreate
 * sets up the toolbar, the title and the recycler, then starts doSearch with the category's tag or
 * the raw tag. doSearch chains two network calls: it loads users first, and only inside that
 * callback does it load episodes. After the second response the accumulated episode list goes to
 * the adapter. The scroll listener hands further paging to the adapter through its onLoadMore
 * method and loadingMore flag.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.SearchResultsRecyclerAdapter;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Category;
import academy.secretentourage.model.Episode;
import academy.secretentourage.model.User;
import academy.secretentourage.utils.BaseCallback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView mTitleText;
    private Category mCategory;
    private ProgressBar progressBar;
    private RecyclerView mRecycler;
    private SearchResultsRecyclerAdapter mAdapter;
    /**
     * Set only when the activity is launched with a "tag" extra instead of a "category" extra.
     */
    private String mTag;
    private Intent intent;

    /**
     * Episodes build up across responses, and the whole list, not just the latest page, is passed
     * to the adapter each time.
     */
    private List<Episode> mEpisodes = new ArrayList<>();
    private List<User> mUsers = new ArrayList<>();
    /**
     * Page index sent with both requests. When it is 0, users are added and the episode list is
     * given its leading placeholder entries.
     */
    private int RESULTS_PAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Declared final so that the anonymous scroll listener below can read it.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);


        toolbar = (Toolbar) findViewById(R.id.category_toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mTitleText = (TextView) findViewById(R.id.category_tb_title);
        progressBar = (ProgressBar) findViewById(R.id.category_progress);
        mRecycler = (RecyclerView) findViewById(R.id.category_activity_recycler);
        mAdapter = new SearchResultsRecyclerAdapter();

        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = mLayoutManager.getItemCount();
                // The position is made one-based so it can be compared with the count. For
                // example, with 20 items and the last visible index at 19, this gives 20, which
                // meets the total and triggers loading.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition() + 1;

                // Checking the flag first keeps repeated scroll events from calling onLoadMore
                // again while a load is already running.
                if (!mAdapter.loadingMore) {
                    if (totalItemCount <= lastVisibleItem) {
                        mAdapter.onLoadMore();
                    }
                }
            }
        });

        intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("category")) {
                // A "category" extra takes precedence when both extras are present.
                mCategory = (Category) intent.getSerializableExtra("category");
                mTitleText.setText(mCategory.getName());
                doSearch(mCategory.getTag());
            } else if (intent.hasExtra("tag")) {
                mTag = intent.getStringExtra("tag");
                StringBuilder sb = new StringBuilder(mTag);

                // Capitalize the first letter of each word for the title
                boolean capitalize = true;
                // For example, "deep house  music" becomes "Deep House  Music". Whitespace is
                // kept, and only the first character after whitespace, or at the start, is
                // uppercased.
                for (int i = 0; i < sb.length(); i++) {
                    if (Character.isWhitespace(sb.charAt(i))) {
                        capitalize = true;
                    } else if (capitalize && !Character.isWhitespace(sb.charAt(i))) {
                        sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
                        capitalize = false;
                    }
                }
                String nameWithSpaces = sb.toString();
                mTitleText.setText(nameWithSpaces);
                // The search uses the tag as it was received, not the capitalised title.
                doSearch(mTag);
            }
        } else {
            // This is reached only when there is no intent. An intent that carries neither extra
            // leaves the title empty and runs no search.
            finish();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doSearch(String query) {

        // The trimmed query is used for both requests and is later given to the adapter.
        final String mQuery = query.trim();
        showProgressBar();

        // The episode request is started only inside this callback, so the order is always users
        // first, then episodes.
        ApiClient.getClient().getUsers(mQuery, RESULTS_PAGE).enqueue(new BaseCallback() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    JsonObject userJsonObject = response.body().getAsJsonObject();

                    try {
                        JsonArray userArray = userJsonObject.get("users").getAsJsonArray();
                        List<User> tempFeaturedUsers = new Gson().fromJson(userArray, new TypeToken<List<User>>() {
                        }.getType());
                        // Users are added only for page 0. mUsers is appended to rather than
                        // replaced, so each page-0 response adds to whatever it already holds.
                        if (RESULTS_PAGE == 0 && mUsers != null && tempFeaturedUsers != null) {
                            mUsers.addAll(tempFeaturedUsers);

                            mAdapter.addUsersList(mUsers);
                        }
                    } catch (IllegalStateException ise) {
                        Log.e("Users", "Error loading featured users");
                    }
                }

                // This request runs whether or not the user request succeeded.
                ApiClient.getClient().fetchSearchResults(mQuery, RESULTS_PAGE).enqueue(new BaseCallback() {

                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.isSuccessful()) {
                            JsonObject episodeJsonObject = response.body().getAsJsonObject();
                            try {
                                JsonArray episodeArray = episodeJsonObject.get("episodes").getAsJsonArray();
                                List<Episode> tempFeaturedEpisodes = new Gson().fromJson(episodeArray, new TypeToken<List<Episode>>() {
                                }.getType());

                                // Page 0 starts with three empty Episode placeholders, plus a
                                // fourth when no results come back. For example, 5 results give 8
                                // entries, and 0 results give 4.
                                if (RESULTS_PAGE == 0) {
                                    mEpisodes.add(new Episode());
                                    mEpisodes.add(new Episode());
                                    mEpisodes.add(new Episode());
                                    if (tempFeaturedEpisodes.size() > 0) {
                                        mEpisodes.addAll(tempFeaturedEpisodes);
                                    } else {
                                        mEpisodes.add(new Episode());
                                    }
                                } else if (mEpisodes != null && tempFeaturedEpisodes != null) {
                                    mEpisodes.addAll(tempFeaturedEpisodes);
                                }

                            } catch (IllegalStateException ise) {
                                Log.e("Episodes", "Error loading featured episodes");
                            }
                        }

                        // This runs even when the response failed or parsing threw, so the adapter
                        // always receives the current list.
                        hideProgressBar();

                        mAdapter.initialize(CategoryActivity.this, mEpisodes, RESULTS_PAGE);
                        mAdapter.setQuery(mQuery);
                    }
                });
            }
        });

    }
}
