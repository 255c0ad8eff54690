/*
 * Shows the steps of one StartItem passed in the "startItem" extra. The toolbar shows the item's
 * header, and a vertical RecyclerView lists its steps through StepItemRecyclerAdapter. Without the
 * extra the activity finishes at once, and the toolbar up arrow also finishes it.
 */
package academy.secretentourage.activities;

import academy.secretentourage.R;
import academy.secretentourage.adapters.StepItemRecyclerAdapter;
import academy.secretentourage.model.StartItem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StartItemStepsActivity extends BaseActivity {

    private Intent intent;
    private Toolbar toolbar;
    private TextView titleTextView;
    private ProgressBar progressBar;

    private RecyclerView mStepsRecycler;
    private StepItemRecyclerAdapter mStepsAdapter;
    private StartItem startItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        toolbar = (Toolbar) findViewById(R.id.steps_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        titleTextView = (TextView) findViewById(R.id.steps_tb_title);
        progressBar = (ProgressBar) findViewById(R.id.steps_progress);
        mStepsRecycler = (RecyclerView) findViewById(R.id.steps_recycler);
        mStepsRecycler.setLayoutManager(linearLayoutManager);
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change, so its size must not depend on how many items it holds.
        mStepsRecycler.setHasFixedSize(true);


        intent = getIntent();
        // A missing intent or extra ends the activity before any adapter is built, so the recycler
        // never receives data.
        if (intent == null || !intent.hasExtra("startItem")) {
            finish();
        } else {
            startItem = (StartItem) intent.getSerializableExtra("startItem");
            titleTextView.setText(startItem.getHeader());

            mStepsAdapter = new StepItemRecyclerAdapter(this, startItem);
            // The progress bar is handed to the adapter before loadAdapter, so it is already in
            // place when loading begins.
            mStepsAdapter.setProgressBar(progressBar);
            mStepsRecycler.setAdapter(mStepsAdapter);
            mStepsAdapter.loadAdapter();
        }
    }

    /**
     * onResume and onPause only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
