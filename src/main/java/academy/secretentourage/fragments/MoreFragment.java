/*
 * Shows a fixed menu of labelled links in a vertical list. On each view creation it installs the
 * layout's toolbar as the action bar, builds the menu once into a field that outlives the view,
 * and hands that same list to MoreRecyclerAdapter along with the host activity. Each item carries
 * text, an optional icon, a URL and flags, and how they are drawn and acted on rests with the
 * adapter and MoreItem.
 */
package academy.secretentourage.fragments;

import academy.secretentourage.R;
import academy.secretentourage.adapters.MoreRecyclerAdapter;
import academy.secretentourage.model.MoreItem;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment{
	public static final String TAG="More_Fragment";

	private RecyclerView mRecyclerView;
	private MoreRecyclerAdapter mAdapter;
	/**
	 * Held by the fragment rather than by the view, so it survives the view being destroyed and
	 * re-created; only generateList fills it.
	 */
	private List<MoreItem> itemList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);

		// The cast requires the host to be an AppCompatActivity; the toolbar becomes its action
		// bar with no up arrow and no title.
		Toolbar toolbar= (Toolbar) view.findViewById(R.id.more_toolbar);
		if (toolbar!=null){
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		mRecyclerView = (RecyclerView) view.findViewById(R.id.more_recycler);
		// Guarded so that a later view, for example after returning from the back stack, reuses
		// the existing items instead of appending a second set of fourteen.
		if (itemList.isEmpty()) generateList();
		LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		// Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
		// re-measuring itself.
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new MoreRecyclerAdapter(getActivity(), itemList);
		mRecyclerView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Builds the menu in display order; getString and ContextCompat need an attached fragment,
	 * which holds because this runs from onCreateView.
	 */
	private void generateList(){
		// One divider instance, flagged as both header and last item, is added at four positions,
		// so any change to it shows at all of them.
		MoreItem divider = new MoreItem();
		divider.setIsHeader();
		divider.setIsLastItem();

		MoreItem latestArticlesItem = new MoreItem();
		latestArticlesItem.setText(getString(R.string.more_latest_articles));
		latestArticlesItem.setUrl("http://www.brand.example/page/1/");

		MoreItem coursesItem = new MoreItem();
		coursesItem.setText(getString(R.string.more_courses));
		coursesItem.setUrl("http://www.brand.example/courses");

		MoreItem forumsItem = new MoreItem();
		forumsItem.setText(getString(R.string.more_forums));
		forumsItem.setUrl("http://forum.brand.example/");

		MoreItem fbGroupItem = new MoreItem();
		fbGroupItem.setText(getString(R.string.more_fb_group));
		fbGroupItem.setUrl("https://www.facebook.com/groups/samplebrandgroup/");
		// Like twitterItem and logoutItem, this item is flagged as last and sits just before a
		// divider in the list.
		fbGroupItem.setIsLastItem();

		MoreItem aboutItem = new MoreItem();
		// The label joins two string resources with a single space.
		aboutItem.setText(getString(R.string.more_about) + " " + getString(R.string.company_name));
		aboutItem.setUrl("http://www.brand.example/what-is-sample-brand");

		MoreItem igItem = new MoreItem();
		igItem.setText(getString(R.string.more_instagram));
		// Only the four items from here through twitterItem get an icon; the others leave the
		// drawable unset.
		igItem.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_ig));
		igItem.setUrl("https://instagram.com/samplebrand/");

		MoreItem facebookItem = new MoreItem();
		facebookItem.setText(getString(R.string.more_facebook));
		facebookItem.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_fb));
		facebookItem.setUrl("https://www.facebook.com/samplebrand");

		MoreItem youTubeItem = new MoreItem();
		youTubeItem.setText(getString(R.string.more_youtube));
		youTubeItem.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_yt));
		youTubeItem.setUrl("https://www.youtube.com/user/samplebrand?sub_confirmation=1");

		MoreItem twitterItem = new MoreItem();
		twitterItem.setText(getString(R.string.more_twitter));
		twitterItem.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_twitter));
		twitterItem.setUrl("https://twitter.com/SampleBrand");
		twitterItem.setIsLastItem();

		MoreItem logoutItem = new MoreItem();
		logoutItem.setText(getString(R.string.sign_out));
		// The only item flagged as sign-out; it has text but no URL.
		logoutItem.setSignOut();
		logoutItem.setIsLastItem();

		// Resulting order is divider, four links, divider, five links, divider, sign-out, divider:
		// fourteen entries in all.
		itemList.add(divider);
		itemList.add(latestArticlesItem);
		itemList.add(coursesItem);
		itemList.add(forumsItem);
		itemList.add(fbGroupItem);
		itemList.add(divider);
		itemList.add(aboutItem);
		itemList.add(igItem);
		itemList.add(facebookItem);
		itemList.add(youTubeItem);
		itemList.add(twitterItem);
		itemList.add(divider);
		itemList.add(logoutItem);
		itemList.add(divider);
	}
}
