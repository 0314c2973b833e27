/*
 * Collects advanced-search criteria (keyword, title, publisher, description, a date range and a
 * tech topic), builds them into a URL-encoded query string and hands it to MainActivity's search
 * list. setActivity must be called before the view is created because both spinner adapters are
 * built from that activity. The topic choices come from the user's stored profile field. On
 * search, the query goes into a Bundle flagged for search and reload. MainActivity then switches
 * to the search-list fragment and receives that bundle, and a tracking event is sent with two
 * summary strings built from the same fields.
 */
package com.obmevio.techlibrary.SettingDialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.obmevio.techlibrary.ListControl.CustomSpinnerAdapter;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.UserPreferences;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Spinner;

public class SearchDialog extends DialogFragment {
	
	private EditText keyword;
	private EditText title;
	private EditText publisher;
	private EditText description;
	private Spinner  datesSpinner;
	/**
	 * These labels are both what the spinner shows and what the query sends. The first entry is a
	 * prompt, not a range, and it and 'All' both produce an empty day value.
	 */
	private final String[] dates = {"Within the last:","All","7 Days","30 Days","3 Months"};
	private Spinner topicSpinner;
	
	private ImageButton closeButton;
	private Button clearButton;
	private Button searchButton;
	
	private Activity activity;
	
    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

	/**
	 * Call this before show(). Both spinner adapters are built from this activity.
	 */
	public void setActivity(Activity act) {
		activity = act;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Holo_Theme_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The size is fixed at 300 by 300, in pixels.
		getDialog().getWindow().setLayout(300, 300);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View v = inflater.inflate(R.layout.search_dialog, container, false);
		
		keyword = (EditText) v.findViewById(R.id.searchKeyword);
		
		title = (EditText) v.findViewById(R.id.searchTitle);
		
		publisher = (EditText) v.findViewById(R.id.searchPublisher);
		
		description = (EditText) v.findViewById(R.id.searchDescription);
		
		datesSpinner = (Spinner) v.findViewById(R.id.dateSpinner);
		datesSpinner.setAdapter(new CustomSpinnerAdapter(activity,
				R.layout.spinner_item, dates));
		
		topicSpinner = (Spinner) v.findViewById(R.id.topicSpinner);
		// The topic spinner lists the stored profile values in their stored order. Clear selects
		// the first of them.
		ArrayList<String> topics = new UserPreferences(getActivity()).getProfileField("techtopicfield");
		String []techtopic = topics.toArray(new String[topics.size()]);
		topicSpinner.setAdapter(new CustomSpinnerAdapter(activity,
				R.layout.spinner_item,techtopic));
		
		closeButton = (ImageButton) v.findViewById(R.id.searchCloseButton);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				
			}
		});
		
		clearButton = (Button) v.findViewById(R.id.searchClearButton);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword.setText("");
				title.setText("");
				publisher.setText("");
				description.setText("");
				datesSpinner.setSelection(0);
				// Index 0 of the date list is the prompt entry, which the query treats as no date
				// filter.
				topicSpinner.setSelection(0);
			}
		});
		
		searchButton = (Button) v.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// URLEncoder uses form encoding, which turns a space into '+'. Replacing '+'
					// with '%20' turns that into percent-encoding. A '+' the user typed is already
					// '%2B', so the replace leaves it alone, and 'cloud security' becomes
					// 'cloud%20security'. Every parameter is added even when its field is empty,
					// with an empty value. The publisher field is sent as 'client' and the keyword
					// as 'term'.
					String query = "title=" + 
							URLEncoder.encode(title.getText().toString(),"UTF-8").replace("+", "%20")
							+ "&description=" +
							URLEncoder.encode(description.getText().toString(),"UTF-8").replace("+", "%20")
							+ "&client=" +
							URLEncoder.encode(publisher.getText().toString(),"UTF-8").replace("+", "%20")
							+ "&term=" +
							URLEncoder.encode(keyword.getText().toString(),"UTF-8").replace("+", "%20");
				// Both 'Within the last:' and 'All' send an empty day value. Any other label is
				// sent as text, so '7 Days' becomes '7%20Days'.
				if (datesSpinner.getSelectedItem().equals("Within the last:")||datesSpinner.getSelectedItem().equals("All") ){
					query += "&day=" ;
				}else{
					query += "&day=" +
		        				URLEncoder.encode(datesSpinner.getSelectedItem().toString(),"UTF-8").replace("+", "%20");
				}
				// Only a topic literally named 'All' sends an empty techt value. Every other
				// topic, including whatever comes first in the profile list, is encoded and sent.
				if (topicSpinner.getSelectedItem().equals("All")) {
					query += "&techt=";
				}else{
					query += "&techt=" +
						URLEncoder.encode(topicSpinner.getSelectedItem().toString(),"UTF-8").replace("+", "%20");
				}	
				
				Bundle query_bundle = new Bundle();
				query_bundle.putBoolean("isSearch", true);
				query_bundle.putString("query", query);
				query_bundle.putBoolean("reload", true);
				
				// Tracking reads the fields before the fragment change and before the dismiss.
				TrackingHelper.trackSearch(TR_createSearchTerm(),TR_createSpaceSearch());
				((MainActivity) getActivity()).changeFragment(Constants.SEARCH_LIST, Constants.CHANGE_TO_MAIN_SECTION);
				((MainActivity) getActivity()).setFragmentContent(query_bundle);
				getDialog().dismiss();
				
				} catch (Exception e) {	e.printStackTrace();	}
			}
		});
		
		return v;
	}


	/**
	 * Builds a pipe-separated list of 'field:value' pairs from the non-empty text fields, in the
	 * order keyword, title, publisher, description. For example, keyword 'ai' with publisher 'x'
	 * gives 'keyword:ai|publisher:x'. If all four fields are empty the result is an empty string.
	 */
	private String TR_createSearchTerm() {		
		
		String searchTerm = "";
		if (!keyword.getText().toString().equals("")) {
			if (searchTerm.equals("")) {
				searchTerm = "keyword:" + keyword.getText().toString();
			}
		}
		if (!title.getText().toString().equals("")) {
			if (searchTerm.equals("")) {
				searchTerm = "title:" + title.getText().toString();
			}
			else {
				searchTerm += "|title:" + title.getText().toString();
			}
		}
		if (!publisher.getText().toString().equals("")) {
			if (searchTerm.equals("")) {
				searchTerm = "publisher:" + publisher.getText().toString();
			}
			else {
				searchTerm += "|publisher:" + publisher.getText().toString();
			}
		}
		if (!description.getText().toString().equals("")) {
			if (searchTerm.equals("")) {
				searchTerm = "description:" + description.getText().toString();
			}
			else {
				searchTerm += "|description:" + description.getText().toString();
			}
		}
		return searchTerm;
	}
	
	/**
	 * Names the filled text fields, separated by commas, with description shortened to 'des'. It
	 * then appends the selected topic and date labels after '|'. With title and description
	 * filled, topic 'All' and date '7 Days', the result is 'title,des|All|7 Days'. With no text
	 * filled it starts at the topic, as in 'All|7 Days'.
	 */
	private String TR_createSpaceSearch() {
		String spaceSearch = "";
		if (!keyword.getText().toString().equals("") && spaceSearch.equals("")) {
			spaceSearch = "keyword";
		}
		if (!title.getText().toString().equals("")) {
			if (spaceSearch.equals("")) {
				spaceSearch = "title";
			}
			else {
				spaceSearch += ",title";
			}
		}
		if (!publisher.getText().toString().equals("")) {
			if (spaceSearch.equals("")) {
				spaceSearch = "publisher";
			}
			else {
				spaceSearch += ",publisher";
			}
		}
		if (!description.getText().toString().equals("")) {
			if (spaceSearch.equals("")) {
				spaceSearch = "des";
			}
			else {
				spaceSearch += ",des";
			}
		}
		
		if (spaceSearch.equals("")) {
			spaceSearch = topicSpinner.getSelectedItem().toString();
		}
		else {
			spaceSearch += "|" + topicSpinner.getSelectedItem().toString();
		}
		
		spaceSearch += "|" + datesSpinner.getSelectedItem().toString();
		
		return spaceSearch;
	}
}
