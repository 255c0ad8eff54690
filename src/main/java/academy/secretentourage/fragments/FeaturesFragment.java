package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.adapters.FeaturesRecyclerAdapter;
import academy.secretentourage.fcm.SEMessagingService;
import academy.secretentourage.utils.UserHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Home screen: categories and a paged list of episodes, with an inbox button that carries the
 * unread conversations count.
 */
public class FeaturesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "Features_Fragment";

    // Static so that HomeActivity can update the badge once the account is loaded.
    private static TextView unreadBadge;

    private View v;
    private RecyclerView mRecycler;
    private FeaturesRecyclerAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View emptyView;

    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SEMessagingService sends this after saving the account with its new unread count.
            checkForUnreadNotifications();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its adapter are built once and kept, so coming back to this tab keeps the
        // pages already loaded.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_features, container, false);

            unreadBadge = v.findViewById(R.id.features_unread_badge);
            v.findViewById(R.id.features_inbox_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity) getActivity()).showInbox();
                }
            });

            emptyView = v.findViewById(R.id.empty_list_layout);
            progressBar = v.findViewById(R.id.loader);
            refreshLayout = v.findViewById(R.id.features_refresh);
            refreshLayout.setOnRefreshListener(this);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecycler = v.findViewById(R.id.features_recycler);
            mRecycler.setLayoutManager(linearLayoutManager);
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only a real downward scroll counts. Layout passes report dy 0, and asking
                    // for page 1 before page 0 arrives would drop the list's header rows.
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() + 1;
                    if (dy > 0 && !mAdapter.loadingMore && linearLayoutManager.getItemCount() <= lastVisibleItem) {
                        mAdapter.onLoadMore();
                    }
                }
            });

            setUpAdapter();
        }

        Toolbar toolbar = v.findViewById(R.id.features_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver,
                new IntentFilter(SEMessagingService.NEW_MESSAGE));
        checkForUnreadNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageReceiver);
    }

    /**
     * Pull to refresh drops the saved lists and starts again from page 0 with a new adapter.
     */
    @Override
    public void onRefresh() {
        mAdapter.clearData();
        setUpAdapter();
    }

    private void setUpAdapter() {
        mAdapter = new FeaturesRecyclerAdapter(getActivity(), emptyView);
        mAdapter.setProgressBar(progressBar);
        mAdapter.setRefreshLayout(refreshLayout);
        mRecycler.setAdapter(mAdapter);
        mAdapter.loadAdapter(0);
    }

    /**
     * Shows the badge with the stored user's unread conversations count while it is above 0. Does
     * nothing before the view exists.
     */
    public static void checkForUnreadNotifications() {
        if (unreadBadge == null) return;

        int unread = UserHelper.getCurrentUser().getUnread_conversations();
        unreadBadge.setText(String.valueOf(unread));
        unreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
