/*
 * Hosts a ViewPager of library lists supplied by LibraryPagerAdapter, with a title page indicator
 * and a shared title, refresh button and progress spinner above it. The page listener keeps
 * currentPage and the adapter's current page in step, and updateRefreshButton lets only the
 * current page's loading status drive the shared header. currentPage also chooses the tracking
 * section, and the lifecycle methods pass position saving and the activity reference on to the
 * adapter.
 */
package com.obmevio.techlibrary.Views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.PagersAdapters.LibraryPagerAdapter;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.TrackingHelper;

import org.holoeverywhere.LayoutInflater;

public class ListLibrary extends CustomFragment {
	private LibraryPagerAdapter adapter;
	private int currentPage;
	private boolean topicElement = false;

	private TextView title;
	private ProgressBar refresh;
	private ViewPager libraryPager;
	private ImageButton refreshButton;

	/**
	 * Registered on the indicator, which drives the pager; on each selection the adapter is told,
	 * tracking is sent, and the header mirrors that page's own loading status.
	 */
	private OnPageChangeListener listenerPager = new OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {

			adapter.setCurrentPage(position);
			currentPage = position;

			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_LIBRARY,
					TR_getCurrentPage(), TrackingHelper.TR_PAGETYPE_MAINLIST);

			if (adapter.isLoadingList(position))
				updateRefreshButton(position, true);
			else
				updateRefreshButton(position, false);
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	public void reloadLocalData(String subsection) {
		adapter.reloadLocalData(subsection);
	}

	public void setContent(Bundle bundle) {

	}

	public void setPosition() {
		adapter.setPosition();
	}

	public void updateRefreshButton(int list, boolean loading) {

		// Calls for any other page are ignored, so a background page finishing its load doesn't
		// reset the title or spinner.
		if (currentPage == list)
			if (loading) {
				refresh.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
				title.setText(getActivity().getString(R.string.loadingTitle));
				adapter.statusLoadingMoreButton(true, list);
			} else {

				// refresh is null before onCreateView; only this branch is guarded against that.
				if (refresh != null) {
					refresh.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
					title.setText(getActivity().getString(R.string.libraryTitle));
					adapter.statusLoadingMoreButton(false, list);
				}
			}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// topicElement is set through setTopicElement; the next view creation tracks the section
		// once and clears it.
		if (topicElement) {
			TrackingHelper.trackMainSection(
					TrackingHelper.TR_SECTION_LIBRARY, TR_getCurrentPage(),
					TrackingHelper.TR_PAGETYPE_MAINLIST);
			topicElement = false;
		}

		View view = inflater.inflate(R.layout.list_library, container, false);
		libraryPager = (ViewPager) view.findViewById(R.id.libraryPager);
		// Keeps up to two pages on each side of the current one alive, so their lists are not
		// rebuilt on swipes.
		libraryPager.setOffscreenPageLimit(2);

		title = (TextView) view.findViewById(R.id.libraryTitle);

		refreshButton = (ImageButton) view.findViewById(R.id.libraryRefesh);
		refreshButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				adapter.refresh();
			}
		});
		refresh = (ProgressBar) view.findViewById(R.id.refreshLibrary);
		refresh.setVisibility(View.GONE);

		// currentPage is a field that outlives the view, so a recreated adapter starts with the
		// tracking section of the last selected page.
		adapter = new LibraryPagerAdapter(getActivity(), title,
				TrackingHelper.TR_SECTION_LIBRARY, TR_getCurrentPage());

		libraryPager.setAdapter(adapter);

		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles);
		titleIndicator.setViewPager(libraryPager);
		titleIndicator.setOnPageChangeListener(listenerPager);

		((MainActivity) getActivity()).showBannerAds(
				getActivity().getSharedPreferences(
						"TechLibraryPref", Context.MODE_PRIVATE).getBoolean(
						"libraryBanner", false), "library", "");

		return view;
	}

	/**
	 * The adapter saves its list positions before the fragment pauses.
	 */
	public void onPause() {
		adapter.saveCurrentPosition();
		super.onPause();
	}

	/**
	 * The adapter gets the current activity on each resume, since the one it was built with may
	 * have changed.
	 */
	public void onResume() {
		adapter.setActivity(getActivity());
		super.onResume();
	}

	/**
	 * Maps pages 0, 1 and 2 to their tracking sections; any other index returns an empty string.
	 */
	public String TR_getCurrentPage() {

		String trSection = "";

		switch (this.currentPage) {

		case 0:
			trSection = TrackingHelper.TR_SECTION_LIBRARY_TOPICS;
			break;
		case 1:
			trSection = TrackingHelper.TR_SECTION_LIBRARY_NEW;
			break;
		case 2:
			trSection = TrackingHelper.TR_SECTION_LIBRARY_TOPRATED;
			break;

		}

		return trSection;
	}

	public void setTopicElement() {
		topicElement = true;
	}

}
