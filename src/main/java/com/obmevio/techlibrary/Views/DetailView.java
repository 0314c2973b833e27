/*
 * Shows one article's details, taken from a Bundle given to setContent, and lets the user
 * download, read, share, rate it or open its related list. setContent and onCreateView may run in
 * either order: each calls initView once the views exist, and initView fills the fields and picks
 * toolbars by whether the article's file is already in the download directory. Download and rating
 * requests go to the FeedDataService singleton, each tagged with a fresh UUID; the observer
 * ignores messages with other IDs and unregisters itself once its own arrives. Reading launches
 * the PDF reader for a result, and onActivityResult then may prompt for a rating and reapply the
 * configuration.
 */
package com.obmevio.techlibrary.Views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.VO.ArticleVO;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.MainActivity;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.SettingDialogs.ShareDialog;
import com.obmevio.techlibrary.TechLibraryApp;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.CustomAlertDialog;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.ProgressBar;

public class DetailView extends CustomFragment {
	
	
	private TextView detailTitle;
	private TextView detailClient;
	private TextView detailTopic;
	private TextView detailDate;
	private TextView detailSize;
	private TextView detailDescription;
	private ImageView  detailThumb;
	private Button detailReadMore;
	
	/**
	 * Marks an article whose file is on disk; initView and the download observer show it only in
	 * the downloaded state.
	 */
	private ImageView detailDownloadBadget;
	
	private ProgressBar progressBar;
	private TextView progressText;
	
	private ImageView detailRated;

	/**
	 * Bundle from setContent with keys "stvo" (the ArticleVO), "section", "subsection" and
	 * "related"; it stays null until setContent runs, and the read, share, related and rating
	 * handlers read it without checking, so they rely on that call having happened.
	 */
	private Bundle content;
	
	/**
	 * Current article, reloaded from the "stvo" entry by initView and by the download click; the
	 * read, share, related and rating handlers use it as last loaded.
	 */
	private ArticleVO article;
	/**
	 * Created anew in each onCreateView; initView only uses its DB to look up the stored rating.
	 */
	private TechLibraryFeedModel model;
	
	private LinearLayout detailView;
	private RelativeLayout bubble;
	private LinearLayout toolbarActions;
	
	private RelativeLayout toolbarDownload;
	
	private RelativeLayout progressDownload; 
	private ScrollView scroll;
	
	private TextView bubbleTitle;
	private TextView bubbleText;
	private ImageView bubbleIcon;
	
	private LinearLayout disclaimerToolbar;
	private LinearLayout ratingToolbar;
	private TextView textRatingBar;
	private RatingBar articleRatingBar;
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
	 * other code.
	 */
	private final int READER_PDF = 0;
	private ShareDialog shareDialog;
	
	/**
	 * Created on the first download result and reused for later success and error messages.
	 */
	private CustomAlertDialog dialog;
	
	/**
	 * Save the variable if article is already related
	 */
	private boolean isRelated = false;
	
	/**
	 * Copy of the configuration taken just before the reader starts, compared in onActivityResult
	 * to detect a change made while it was open.
	 */
	private  Configuration appConfig;

	/**
	 * -1 when the DB has no rating for the article, 0 when the article has no ID, otherwise the
	 * stored or newly chosen rating; onActivityResult prompts only on -1.
	 */
	private int ratingArticle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		model = new TechLibraryFeedModel();
		View view = inflater.inflate(R.layout.detail_view, container, false);
			
		bubble = (RelativeLayout) view.findViewById(R.id.bubbleDetail);
		
		detailView = (LinearLayout) view.findViewById(R.id.detailView);
		
		scroll= (ScrollView) view.findViewById(R.id.detailScroll);
		
		bubbleTitle= (TextView) view.findViewById(R.id.titleBubble);
		bubbleText= (TextView) view.findViewById(R.id.textBubble);
		bubbleIcon= (ImageView) view.findViewById(R.id.iconBubble);
		
		detailDownloadBadget= (ImageView) view.findViewById(R.id.detailDownloadedBadget);
		// Hidden until initView or the download observer knows the file exists.
		detailDownloadBadget.setVisibility(View.GONE);
		detailThumb = (ImageView) view.findViewById(R.id.detailThumbnail);
		
		detailTitle = (TextView) view.findViewById(R.id.detailTitle);
		
		detailClient = (TextView) view.findViewById(R.id.detailClient);
		detailTopic = (TextView) view.findViewById(R.id.detailTopic);
		detailDate = (TextView) view.findViewById(R.id.detailDateAdded);
		detailSize = (TextView) view.findViewById(R.id.detailFilesize);
		detailDescription = (TextView) view.findViewById(R.id.detailDescription);
		
		detailRated = (ImageView) view.findViewById(R.id.detailRated);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressDownloadBar);
		// With a maximum of 100 the bar works as a percentage; it and progressText are handed to
		// downloadArticle for updates.
		progressBar.setMax(100);
		progressText = (TextView) view.findViewById(R.id.progressText);
		
		detailReadMore = (Button)view.findViewById(R.id.detailReadMore);
		detailReadMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lets the description grow to its full text; the button hides itself, so the
				// expansion cannot be undone.
				ViewGroup.LayoutParams params = detailDescription.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				detailDescription.setLayoutParams(params);
				detailReadMore.setVisibility(View.GONE);
			}
		});
		
		
		toolbarActions = (LinearLayout) view.findViewById(R.id.toolbarActions);
		toolbarDownload = (RelativeLayout) view.findViewById(R.id.downloadToolbar);
		toolbarActions.setVisibility(View.GONE);
		
		progressDownload = (RelativeLayout) view.findViewById(R.id.progressDownload);
		progressDownload.setVisibility(View.GONE);
		
		disclaimerToolbar = (LinearLayout) view.findViewById(R.id.disclaimerToolbar);
		disclaimerToolbar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://support.example/articles/FAQ/Terms-of-Use?template=template_terms&referer=terms.example&data=&cfs=default"; 
				// Opens the terms page in whichever app handles ACTION_VIEW for the URL.
				Intent i = new Intent(Intent.ACTION_VIEW); 
				i.setData(Uri.parse(url)); 
				startActivity(i); 
			}
		});
		
		ratingToolbar = (LinearLayout) view.findViewById(R.id.ratingToolbar);
		ratingToolbar.setVisibility(View.GONE);
		
		textRatingBar = (TextView) view.findViewById(R.id.textRatingBar);
		articleRatingBar = (RatingBar) view.findViewById(R.id.articleRatingBar);
		
		articleRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// initView calls setRating itself, which also fires this listener with fromUser
				// false, so only a touch by the user sends a rating.
				if(fromUser){
					ratingArticle = (int)rating;
					if(article != null && article.getArticleID() != null){
						// The service notifies every observer, so the UUID tells this request's
						// reply apart from others; the observer removes itself once it has matched
						// its reply.
						final UUID uuid = UUID.randomUUID();
						FeedDataService.getInstance().rateArticle(article.getArticleID(), (int)rating, uuid, new MessageObserver () {

							@Override
							public void updateWithMessage(Observable observable,
									Message message) {
								if (uuid.equals(message.getRequest_id())) {
									FeedDataService.getInstance().deleteObserver(this);
									if(message.isSuccess()){
										// ratingArticle already holds the new value here, so
										// tracking reports the rating the user just chose.
										TrackingHelper.trackRatingArticle(content.getString("section"), content.getString("subsection"), TrackingHelper.TR_PAGETYPE_DETAILVIEW, 
												article, ratingArticle);
										CustomAlertDialog dialog = new CustomAlertDialog();
										dialog.setActivity(getActivity());
										dialog.setDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.thanksRating)
												, getActivity().getString(R.string.ok), false);
										dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
										// Changes only the text; on failure the bar keeps the
										// stars the user chose even though nothing was saved.
										textRatingBar.setText(getString(R.string.thanksRatingBar));
									}else{
										CustomAlertDialog dialog = new CustomAlertDialog();
										dialog.setActivity(getActivity());
										dialog.setDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.errorRating)
										, getActivity().getString(R.string.ok), true);
										dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
									}
								}
							}
						});
					}
				}
			}
		});
		
		Button detailDownloadButton = (Button) view.findViewById(R.id.detailDownloadButton);
		detailDownloadButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without content there is no article to download, so the click does nothing.
			if(content != null){
				progressDownload.setVisibility(View.VISIBLE);
				toolbarDownload.setVisibility(View.GONE);
				
				// Reloads the article in case setContent changed the bundle since initView ran.
				article = (ArticleVO) content.getSerializable("stvo");
				
				String section = content.getString("section");
				// Null section and subsection become empty strings for download tracking only; the
				// other handlers pass them as they are.
				if(section == null)
					section = "";
				String subsection = content.getString("subsection");
				if(subsection == null)
					subsection = "";
				TrackingHelper.trackDownload(section, subsection, TrackingHelper.TR_PAGETYPE_DETAILVIEW, article);
				
				
				Utils.logDownload("download file: " + article.getFileURL());
		        final UUID uuid = UUID.randomUUID();
		        // The cast requires the hosting activity to be MainActivity.
		        FeedDataService.getInstance().setActivity((MainActivity)getActivity());
		        FeedDataService.getInstance().downloadArticle(content.getSerializable("stvo"), uuid, progressBar, progressText, new MessageObserver () {

					@Override
					public void updateWithMessage(Observable observable,
							Message message) {
						Utils.logDownload("Notified!! " + message.getRequest_id() + " " + uuid);
						if (uuid.equals(message.getRequest_id())) {
							FeedDataService.getInstance().deleteObserver(this);
							Utils.logDownload("file Downloaded!! " + message.getFeedKey() + " " + message.getArticleId());
							if(message.isSuccess()){
								// initView hides the progress panel when it shows another article,
								// so a download that finishes after a switch leaves the toolbars
								// and dialog alone.
								if(progressDownload.getVisibility() == View.VISIBLE){
									progressDownload.setVisibility(View.GONE);
									toolbarActions.setVisibility(View.VISIBLE);
									disclaimerToolbar.setVisibility(View.GONE);
									detailDownloadBadget.setVisibility(View.VISIBLE);
									
									ratingToolbar.setVisibility(View.VISIBLE);
									detailRated.setVisibility(View.GONE);
									
									// Reuses one dialog for all download results shown by this
									// fragment.
									if(dialog == null){
										dialog = new CustomAlertDialog();
										dialog.setActivity(getActivity());
									}
									dialog.setDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.finishDownload)
											, getActivity().getString(R.string.ok), true);
									dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
								}
							}else{
								// Failure restores the not-downloaded state, bringing back the
								// download button and disclaimer.
								progressDownload.setVisibility(View.GONE);
								toolbarDownload.setVisibility(View.VISIBLE);
								detailDownloadBadget.setVisibility(View.GONE);
								toolbarActions.setVisibility(View.GONE);
								disclaimerToolbar.setVisibility(View.VISIBLE);
								ratingToolbar.setVisibility(View.GONE);
								
								if(dialog == null){
									dialog = new CustomAlertDialog();
									dialog.setActivity(getActivity());
								}
								dialog.setDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.errorDownload)
										, getActivity().getString(R.string.ok), true);
								dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
							}
						}
					}
				});
			}
		}
	});
		
		Button detailReadButton = (Button)view.findViewById(R.id.detailReadButton);
		detailReadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MuPDFActivity.class);
				File cacheDir;
				// Must pick the same directory as initView, external storage when mounted and app
				// files otherwise, or the reader would look for the file in the wrong place.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					cacheDir = new File(
							Environment.getExternalStorageDirectory(),
							"TechLibraryDownloads");
				else
					cacheDir = progressBar.getContext().getFilesDir();
				if (cacheDir != null && !cacheDir.exists())
					cacheDir.mkdirs();
				
				TrackingHelper.trackRead(content.getString("section"), content.getString("subsection"), TrackingHelper.TR_PAGETYPE_DETAILVIEW, article);
				intent.setAction(Intent.ACTION_VIEW);
				// For example a file name of "a.pdf" on mounted storage gives the path of
				// TechLibraryDownloads/a.pdf under the external storage root, parsed as the URI.
				intent.setData(Uri.parse(cacheDir.getPath() + "/"+ article.getFileName()));
				
				((MainActivity)getActivity()).setReturnFromPdf(true);
				
				// Snapshot used after the reader returns to tell whether the configuration changed
				// while it was open.
				appConfig = new Configuration(getResources().getConfiguration());

				startActivityForResult(intent, READER_PDF);
			}
		});
		
		Button detailShareButton = (Button) view.findViewById(R.id.detailShareButton);
		detailShareButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The share dialog is made once per view and gets the current article on each click.
			if(shareDialog == null){
				shareDialog = new ShareDialog();
				shareDialog.setActivity(getSupportActivity());
			}
			shareDialog.setArticle(article, content.getString("section"), content.getString("subsection"));
			shareDialog.show(getFragmentManager(), "test");
			}			
		});
		
		
		Button detailRelatedButton = (Button) view.findViewById(R.id.detailRelatedButton);
		
		// An article opened from a related list shows a greyed button, and its click handler does
		// nothing.
		if(isRelated)
			Utils.setBackground(getActivity(), detailRelatedButton, R.drawable.button_disable);
		
		detailRelatedButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isRelated){
				Bundle relatedContent = new Bundle();
				// Bundle for the related list: the current article, not a search, a forced reload,
				// and the same section and subsection.
				relatedContent.putSerializable("stvo", article);
				relatedContent.putBoolean("isSearch", false);
				relatedContent.putBoolean("reload",  true);
				relatedContent.putString("section", content.getString("section"));
				relatedContent.putString("subsection", content.getString("subsection"));
				// 7 is the related articles fragment
				((MainActivity)getActivity()).changeFragment(Constants.RELATED_LIST, Constants.ADD_TO_STACK);
				((MainActivity)getActivity()).setFragmentContent(relatedContent);
				TrackingHelper.trackMainSection(content.getString("section"), content.getString("subsection") + TrackingHelper.TR_SECTION_RELATED, 
						TrackingHelper.TR_PAGETYPE_DETAILVIEW);
				// Only the look changes; isRelated stays false, so later clicks still open the
				// list.
				Utils.setBackground(getActivity(), v, R.drawable.button_disable);
			}
			}			
		});
		
		// Runs last so that content given before the view existed is shown once every widget is
		// bound.
		initView();
		return view;
	}
	/**
	 * Called when the PDF reader activity returns.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.log("OnActivityResultCalled!!!!");
		// Results for other request codes are ignored, including the configuration check below.
		if (requestCode == READER_PDF) {
			if (resultCode == Activity.RESULT_OK) {
			// Scrolls the detail scroll to its bottom after reading.
			scroll.smoothScrollTo(0, scroll.getBottom());

				
				// -1 is what the DB returned in initView for an article with no stored rating. The
				// field starts at 0, initView loads it for every article with an ID and sets 0 for
				// one without, so an article without an ID gets no prompt.
				if (ratingArticle == -1){
					CustomAlertDialog dialog = new CustomAlertDialog();
					dialog.setActivity(getActivity());
					dialog.setDialog(getActivity().getString(R.string.app_name), getActivity().getString(R.string.messageRating)
							, getActivity().getString(R.string.ok), false);
					dialog.show(getActivity().getSupportFragmentManager(), "Dialog");
				}
			
			} else {
				Utils.log("Error reading pdf");
			}
			((MainActivity)getActivity()).setReturnFromPdf(false);
			
			// If the device configuration, such as orientation, differs from the snapshot taken
			// before launch, MainActivity is told to reapply it.
			if (!getResources().getConfiguration().equals(appConfig)) {
				((MainActivity)getActivity()).changeConfiguration();
			}

		}
	}

	@Override
	public void setContent(Bundle bundle) {
		// Replaces any earlier bundle; the other handlers read the new one from then on.
		content = bundle;	
		// Defaults to false when the bundle has no "related" flag.
		isRelated = content.getBoolean("related",false);
		// detailView is null before onCreateView, which then calls initView itself, so the content
		// is displayed whichever method runs first.
		if(detailView != null)
			initView();
		// Opening is tracked only when the bundle names a section.
		if(content.getString("section") != null){
			Utils.log("Called track!!!");
			TrackingHelper.trackOpenDetailView(content.getString("section"), content.getString("subsection"), TrackingHelper.TR_PAGETYPE_DETAILVIEW, (ArticleVO) content.getSerializable("stvo"));
		}
	}
	
	/**
	 * initialize the view
	 */
	private void initView(){
		
		//if it is a tablet, we need to display a bubble text at the first time
		if(((MainActivity)getActivity()).isTablet()){
			//set welcome bubbleText (3 is the landing page fragment)
			if(getFragmentId() == Constants.DETAIL_VIEW_FEATURED){
				bubble.setVisibility(View.VISIBLE);
				detailView.setVisibility(View.GONE);
				
				// A 350 dp wide bubble set 100 dp below the top; the library version below uses
				// 120 dp.
				LayoutParams params = new LayoutParams(Utils.dipsToPixels(350,getActivity().getApplicationContext()), LayoutParams.WRAP_CONTENT);
				params.setMargins(0, Utils.dipsToPixels(100,getActivity().getApplicationContext()), 0, 0);
				bubble.setLayoutParams(params);
				bubbleTitle.setText(getActivity().getString(R.string.welcomeTechLibrary));
				bubbleText.setText(getActivity().getString(R.string.textWelcome));
				bubbleIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bubble_star));
			
			//set bubbleText for library (5 is the library fragment)
			}else if(getFragmentId() == Constants.DETAIL_VIEW_LIBRARY){
				bubble.setVisibility(View.VISIBLE);
				detailView.setVisibility(View.GONE);
				LayoutParams params = new LayoutParams(Utils.dipsToPixels(350,getActivity().getApplicationContext()), LayoutParams.WRAP_CONTENT);
				params.setMargins(0, Utils.dipsToPixels(120,getActivity().getApplicationContext()), 0, 0);
				bubble.setLayoutParams(params);
				bubbleTitle.setText(getActivity().getString(R.string.libraryBubbleTitle));
				bubbleText.setText(getActivity().getString(R.string.libraryBubbleText));
				bubbleIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bubble_library));
			//no bubble, show the detail only if there is content
			}else{
				bubble.setVisibility(View.GONE);
				if(content != null)
					detailView.setVisibility(View.VISIBLE);
				else
					detailView.setVisibility(View.GONE);
			}
		}
		/**
		 * Check if the content is not null
		 * initialize the view with the article properties
		 */
		if(content != null){
			bubble.setVisibility(View.GONE);
			detailView.setVisibility(View.VISIBLE);
		// With content but no "stvo" entry the detail pane is visible yet its fields and toolbars
		// stay as they were.
		if(content.getSerializable("stvo")!=null){
			article = (ArticleVO)content.getSerializable("stvo");
			//check if the download is completed
				File cacheDir;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					cacheDir = new File(
							Environment.getExternalStorageDirectory(),
							"TechLibraryDownloads");
				else
					cacheDir = getActivity().getFilesDir() ;
				if (cacheDir != null && !cacheDir.exists())
					cacheDir.mkdirs();
				// Lists only names equal to the article's file name, so the array is empty unless
				// that file has been downloaded.
				String[] elements = cacheDir.list(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String filename) {
						return filename.equals(article.getFileName());
					}
				});
				//if we have downloaded the file we need to shows correct action
				if (elements.length != 0) {
					// Downloaded state: reading, sharing and rating actions, with the badge, and
					// the article's rating image hidden.
					toolbarActions.setVisibility(View.VISIBLE);
					detailDownloadBadget.setVisibility(View.VISIBLE);
					toolbarDownload.setVisibility(View.GONE);
					disclaimerToolbar.setVisibility(View.GONE);
					
					ratingToolbar.setVisibility(View.VISIBLE);
					detailRated.setVisibility(View.GONE);
					progressDownload.setVisibility(View.GONE);
				} else {
					// Not-downloaded state: download button and disclaimer, with the rating image
					// in place of the rating toolbar.
					toolbarActions.setVisibility(View.GONE);
					detailDownloadBadget.setVisibility(View.GONE);
					toolbarDownload.setVisibility(View.VISIBLE);
					disclaimerToolbar.setVisibility(View.VISIBLE);
					ratingToolbar.setVisibility(View.GONE);
					detailRated.setVisibility(View.VISIBLE);
					progressDownload.setVisibility(View.GONE);
				}
			
			//if the article has a thumbnail, load it into the imageView
			if(article.getThumbnailURL()!=null)
				TechLibraryApp.getImageloader().DisplayImage(article.getThumbnailURL(), detailThumb);
			// Clears stars left from a previous article before the stored rating, if any, is
			// applied below.
			articleRatingBar.setRating(0);
			//inicialize the others properties if the are not null
			if(article.getTitle()!=null)
				detailTitle.setText(article.getTitle());
			if(article.getClient()!=null)			
				detailClient.setText(article.getClient());
			if(article.getTechTopics() != null)
				detailTopic.setText(article.getTechTopics());
			if(article.getAddDate()!=null)
				detailDate.setText(Utils.dateFormat(article.getAddDate()));
			if(article.getFileSize()!=null)
				detailSize.setText(article.getFileSize());
			if(article.getDescription()!=null)
				detailDescription.setText(article.getDescription());
			if(article.getRating() != 0){
				// Picks the drawable by name from the rating, so a rating of 3 looks up
				// "detail_star_3" in this package.
				detailRated.setImageResource(getActivity().getResources().getIdentifier("detail_star_"+article.getRating(), "drawable", getActivity().getPackageName()));
			}
			if(article.getArticleID() != null){ 
				// Per the check in onActivityResult, -1 means no stored rating and leads to the
				// prompt after reading.
				ratingArticle = model.getDB().getRating(article.getArticleID());
					if(ratingArticle != -1){
						articleRatingBar.setRating(ratingArticle);
						textRatingBar.setText(getString(R.string.thanksRatingBar));
					}else{
						articleRatingBar.setRating(0);
						textRatingBar.setText(getString(R.string.inviteToRate));
					}
				}else{
					// 0 keeps onActivityResult from prompting, since an article without an ID
					// cannot be rated.
					ratingArticle = 0;
					textRatingBar.setText(getString(R.string.inviteToRate));
				}
		   }
		}
	}
	
}
