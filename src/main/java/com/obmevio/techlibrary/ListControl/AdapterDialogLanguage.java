/*
 * Backs a language choice list with a checkbox per row. The constructor loads the chosen language
 * ids from the comma-separated "profileLanguages" preference. getView checks the box of each
 * language whose id is in that set, and toggleItem adds or removes an id and redraws the list.
 * getSelectedLanguages rebuilds the comma-separated string. Every element of data must be a
 * LanguageInformationVO, because each access casts to it.
 */
package com.obmevio.techlibrary.ListControl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.UserModel.LanguageInformationVO;

import java.util.ArrayList;

import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.TextView;

public class AdapterDialogLanguage extends BaseAdapter {
	ArrayList<ValueObject> data;
	Activity activity;
	/**
	 * Holds ids in preference order followed by toggle order; toggleItem never adds an id that is
	 * already present.
	 */
	ArrayList<Integer> selectedLanguages;
	
	public AdapterDialogLanguage(Activity activity, ArrayList<ValueObject> data) {
		this.data=data;
		this.activity=activity;
		
		SharedPreferences settings = activity.getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE);
		
		String languages =settings.getString("profileLanguages","");
		String[] languagelist = languages.split(",");
		selectedLanguages = new ArrayList<Integer>();
		for(String id:languagelist){
			// an empty preference splits into one empty entry
			if(id.isEmpty())
				continue;
			// Throws NumberFormatException for any entry that is not a plain integer, such as " 3"
			// with a leading space.
			selectedLanguages.add(Integer.valueOf(id));
		}
	}
	
	@Override
	public int getCount() {	
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are addressed by position only, through data and toggleItem; no item object or id
		// is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = activity.getLayoutInflater().inflate( R.layout.setting_topics_row, parent, false);
		TextView title = (TextView) row.findViewById(R.id.titleProfileTopic);		
		LanguageInformationVO language;
		
		language=(LanguageInformationVO) data.get(position);
		title.setText(language.getLanguage());
		
		CheckBox checkbox= (CheckBox) row.findViewById(R.id.checkboxProfileTopic);
		// The checkbox is set in both branches, so a row always shows the current selection.
		if(selectedLanguages.contains(language.getId())){
			checkbox.setChecked(true);
		}
		else{
			checkbox.setChecked(false);
		}
		return row;
	}
	
	public void toggleItem(int position){  
		int languageId=((LanguageInformationVO) data.get(position)).getId(); 
		if(selectedLanguages.contains(languageId)){
			// Removing by index matters here: remove(languageId) with an int would be taken as a
			// position, not a value.
			selectedLanguages.remove(selectedLanguages.indexOf(languageId));
		}
		else{
			selectedLanguages.add(languageId);
		}
		
		this.notifyDataSetChanged();
	}

	public String getSelectedLanguages() {
		String languages="";
		// Ids [3, 7, 12] become "3,7,12": a comma follows every entry except the last, and an
		// empty list gives "".
		for(int i=0; i<selectedLanguages.size(); i++){
			if(i<selectedLanguages.size()-1)
				languages=languages+String.valueOf(selectedLanguages.get(i))+",";
			else
				languages=languages+String.valueOf(selectedLanguages.get(i));
		}
		return languages;
	}

}
