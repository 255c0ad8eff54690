/*
 * Builds the inbox screen around a ConversationsRecyclerAdapter. The adapter holds the rows and
 * drives the loader, the empty view and the refresh spinner, while this fragment keeps the
 * selection controls. Loading happens only through onRefresh, which runs on pull to refresh and on
 * every onResume. That includes the first display, since onCreateView leaves the adapter empty.
 * Long presses reach onLongClick through a listener put on each row as it comes on screen, and an
 * item decoration repaints shading from the adapter's selection state on every frame. The delete
 * button is visible only while the adapter reports a selection.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.activities.CreateConversationActivity;
import academy.secretentourage.adapters.ConversationsRecyclerAdapter;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.Conversation;
import academy.secretentourage.utils.BaseCallback;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Inbox. A tap on a row opens its chat; a long press selects or unselects it, and the toolbar's
 * delete button then deletes every selected conversation. The up arrow and back return to the
 * features screen.
 */
public class ConversationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = "Conversations_Fragment";

    private RecyclerView mRecycler;
    private ConversationsRecyclerAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private View emptyView;
    private View deleteBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conversations, container, false);

        Toolbar toolbar = v.findViewById(R.id.conversations_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        v.findViewById(R.id.conversations_new_btn).setOnClickListener(this);
        // Kept as a field because onRefresh, onLongClick and deleteSelectedConversations each
        // switch its visibility.
        deleteBtn = v.findViewById(R.id.conversations_delete_btn);
        deleteBtn.setOnClickListener(this);

        emptyView = v.findViewById(R.id.empty_list_layout);
        progressBar = v.findViewById(R.id.loader);
        refreshLayout = v.findViewById(R.id.conversations_refresh);
        refreshLayout.setOnRefreshListener(this);

        mRecycler = v.findViewById(R.id.conversations_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts with no rows; the first onResume fills it, so nothing shows until then.
        mAdapter = new ConversationsRecyclerAdapter(getActivity(), emptyView, new ArrayList<Conversation>());
        mAdapter.setProgressBar(progressBar);
        mAdapter.setRefreshLayout(refreshLayout);
        mRecycler.setAdapter(mAdapter);

        // The rows open their chat on a tap themselves; the long press is added here.
        mRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach rather than once, so both new row views and recycled ones
                // carry the long press.
                view.setOnLongClickListener(ConversationsFragment.this);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // The rows do not show selection, so selected rows are shaded over.
        final Paint selectedPaint = new Paint();
        selectedPaint.setColor(ContextCompat.getColor(getActivity(), R.color.card_shadow_1));
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // onDrawOver runs after the rows are drawn, so the shade lands on top of each
                // row's content; only rows currently on screen are visited.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(child);
                    // A row being removed reports NO_POSITION, and the count check keeps getItem
                    // from being asked for an index past the end of the list, as can happen right
                    // after rows are removed.
                    if (pos != RecyclerView.NO_POSITION && pos < mAdapter.getItemCount() && mAdapter.getItem(pos).isSelected()) {
                        c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), selectedPaint);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Reloads on every return, so rows read in a chat lose their unread mark.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onCreateView never loads, so on the first display this call is also the first load.
        onRefresh();
    }

    /**
     * Selections are positions, so they are dropped before the list is replaced.
     */
    @Override
    public void onRefresh() {
        mAdapter.clearSelections();
        // The button is hidden to match the now empty selection.
        deleteBtn.setVisibility(View.GONE);
        mAdapter.loadAdapter(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.conversations_new_btn:
                startActivity(new Intent(getActivity(), CreateConversationActivity.class));
                break;
            case R.id.conversations_delete_btn:
                deleteSelectedConversations();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // For example, long pressing rows A and B makes the count 2 and shows the button; pressing
        // B again leaves 1, so it stays; pressing A again makes 0 and hides it.
        mAdapter.toggleSelection(mRecycler.getChildAdapterPosition(view));
        deleteBtn.setVisibility(mAdapter.getSelectedItemCount() > 0 ? View.VISIBLE : View.GONE);
        return true;
    }

    /**
     * Rows are removed at once; the server's answer is not waited for.
     */
    private void deleteSelectedConversations() {
        for (Conversation conversation : mAdapter.getItems()) {
            ApiClient.getClient().deleteConversations(String.valueOf(conversation.getId())).enqueue(new BaseCallback() { });
            mAdapter.removeItem(conversation);
        }
        // Once the rows are gone, the selection is reset, the adapter updates its empty view and
        // the button is hidden. This is the same end state as onRefresh, without a reload.
        mAdapter.clearSelections();
        mAdapter.handleEmptyViewState();
        deleteBtn.setVisibility(View.GONE);
    }

    /**
     * Back always leaves the inbox for the features screen.
     */
    public boolean allowBackPressed() {
        return true;
    }
}
