/*
 * Shows one library topic as a swipeable set of lists, using a ViewPager whose pages come from
 * LibraryTopicsPagerAdapter and whose titles come from a TitlePageIndicator. The topic arrives
 * through setContent, or from saved state after recreation, and must be set before onCreateView
 * builds the adapter. currentPage is shared by the page listener, updateRefreshButton and
 * TR_getCurrentPage. It keeps the header spinner, refresh button and title in step with whichever
 * page is visible. The back button hands control back to the main library list.
 */
package com.obmevio.techlibrary.Views;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.obmevio.techlibrary.AppModel.VO.TechTopicVO;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.PagersAdapters.LibraryTopicsPagerAdapter;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import org.holoeverywhere.LayoutInflater;

public class ListLibraryTopic extends CustomFragment{
	
	/**
	 * Index of the visible pager page; it starts at 0, so tracking before any swipe reports the
	 * first list.
	 */
	private int currentPage;
	private ViewPager libraryPager;
	private TechTopicVO topic;
	private LibraryTopicsPagerAdapter adapter; 
	private ImageButton buttonRefresh;
	private TextView title;
	private ImageButton buttonBack;
	private ProgressBar refresh;
	
	/**
	 * Delegates to the adapter, so it may only be called after onCreateView has built it.
	 */
	public void reloadLocalData(String subsection){
		adapter.reloadLocalData(subsection);
	}
	
	/**
	 * Registered on the title indicator, which forwards page changes from the pager to it. Only
	 * selection matters here: it records the page, tracks it and syncs the header with that page's
	 * loading state.
	 */
	private ViewPager.OnPageChangeListener listenerPager = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int page) {	
			currentPage = page;
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_LIBRARY, TR_getCurrentPage(), TrackingHelper.TR_PAGETYPE_MAINLIST);
			adapter.setCurrentPage(page);
			if(adapter.isLoadingList(page)){
				updateRefreshButton(page, true);
			}else{
				updateRefreshButton(page, false);
			}
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Ignored unless list is the visible page, so a background load finishing on an off-screen
	 * page cannot change the header. The spinner and refresh button are shown exclusively, and the
	 * title switches between the loading and library strings.
	 */
	public void updateRefreshButton(int list, boolean isLoading) {
		
		if(currentPage == list){
			if(isLoading) {
				refresh.setVisibility(View.VISIBLE);
				buttonRefresh.setVisibility(View.GONE);
				title.setText(getActivity().getString(R.string.loadingTitle));
				adapter.statusLoadingMoreButton(true, list);
				}else {
				refresh.setVisibility(View.GONE);
				buttonRefresh.setVisibility(View.VISIBLE);
				title.setText(getActivity().getString(R.string.libraryTitle));
				adapter.statusLoadingMoreButton(false, list);
			}
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Saves the topic so onCreateView can restore it if the fragment is recreated without
		// setContent being called again.
		outState.putSerializable("topic", topic);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_library_topics, container, false);
		// A fragment recreated from saved state gets its topic back before the adapter needs it.
		if (savedInstanceState != null)
			topic = (TechTopicVO) savedInstanceState.getSerializable("topic");
		libraryPager = (ViewPager) v.findViewById(R.id.libraryTopicsPager);
		title = (TextView) v.findViewById(R.id.libraryTopicTitle);
		// Tracks the page for the current currentPage, which is 0 on first creation.
		TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_LIBRARY, TR_getCurrentPage(), TrackingHelper.TR_PAGETYPE_MAINLIST);
		refresh = (ProgressBar) v.findViewById(R.id.refreshLibraryTopic);
		//BACK BUTTON
		buttonBack = (ImageButton) v.findViewById(R.id.backButtonTopics);
		// Clears the activity's topic-list flag and resets the adapter through loadNewTopic before
		// switching back to the library list.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.setTopicListActive(false);
				loadNewTopic();
				activity.changeFragment(Constants.LIBRARY_LIST, Constants.CHANGE_TO_MAIN_SECTION);
			}
		});
		//PAGER ADAPTER
		adapter = new LibraryTopicsPagerAdapter(getActivity(), topic, title, TrackingHelper.TR_SECTION_LIBRARY, TR_getCurrentPage());
		// The adapter receives the title view and tracking section, so it can update the header
		// itself.
		libraryPager.setAdapter(adapter);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) v.findViewById(R.id.titleTopicList);
		titleIndicator.setViewPager(libraryPager);
		titleIndicator.setOnPageChangeListener(listenerPager);
		
		//REFRESH KNOB
		buttonRefresh = (ImageButton) v.findViewById(R.id.libraryTopicRefesh);
		// Switches the header to its loading look at once; the adapter's refresh is expected to
		// restore it through updateRefreshButton.
		buttonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonRefresh.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				adapter.refresh();
			}
		});
		
		return v;
	}
	
	
	@Override
	public void onResume(){
	super.onResume();
	// Gives the adapter the current activity after a resume; this is skipped if no view has been
	// created yet.
	if(adapter!=null){
		adapter.setActivity(getActivity());
	}
	}

	@Override
	public void setContent(Bundle arguments) {
		// Reads the topic from the "stvo" argument; a bundle without it fails when getCategory is
		// called.
		topic = (TechTopicVO) arguments.get("stvo");
		Utils.logPages("Topic: "+topic.getCategory());
	}
	
	@Override
	public void onPause(){
		// Relies on onCreateView having created the adapter.
		adapter.saveCurrentPosition();
		super.onPause();
		
	}
	
	public void loadNewTopic(){
		if(adapter!=null){
			adapter.loadNewTopic();
		}
	}
	
	/**
	 * Builds a tracking name from the topic category with spaces removed. For example, "Cloud
	 * Computing" on page 1 gives TOPICS + ":CloudComputing:" + TOPRATED. Any page other than 0 or
	 * 1, or a null topic, gives "".
	 */
	public String TR_getCurrentPage(){
		String page ="";
		if(topic!=null){
			switch (currentPage) {
			case 0:
				page = TrackingHelper.TR_SECTION_LIBRARY_TOPICS + ":"+topic.getCategory().replace(" ", "")+":"+TrackingHelper.TR_SECTION_LIBRARY_NEW;
				break;
			case 1:
				page = TrackingHelper.TR_SECTION_LIBRARY_TOPICS + ":"+topic.getCategory().replace(" ", "")+":"+TrackingHelper.TR_SECTION_LIBRARY_TOPRATED;
				break;
			default:
				break;
			}
		}
		
		return page;
	}
}
