package academy.secretentourage.listeners;

/*
 * Callback for loading more items.
 */

public interface LoadMoreListener {
    void onLoadMore();
}
