/*
 * Hosts the app's one screen and swaps pooled list and detail fragments. On phones they share one
 * pane; on tablets a list pane sits beside a detail pane. onCreate gives FeedDataService and
 * UserDataService one shared model, builds the menu and banner in initView, then opens the
 * featured list. The menu options, the back key, popBackStack, returnFromRelated and
 * onRestoreInstanceState all navigate through changeFragment. That method shares currentFragment,
 * currentMainFragment, topicListActive and backStack with the back key, so these must change
 * together. The activity also shows a downloaded-article badge, debounces action bar buttons and
 * loads DFP banner ads tagged with section extras.
 */
package com.obmevio.techlibrary;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.comscore.analytics.comScore;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.doubleclick.DfpExtras;
import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.SettingDialogs.SearchDialog;
import com.obmevio.techlibrary.SettingDialogs.SettingDialog;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.Utils.Constants;
import com.obmevio.techlibrary.Utils.TrackingHelper;
import com.obmevio.techlibrary.Utils.Utils;
import com.obmevio.techlibrary.Views.CustomFragment;
import com.obmevio.techlibrary.Views.DetailView;
import com.obmevio.techlibrary.Views.ListFeatured;
import com.obmevio.techlibrary.Views.ListLibrary;
import com.obmevio.techlibrary.Views.ListLibraryTopic;
import com.obmevio.techlibrary.Views.ListMyShelf;
import com.obmevio.techlibrary.Views.ListRelated;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Stack;
import java.util.UUID;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;

/**
 * Also receives banner ad callbacks as the AdListener of adView.
 */
public class MainActivity extends Activity implements AdListener {

	/**
	 * Ids of fragments to return to on phones. changeFragment pushes one before a non-main change,
	 * popBackStack pops one, and a main-section change empties the stack unless the target is the
	 * related list.
	 */
	private Stack<Integer> backStack;
	/**
	 * Id of the main list that was open when the related list was requested. The value -1 means
	 * none, and returnFromRelated then falls back to MYSHELF_LIST.
	 */
	private int previousFragmentToRelated = -1;
	private boolean goBackground = false;
	/**
	 * The fragment that changeFragment set last. On tablets, after a main-section change this is
	 * the list, because the outer call overwrites the value left by the nested detail change.
	 */
	private CustomFragment currentFragment;
	/**
	 * Fragment held in the main list pane. It is read for tracking, for refresh status and when
	 * the related list is opened.
	 */
	private CustomFragment currentMainFragment;
	private SettingDialog settingDialog;
	private SearchDialog searchDialog;
	/**
	 * Holds at most one instance per fragment id; changeFragment reuses these by attach and detach
	 * instead of creating them again.
	 */
	private ArrayList<CustomFragment> fragmentPool;
	private boolean isTablet;
	/**
	 * While set, changeFragment redirects a request for LIBRARY_LIST to LIBRARY_TOPICS.
	 */
	private boolean topicListActive;
	private boolean returnFromPdf;
	/**
	 * The first back press on a tablet sets this, and it is cleared 3 seconds later; a second
	 * press while it is set finishes the activity.
	 */
	private boolean closing;
	private LinearLayout mainContainer;
	private RelativeLayout bannerContainer;
	// UI CONTROLS
	private LinearLayout optionFeature;
	private LinearLayout optionMyShelf;
	private LinearLayout optionLibrary;
	private LinearLayout mainMenu;
	private RelativeLayout circleActionBar;
	private RelativeLayout circleMainMenu;
	private TextView numberActionBar;
	private TextView numberMainMenu;
	private LinearLayout networkError;
	// ADS
	private DfpAdView adView;
	// STATES
	private boolean pressedButton = false;
	/**
	 * Main list id last picked from the menu. It is saved and restored with the instance state and
	 * is 0 until the first pick.
	 */
	private int currentMainList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TrackingHelper.configureAppMeasurement(this);
		TrackingHelper.startActivity(this);
		setContentView(R.layout.main);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Both services get this same model instance; the user id falls back to an empty string
		// when none is stored.
		TechLibraryFeedModel model = new TechLibraryFeedModel();
		SharedPreferences prefs = getSharedPreferences("TechLibraryPref",
				MODE_PRIVATE);
		model.setUserID(prefs.getString("profileUserID", ""));
		FeedDataService.getInstance().setModel(model);
		UserDataService.getInstance().setModel(model);
		UserDataService.getInstance().setActivity(this);
		FeedDataService.getInstance().setActivity(this);
		getSupportActionBar().setSubtitle(null);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Must run before changeFragment, which needs the mainMenu, fragmentPool and backStack
		// that initView creates.
		initView();
		changeFragment(Constants.FEATURED_LIST, Constants.CHANGE_TO_MAIN_SECTION);
		Utils.setBackground(
				this,
				mainContainer,
				getResources().getIdentifier("back_0", "drawable",
						getPackageName()));
	}

	/**
	 * Binds the menu views, builds the action bar button and the ad banner, creates the fragment
	 * pool and back stack, and asks for a myshelf feed update that refreshes the badge count.
	 */
	private void initView() {
		LayoutInflater mInflater = getLayoutInflater();
		View view = mInflater.inflate(R.layout.bar_icon, null);
		RelativeLayout mybutton = (RelativeLayout) view
				.findViewById(R.id.menuButton);
		networkError = (LinearLayout) findViewById(R.id.internetError);
		networkError.setVisibility(View.GONE);
		optionFeature = (LinearLayout) findViewById(R.id.optionFeature);
		optionMyShelf = (LinearLayout) findViewById(R.id.optionMyShelf);
		optionLibrary = (LinearLayout) findViewById(R.id.optionLibrary);
		circleMainMenu = (RelativeLayout) findViewById(R.id.circleMainMenu);
		numberMainMenu = (TextView) findViewById(R.id.numberCircleMainMenu);
		optionFeature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Each menu option goes through onNavigationItemSelected, which also hides the
				// menu again.
				onNavigationItemSelected(Constants.FEATURED_LIST);
			}
		});
		optionMyShelf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onNavigationItemSelected(Constants.MYSHELF_LIST);
				// Resets the badge to the grey circle that updateMenuOptions uses when the
				// downloads are not new.
				Utils.setBackground(view.getContext(), circleMainMenu,
						R.drawable.circle_gray);
			}
		});
		optionLibrary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onNavigationItemSelected(Constants.LIBRARY_LIST);
			}
		});
		mainMenu = (LinearLayout) findViewById(R.id.mainMenu);
		mainMenu.setVisibility(View.GONE);
		mybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action bar button only toggles the menu; changeFragment and
				// onNavigationItemSelected hide it again.
				mainMenu.setVisibility(mainMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		circleActionBar = (RelativeLayout) findViewById(R.id.circleActionBar);
		numberActionBar = (TextView) findViewById(R.id.numberCircleActionBar);
		circleActionBar.setVisibility(View.GONE);
		// The device is treated as a tablet only when the inflated layout contains a detail pane.
		isTablet = (findViewById(R.id.detailFragment) != null);
		fragmentPool = new ArrayList<CustomFragment>();
		backStack = new Stack<Integer>();
		mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
		bannerContainer = (RelativeLayout) findViewById(R.id.adsBannerLayout);
		// Phones get a standard banner and tablets a leaderboard banner, both for the same ad
		// unit.
		if (!isTablet()) {
			adView = new DfpAdView(this, AdSize.BANNER,
					"/0000/ad-unit-placeholder");
		} else {
			adView = new DfpAdView(this, AdSize.IAB_LEADERBOARD,
					"/0000/ad-unit-placeholder");
		}
		adView.setAdListener(this);
		RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(bannerParam);
		bannerContainer.addView(adView);
		// The banner stays hidden until showBannerAds(true, ...) is called.
		bannerContainer.setVisibility(View.GONE);
		// Shows the count already stored, without the highlight, before any network update.
		updateMenuOptions(false);
		// Only messages carrying this request id are handled. The observer unregisters itself
		// after its first match, then redraws the badge without the highlight. Without a
		// connection no update is requested.
		final UUID req_id = UUID.randomUUID();
		if (Utils.hasConnection()) {
			FeedDataService.getInstance().updateFeed("myshelf",
					TechLibraryFeedModel.generateQuery("myshelf", 0, null),
					req_id, true, true, new MessageObserver() {
						@Override
						public void updateWithMessage(Observable observable,
								Message message) {
							if (req_id.equals(message.getRequest_id())) {
								FeedDataService.getInstance().deleteObserver(
										this);
								updateMenuOptions(false);
							}
						}
					});
		}
	}

	/**
	 * Shows the downloaded-article count on the menu badge and hides the badge at zero. With isNew
	 * it also highlights the badge and shows the count on the action bar for 8 seconds.
	 */
	public void updateMenuOptions(boolean isNew) {
		int numberOfArticles = 0;
		if (FeedDataService.getInstance() != null) {
			numberOfArticles = FeedDataService.getInstance()
					.getNumberDownloadedArticles();
		}
		if (numberOfArticles == 0) {
			circleMainMenu.setVisibility(View.GONE);
		} else {
			circleMainMenu.setVisibility(View.VISIBLE);
			numberMainMenu.setText(String.valueOf(numberOfArticles));
			if (isNew) {
				Utils.setBackground(this, circleMainMenu, R.drawable.circle);
				numberActionBar.setText(String.valueOf(numberOfArticles));
				circleActionBar.setVisibility(View.VISIBLE);
				// Each call posts its own runnable and none is cancelled. With calls at 0 s and 5
				// s, the action bar badge is hidden at 8 s, not at 13 s.
				Handler mHandler = new Handler();
				Runnable mRunnable = new Runnable() {
					@Override
					public void run() {
						circleActionBar.setVisibility(View.GONE);
					}
				};
				mHandler.postDelayed(mRunnable, 8000);
			} else {
				Utils.setBackground(this, circleMainMenu,
						R.drawable.circle_gray);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// changeConfiguration has an empty body, so only the returnFromPdf flag is logged before
		// the default handling.
		Utils.log("Configuration changed called!!!!" + returnFromPdf);
		changeConfiguration();
		super.onConfigurationChanged(newConfig);
	}
	
	
	public void changeConfiguration() {
		
	}

	/**
	 * Within this activity, returnFromPdf is only set through this pair and logged in
	 * onConfigurationChanged.
	 */
	public boolean isReturnFromPdf() {
		return returnFromPdf;
	}

	public void setReturnFromPdf(boolean returnFromPdf) {
		this.returnFromPdf = returnFromPdf;
	}

	/**
	 * Fragments are pooled by id: the first request creates one and adds it to a container, and
	 * later requests detach the current one and reattach the pooled one. On phones every change
	 * replaces the main pane; on tablets only lists 6 and 7, a main-list change or a return from the
	 * related list do.
	 */
	public void changeFragment(int fragmentId, int stackMode) {
		// stackMode:
		// 0 - show as the main list and clear the back stack
		// 1 - on tablets show in the detail pane, on phones push the current
		// fragment to the back stack
		// 2 - going back; a pooled fragment is shown without pushing
		// 3 - returning from the related list, nothing is pushed
		mainMenu.setVisibility(View.GONE);
		// On phones detailFrag is null, because the layout has no detail pane.
		Fragment mainFrag = getSupportFragmentManager().findFragmentById(
				R.id.mainFragment);
		Fragment detailFrag = getSupportFragmentManager().findFragmentById(
				R.id.detailFragment);
		FragmentManager fm = getSupportFragmentManager();
		CustomFragment frag;
		boolean foundFragment = false;
		// With the topic list open, a library request shows the topics instead.
		if (fragmentId == Constants.LIBRARY_LIST && topicListActive) {
			fragmentId = Constants.LIBRARY_TOPICS;
		}
		// currentMainFragment must already be set here, which holds after onCreate has opened the
		// featured list.
		if (fragmentId == Constants.RELATED_LIST) {
			previousFragmentToRelated = currentMainFragment.getFragmentId();
		}
		int i = 0;
		// On a match, i is left at the matching index and then used to fetch the pooled fragment.
		for (i = 0; i < fragmentPool.size(); i++) {
			if (fragmentPool.get(i).getFragmentId() == fragmentId) {
				foundFragment = true;
				break;
			}
		}
		if (foundFragment) {
			frag = fragmentPool.get(i);
		} else {
			// createFragment returns null for an id it does not handle, so fragmentId must be one
			// of its cases.
			frag = createFragment(fragmentId);
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (!foundFragment) {
			if (stackMode == Constants.CHANGE_TO_MAIN_SECTION) {
				if (mainFrag != null) {
					ft.detach(mainFrag);
				}
				// The related list keeps the stack, so back still leads to where the user was
				// before.
				if (fragmentId != Constants.RELATED_LIST) {
					while (!backStack.empty()) {
						backStack.pop();
					}
				}
				ft.add(R.id.mainFragment, frag);
				ft.commit();
				if (fragmentId == Constants.LIBRARY_TOPICS) {
					topicListActive = true;
				}
				currentMainFragment = frag;
				// On tablets, a new main list also fills the detail pane with its matching detail
				// view through a nested call in ADD_TO_STACK mode. That nested call takes the
				// tablet branch, so it never touches backStack.
				if (isTablet) {
					switch (fragmentId) {
					case Constants.FEATURED_LIST:
						changeFragment(Constants.DETAIL_VIEW_FEATURED, Constants.ADD_TO_STACK);
						break;
					case Constants.MYSHELF_LIST:
						changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
						break;
					case Constants.LIBRARY_LIST:
						changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
						break;
					case Constants.LIBRARY_TOPICS:
						changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
						break;
					default:
						break;
					}
				}
			} else {
				// Tablets put the topic list and the related list into the main pane, and any
				// other fragment into the detail pane; backStack is not changed.
				if (isTablet) {
					if (fragmentId == Constants.LIBRARY_TOPICS) {
						if (mainFrag != null) {
							ft.detach(mainFrag);
						}
						ft.add(R.id.mainFragment, frag);
						topicListActive = true;
					} else if (fragmentId == Constants.RELATED_LIST) {
						if (mainFrag != null) {
							ft.detach(mainFrag);
						}
						ft.add(R.id.mainFragment, frag);
					} else {
						if (detailFrag != null) {
							ft.detach(detailFrag);
						}
						ft.add(R.id.detailFragment, frag);
					}
					ft.commit();
				} else {
					// Phone trace: with the featured list shown, the first request for
					// DETAIL_VIEW_FEATURED in ADD_TO_STACK mode pushes FEATURED_LIST. It then
					// detaches the list and adds a new DetailView to the main pane.
					if (stackMode != Constants.NO_MODIFY_STACK) {
						backStack.push(currentFragment.getFragmentId());
					}
					if (mainFrag != null) {
						ft.detach(mainFrag);
					}
					ft.add(R.id.mainFragment, frag);
					ft.commit();
					if (fragmentId == Constants.LIBRARY_TOPICS) {
						topicListActive = true;
					}
				}
			}
		} else {
			if (stackMode == Constants.CHANGE_TO_MAIN_SECTION) {
				if (fragmentId != Constants.RELATED_LIST) {
					while (!backStack.empty()) {
						backStack.pop();
					}
				}
				// Whatever sits in the main pane is detached before the pooled list is reattached.
				ft.detach(mainFrag);
				ft.attach(frag);
				ft.commit();
				if (fragmentId == Constants.LIBRARY_TOPICS) {
					topicListActive = true;
				}
				currentMainFragment = frag;
				if (isTablet) {
					switch (fragmentId) {
					case Constants.FEATURED_LIST:
						changeFragment(Constants.DETAIL_VIEW_FEATURED, Constants.ADD_TO_STACK);
						break;
					case Constants.MYSHELF_LIST:
						changeFragment(Constants.DETAIL_VIEW_MYSHELF, Constants.ADD_TO_STACK);
						break;
					case Constants.LIBRARY_LIST:
						changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
						break;
					case Constants.LIBRARY_TOPICS:
						changeFragment(Constants.DETAIL_VIEW_LIBRARY, Constants.ADD_TO_STACK);
						break;
					default:
						break;
					}
				}
			} else {
				// A pooled fragment goes back to the main pane for the topic list, the related
				// list or a return in NO_MODIFY_STACK mode; otherwise it replaces the detail pane.
				if (isTablet) {
					// Mode 3 returns from the related list, which is in the main pane.
					if (fragmentId == Constants.LIBRARY_TOPICS
							|| fragmentId == Constants.RELATED_LIST || stackMode == Constants.NO_MODIFY_STACK) {
						ft.detach(mainFrag);
						ft.attach(frag);
						if (fragmentId == Constants.LIBRARY_TOPICS) {
							topicListActive = true;
						}
					} else {
						ft.detach(detailFrag);
						ft.attach(frag);
					}
					ft.commit();
				} else {
					// Phone trace continued: back pops FEATURED_LIST and calls this in
					// POP_FROM_STACK mode. The pooled list is found, nothing is pushed, and the
					// DetailView is detached for the list.
					if (stackMode != Constants.POP_FROM_STACK
							&& stackMode != Constants.NO_MODIFY_STACK) {
						backStack.push(currentFragment.getFragmentId());
					}
					ft.detach(mainFrag);
					ft.attach(frag);
					ft.commit();
					if (fragmentId == Constants.LIBRARY_TOPICS) {
						topicListActive = true;
					}
				}
			}
		}
		// Assigned after any nested call, so on tablets the list ends up as the current fragment.
		currentFragment = frag;
		// The nested detail call adds its fragment first, so the detail view enters the pool
		// before its list.
		if (!foundFragment) {
			fragmentPool.add(frag);
		}
	}

	/**
	 * Passes the bundle to whichever fragment changeFragment showed last, which on tablets after a
	 * menu pick is the list.
	 */
	public void setFragmentContent(Bundle bundle) {
		this.currentFragment.setContent(bundle);
	}

	/**
	 * Does nothing on an empty stack; otherwise it shows the popped id without pushing the current
	 * one.
	 */
	public void popBackStack() {
		if (!backStack.empty()) {
			Utils.logPages("stack before pop: " + backStack);
			int previousFragment = backStack.pop();
			if (previousFragment == Constants.LIBRARY_TOPICS) {
				topicListActive = true;
			}
			changeFragment(previousFragment, Constants.POP_FROM_STACK);
		}
	}

	@Override
	protected void onResume() {
		// Registers the activity again because onPause removed the services' observers and stopped
		// both services.
		FeedDataService.getInstance().setActivity(this);
		UserDataService.getInstance().setActivity(this);
		super.onResume();
		comScore.onEnterForeground();
	}

	/**
	 * Maps an id to a new fragment tagged with that id. Several ids share a class, such as
	 * DetailView or ListRelated, so each id gets its own pooled instance.
	 */
	private CustomFragment createFragment(int fragmentId) {
		CustomFragment frag = null;
		switch (fragmentId) {
		case Constants.FEATURED_LIST:
			frag = new ListFeatured();
			frag.setFragmentId(Constants.FEATURED_LIST);
			break;
		case Constants.MYSHELF_LIST:
			frag = new ListMyShelf();
			frag.setFragmentId(Constants.MYSHELF_LIST);
			break;
		case Constants.LIBRARY_LIST:
			frag = new ListLibrary();
			frag.setFragmentId(Constants.LIBRARY_LIST);
			break;
		case Constants.DETAIL_VIEW_FEATURED:
			frag = new DetailView();
			frag.setFragmentId(Constants.DETAIL_VIEW_FEATURED);
			break;
		case Constants.DETAIL_VIEW_MYSHELF:
			frag = new DetailView();
			frag.setFragmentId(Constants.DETAIL_VIEW_MYSHELF);
			break;
		case Constants.DETAIL_VIEW_LIBRARY:
			frag = new DetailView();
			frag.setFragmentId(Constants.DETAIL_VIEW_LIBRARY);
			break;
		case Constants.LIBRARY_TOPICS:
			frag = new ListLibraryTopic();
			frag.setFragmentId(Constants.LIBRARY_TOPICS);
			break;
		case Constants.RELATED_LIST:
			frag = new ListRelated();
			frag.setFragmentId(Constants.RELATED_LIST);
			break;
		case Constants.DETAIL_VIEW_RELATED:
			frag = new DetailView();
			frag.setFragmentId(Constants.DETAIL_VIEW_RELATED);
			break;
		case Constants.SEARCH_LIST:
			frag = new ListRelated();
			frag.setFragmentId(Constants.SEARCH_LIST);
			break;
		case Constants.DETAIL_VIEW_SEARCH:
			frag = new DetailView();
			frag.setFragmentId(Constants.DETAIL_VIEW_SEARCH);
			break;
		default:
			break;
		}
		return frag;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tablets consume every back press: the first one only warns, and a second within 3
		// seconds finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTablet) {
				if (closing) {
					finish();
				} else {
					closing = true;
					Toast.makeText(this,"Press back again to close the app", 1000).show();
					Handler mHandler = new Handler();
					Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							closing = false;
						}
					};
					mHandler.postDelayed(mRunnable, 3000);
				}
				return true;
			} else {
				// The topic list gets to reload its topic before the stack is checked.
				if (currentFragment instanceof ListLibraryTopic) {
					((ListLibraryTopic) currentFragment).loadNewTopic();
				}
				if (topicListActive) {
					if (!backStack.isEmpty()) {
						popBackStack();
						return true;
					} else {
						// Cleared before the call so that LIBRARY_LIST is not redirected straight
						// back to the topics.
						topicListActive = false;
						changeFragment(Constants.LIBRARY_LIST, Constants.CHANGE_TO_MAIN_SECTION);
						return true;
					}
				} else if (!backStack.empty()) {
					popBackStack();
					return true;
				}
			}
		}
		// Other keys, and a phone back press with an empty stack and no topic list, go to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Observers and services are dropped on every pause; onResume sets the activity again but
		// adds no observers back.
		FeedDataService.getInstance().deleteObservers();
		FeedDataService.getInstance().stopService();
		UserDataService.getInstance().deleteObservers();
		UserDataService.getInstance().stopService();
		goBackground = true;
		super.onPause();
		comScore.onExitForeground();
	}

	public void onNavigationItemSelected(int itemPosition) {
		if (currentFragment != null) {
			// Lets the outgoing fragment keep its position before the switch.
			currentFragment.setPosition();
		}
		changeFragment(itemPosition, Constants.CHANGE_TO_MAIN_SECTION);
		currentMainList = itemPosition;
		if (isTablet) {
			currentMainFragment = currentFragment;
		}
		// Picks the drawable named back_ plus the position; getIdentifier returns 0 when no such
		// drawable exists.
		Utils.setBackground(
				this,
				mainContainer,
				getResources().getIdentifier("back_" + itemPosition, "drawable",
						getPackageName()));
		showInternetError(!Utils.hasConnection());
		mainMenu.setVisibility(View.GONE);
		switch (itemPosition) {
		case Constants.FEATURED_LIST:
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_FEATURE,
					"", TrackingHelper.TR_PAGETYPE_MAINLIST);
			break;
		case Constants.MYSHELF_LIST:
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_MYSHELF,
					"", TrackingHelper.TR_PAGETYPE_MAINLIST);
			break;
		case Constants.LIBRARY_LIST:
			String subsection;
			// Because of the topic redirect, the main pane may hold the topic list instead of the
			// plain library list.
			if (currentMainFragment instanceof ListLibraryTopic) {
				subsection = ((ListLibraryTopic) currentMainFragment)
						.TR_getCurrentPage();
			} else {
				subsection = ((ListLibrary) currentMainFragment)
						.TR_getCurrentPage();
			}
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_LIBRARY,
					subsection, TrackingHelper.TR_PAGETYPE_MAINLIST);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A press within 600 ms of a handled one is passed to super and not handled here.
		if (!pressedButton) {
			pressedButton = true;
			Handler mHandler = new Handler();
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					pressedButton = false;
				}
			};
			mHandler.postDelayed(mRunnable, 600);
		} else {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.searchButton:
			// Both dialogs are created on first use and then reused.
			if (searchDialog == null) {
				searchDialog = new SearchDialog();
				searchDialog.setActivity(this);
			}
			searchDialog.show(getSupportFragmentManager(), "test");
			TrackingHelper.trackMainSection(TrackingHelper.TR_SECTION_SEARCH,
					"", TrackingHelper.TR_PAGETYPE_SEARCHWINDOW);
			return true;
		case R.id.settingButton:
			if (settingDialog == null) {
				settingDialog = new SettingDialog();
			}
			settingDialog.show(getSupportFragmentManager(), "test");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentMainList = savedInstanceState.getInt("currentList");
		changeFragment(currentMainList, Constants.CHANGE_TO_MAIN_SECTION);
		// Only values up to 2 get their own background; for example, a restored value of 5 shows
		// back_0.
		if (currentMainList <= 2) {
			Utils.setBackground(
					this,
					mainContainer,
					getResources().getIdentifier("back_" + currentMainList,
							"drawable", getPackageName()));
		} else {
			Utils.setBackground(
					this,
					mainContainer,
					getResources().getIdentifier("back_0", "drawable",
							getPackageName()));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the main list id survives recreation; the back stack and pool start empty in the
		// new instance.
		outState.putInt("currentList", currentMainList);
		super.onSaveInstanceState(outState);
	}

	public void setTopicListActive(boolean topicListActive) {
		this.topicListActive = topicListActive;
	}

	public void refreshStatus(int list, boolean loading) {
		// Tablets forward the status to the list pane and phones to the visible fragment.
		if (isTablet) {
			if (currentMainFragment != null) {
				currentMainFragment.updateRefreshButton(list, loading);
			}
		} else {
			if (currentFragment != null) {
				currentFragment.updateRefreshButton(list, loading);
			}
		}
	}

	public boolean isTablet() {
		return isTablet;
	}

	/**
	 * Reloads the pooled fragment that the feedkey maps to, then the My Shelf list. When the key
	 * maps to MYSHELF_LIST, that list reloads twice; fragments not yet pooled are skipped.
	 */
	public void updateFragment(String feedkey) {
		CustomFragment fragmentReload = null;
		for (CustomFragment frag : fragmentPool) {
			if (frag.getFragmentId() == Utils.getFragmentIdFromFeedkey(feedkey)) {
				fragmentReload = frag;
				break;
			}
		}
		if (fragmentReload != null) {
			fragmentReload.reloadLocalData(feedkey);
		}
		fragmentReload = null;
		for (CustomFragment frag : fragmentPool) {
			if (frag.getFragmentId() == Constants.MYSHELF_LIST) {
				fragmentReload = frag;
				break;
			}
		}
		if (fragmentReload != null) {
			fragmentReload.reloadLocalData(feedkey);
		}
	}

	/**
	 * Acts only while the related list is current. It restores the remembered main list without
	 * touching the stack, or else opens My Shelf as a main section.
	 */
	public void returnFromRelated() {
		if (currentFragment instanceof ListRelated) {
			if (previousFragmentToRelated != -1) {
				changeFragment(previousFragmentToRelated, Constants.NO_MODIFY_STACK);
				// Reset so that a later return without a recorded list falls back to My Shelf.
				previousFragmentToRelated = -1;
			} else {
				changeFragment(Constants.MYSHELF_LIST, Constants.CHANGE_TO_MAIN_SECTION);
				changeSectionBackground(1);
			}
		}
	}

	public void changeSectionBackground(int section) {
		Utils.setBackground(
				this,
				mainContainer,
				getResources().getIdentifier("back_" + section, "drawable",
						getPackageName()));
	}

	public void showInternetError(boolean status) {
		networkError.setVisibility(status ? View.VISIBLE : View.GONE);
	}

	/**
	 * Showing the banner asks for a fresh ad on each call; hiding it makes no request.
	 */
	public void showBannerAds(boolean status, String section, String resource) {
		if (status) {
			if (bannerContainer.getVisibility() == View.GONE) {
				bannerContainer.setVisibility(View.VISIBLE);
			}
			refreshBanner(section, resource);
		} else {
			if (bannerContainer.getVisibility() == View.VISIBLE) {
				bannerContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a DFP request with app and version extras, plus section and resource when they are
	 * non-empty.
	 */
	private void refreshBanner(String section, String contentId) {
		Utils.logAds("Refreshing Banner");
		AdRequest req = new AdRequest();
		DfpExtras extras = new DfpExtras();
		extras.addExtra("app", "techlibrary");
		String version = "";
		try {
			// If the package lookup throws, the version extra is sent as an empty string.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {

		}
		extras.addExtra("app_version", version);
		if (section != null && section.length() > 0) {
			extras.addExtra("section", section);
		}
		if (contentId != null && contentId.length() > 0) {
			extras.addExtra("resource", contentId);
		}
		// The extras are attached only when the banner view exists.
		if (adView != null) {
			req.setNetworkExtras(extras);
			adView.loadAd(req);
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Utils.logAds("Receiving Banner");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Utils.logAds("Error ads:" + errorCode);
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		// A download that ends later must not reload the lists of this closed activity.
		FeedDataService.getInstance().setActivity(null);
		// Ends the tracking that onCreate started with TrackingHelper.startActivity.
		TrackingHelper.stopActivity();
	}

	public CustomFragment getCurrentFragment() {
		return currentFragment;
	}
	
	/**
	 * On tablets this is the fragment in the list pane; getCurrentFragment may differ on phones.
	 */
	public CustomFragment getCurrentMainFragment() {
		return currentMainFragment;
	}
}
