/*
 * Shows featured articles from a cursor in a list and, when turned on, puts banner-ad rows between
 * them. getCount raises the row count to make room for the banners. getView stores the list
 * position in a field and clamps the position it hands to CursorAdapter. bindView runs inside that
 * getView call and reads the field to decide between an article row and a banner row. Every row
 * inflates one layout holding both an article cell and a banner container, and bindView shows only
 * one of them.
 */
package com.obmevio.techlibrary.ListControl;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.doubleclick.DfpExtras;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.BuildConfig;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.Serializable;

public class AdapterListFeaturedBanner extends CursorAdapter implements AdListener{

	LayoutInflater inflater;
	/**
	 * Spacing of the banners: a banner sits at every list position divisible by bannerPos. It
	 * stays 0 unless the constructor reads it from preferences.
	 */
	private int bannerPos;
	private Activity activity;

	private boolean inListBanner = false;
	/**
	 * Position last passed to getView. CursorAdapter gives bindView only the cursor, so bindView
	 * depends on this being set by the getView call that binds the row.
	 */
	private int listPosition;
	
	/**
	 * inlist turns on the interleaved banners. Only then is the spacing read from the
	 * "AdsListingPosition" preference.
	 */
	public AdapterListFeaturedBanner(Context context, Cursor c, int flags, Activity activity, boolean inlist) {
		super(context, c, flags);
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.inListBanner = inlist;
		if(inListBanner){
			// The default 0 turns the banners off, because bindView only interleaves when
			// bannerPos is not 0.
			bannerPos = activity.getSharedPreferences("TechLibraryPref", Context.MODE_PRIVATE).getInt(
					"AdsListingPosition", 0);
		}
		
	}
	/**
	 * With banners on, one banner row comes before every bannerPos - 1 articles, so the list has
	 * more rows than the cursor.
	 */
	@Override
	public int getCount() {
		int count = super.getCount();
		// Adds one row for each started group of bannerPos - 1 articles, rounding up. With 5
		// articles and bannerPos 3, (5 + 1) / 2 = 3 banners, so there are 8 rows. With an empty
		// cursor the added term is (bannerPos - 2) / (bannerPos - 1) = 0, so the list stays empty.
		return (inListBanner && bannerPos > 1) ? count + (count + bannerPos - 2) / (bannerPos - 1) : count;
	}

	/**
	 * Keeps the list position for bindView, which maps it to a cursor row: with banner rows the
	 * list runs past the cursor's last row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		listPosition = position;
		// On the extra positions past the last data row, the clamp keeps super.getView from
		// failing to move the cursor. For article rows, bindView then moves the cursor again.
		return super.getView(Math.min(position, super.getCount() - 1), convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every view gets the combined layout, so any recycled view can become either an article
		// row or a banner row.
		View v = inflater.inflate(R.layout.list_featured_row_banner, parent, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout cell = (LinearLayout) view.findViewById(R.id.normalCellList);
		RelativeLayout bannerContainer = (RelativeLayout) view.findViewById(R.id.bannerContainerList);
		if(inListBanner && bannerPos != 0){
			// With bannerPos 3, positions 0, 3 and 6 are banners, and positions 1, 2, 4, 5 and 7
			// map to cursor rows 0, 1, 2, 3 and 4 through listPosition - listPosition / bannerPos
			// - 1. The first row is therefore a banner.
			if(listPosition%bannerPos != 0){
				// Map the list position back to the data row, skipping the banner rows before it
				cursor.moveToPosition(listPosition-(listPosition/bannerPos)-1);
				bannerContainer.setVisibility(View.GONE);
				cell.setVisibility(View.VISIBLE);
				
				TextView mainListTopic = (TextView) view.findViewById(R.id.mainListTopic);
				TextView title = (TextView) view.findViewById(R.id.articleTitleFeaturedRow);
				TextView mainListRecommended = (TextView) view.findViewById(R.id.mainListRecomended);
				TextView mainListCompany = (TextView) view.findViewById(R.id.mainListCompany);
				ImageView mainListRating = (ImageView) view.findViewById(R.id.mainListRating);
				
				mainListTopic.setText(cursor.getString(cursor.getColumnIndex("fitechtopics")));
				title.setText(cursor.getString(cursor.getColumnIndex("fititle")));
				// A fisponsored value of 0 hides the label, and 1 or 2 set its text and
				// background. Any other value leaves the label as the recycled view last had it.
				switch (cursor.getInt(cursor.getColumnIndex("fisponsored"))) {
				case 0:
					mainListRecommended.setVisibility(View.GONE);
					break;

				case 1:
					mainListRecommended.setVisibility(View.VISIBLE);
					mainListRecommended.setText(context.getString(R.string.recommended));
					Utils.setBackground(context, mainListRecommended, R.drawable.recomended_icon);
					break;
				case 2:
					mainListRecommended.setVisibility(View.VISIBLE);
					mainListRecommended.setText(context.getString(R.string.spotlight));
					Utils.setBackground(context, mainListRecommended, R.drawable.featured_icon);
					break;
				default:
					break;
				
				}
				mainListCompany.setText(cursor.getString(cursor.getColumnIndex("ficlient")));
				if(cursor.getInt(cursor.getColumnIndex("firating")) == 0){
					mainListRating.setVisibility(View.GONE);
				}else{
					mainListRating.setVisibility(View.VISIBLE);
					int rating = cursor.getInt(cursor.getColumnIndex("firating"));
					// The star image is looked up by name, so a rating of 4 needs a drawable named
					// star_list_4. mContext is CursorAdapter's own context.
					mainListRating.setImageResource(context.getResources().getIdentifier("star_list_"+rating, "drawable", mContext.getPackageName()));
				}
				ImageView badget = (ImageView)view.findViewById(R.id.badgetMainList);
				// Article rows in this adapter never show the download badge.
				badget.setVisibility(View.GONE);
			}else {
				bannerContainer.setVisibility(View.VISIBLE);
				cell.setVisibility(View.GONE);
				// Banner branch: the article cell is hidden, the ad view of a recycled row is
				// destroyed, and a new one is created, centred and added to the container.
				for(int i = 0; i < bannerContainer.getChildCount(); i++)
					((DfpAdView) bannerContainer.getChildAt(i)).destroy();
				bannerContainer.removeAllViews();
				// A new ad view and a new request are made on each bind of a banner row, so
				// scrolling a banner back into view loads another ad.
				DfpAdView adView = new DfpAdView(activity, AdSize.BANNER, BuildConfig.AD_UNIT_ID);
				adView.setAdListener(this);
				RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				bannerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				adView.setLayoutParams(bannerParam);
				bannerContainer.addView(adView);

				// Initiate a generic request to load it with an ad
				AdRequest req = new AdRequest();
				DfpExtras extras = new DfpExtras();
				extras.addExtra("app", "techlibrary");
				String version = "";
				try{
					// If the lookup fails, the request still goes out, with an empty app_version.
					version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;	
				}catch (Exception e) {
					version = "";
				}
				extras.addExtra("app_version", version);
				extras.addExtra("section", "featured_inlist");
				req.setNetworkExtras(extras);
				adView.loadAd(req );

			}
		}else{
			// Banners are off or the spacing is 0, so CursorAdapter has already placed the cursor
			// on this row and no mapping is needed.
			bannerContainer.setVisibility(View.GONE);
			cell.setVisibility(View.VISIBLE);
			
			TextView mainListTopic = (TextView) view.findViewById(R.id.mainListTopic);
			TextView title = (TextView) view.findViewById(R.id.articleTitleFeaturedRow);
			TextView mainListRecommended = (TextView) view.findViewById(R.id.mainListRecomended);
			TextView mainListCompany = (TextView) view.findViewById(R.id.mainListCompany);
			ImageView mainListRating = (ImageView) view.findViewById(R.id.mainListRating);
			
			mainListTopic.setText(cursor.getString(cursor.getColumnIndex("fitechtopics")));
			title.setText(cursor.getString(cursor.getColumnIndex("fititle")));
			switch (cursor.getInt(cursor.getColumnIndex("fisponsored"))) {
			case 0:
				mainListRecommended.setVisibility(View.GONE);
				break;

			case 1:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.recommended));
				Utils.setBackground(context, mainListRecommended, R.drawable.recomended_icon);
				break;
			case 2:
				mainListRecommended.setVisibility(View.VISIBLE);
				mainListRecommended.setText(context.getString(R.string.spotlight));
				Utils.setBackground(context, mainListRecommended, R.drawable.featured_icon);
				break;
			default:
				break;
			
			}
			mainListCompany.setText(cursor.getString(cursor.getColumnIndex("ficlient")));
			if(cursor.getInt(cursor.getColumnIndex("firating")) == 0){
				mainListRating.setVisibility(View.GONE);
			}else{
				mainListRating.setVisibility(View.VISIBLE);
				int rating = cursor.getInt(cursor.getColumnIndex("firating"));
				mainListRating.setImageResource(context.getResources().getIdentifier("star_list_"+rating, "drawable", mContext.getPackageName()));
			}
			ImageView badget = (ImageView)view.findViewById(R.id.badgetMainList);
			badget.setVisibility(View.GONE);
		}
		
	}
	


	/**
	 * whichItem is used as a cursor row as it stands, with no banner-row mapping, and the result
	 * of moveToPosition is not checked. Returns null when the adapter has no cursor.
	 */
	public Serializable getVos(int whichItem) {
		Cursor c = this.getCursor(); 
		ArticleVO vo;
		if( c == null )
		{
			vo = null; 			
		}else	{
			c.moveToPosition(whichItem);	
			vo = ArticleVO.generateVOFromCursor(c);
		}
		return vo;
	}


	public void updateData(Cursor c){
		// changeCursor also closes the previous cursor.
		super.changeCursor(c);
		super.notifyDataSetChanged();
	}

	/**
	 * Every banner created in bindView reports here, and all five callbacks are empty, so ad
	 * loads, failures and clicks leave the list unchanged.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

}
