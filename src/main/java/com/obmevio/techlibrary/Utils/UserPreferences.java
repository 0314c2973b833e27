/*
 * Reads and writes the app's private SharedPreferences file holding the user's profile, the
 * server-sent app configuration and the option lists for profile forms. Each of the three server
 * methods tags its request with a fresh random UUID and hands an observer to the UserDataService
 * singleton. That observer ignores messages carrying another request's id, unregisters itself on
 * its own reply, and commits the reply's values. getProfileField and the TR_ methods read those
 * values back, so they return empty results until a matching reply has been committed.
 */
package com.obmevio.techlibrary.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.UserModel.AppConfigurationVO;
import com.obmevio.techlibrary.UserModel.UserDataService;
import com.obmevio.techlibrary.UserModel.UserInformationVO;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.UUID;

public class UserPreferences {
	/**
	 * Name of the private preferences file that every method here opens.
	 */
	public static final String USER_PREFERENCES = "TechLibraryPref";
	public static final String PROFILE_USERID = "profileUserID";
	public static final String PROFILE_USERNAME = "profileUserName";
	public static final String PROFILE_USER_SURNAME = "profileUserSurname";
	public static final String PROFILE_PHONE  = "profileWorkPhone";
	public static final String PROFILE_SYSRC = "profileSysrc";
	public static final String PROFILE_EMAIL = "profileEmail";
	public static final String PROFILE_COMPANY_NAME = "profileCompanyName";
	public static final String PROFILE_USER_COMPANY_SIZE = "profileCompanySize";
	public static final String PROFILE_USERCOUNTRY = "profileCountry";
	public static final String PROFILE_USERINDUSTRY = "profileIndustry";
	public static final String PROFILE_JOB_FUNCTION = "profileJobfunction";
	public static final String PROFILE_TECHTOPIC = "profileTechTopic";
	public static final String PROFILE_LANGUAGES = "profileLanguages";
	public static final String PROFILE_DOWNLOAD_ARTICLES = "profileDownloadArticles";
	public static final String PROFILE_READABLE_NAME = "profileUserNameReadable";
	public static final String PROFILE_APP_VERSION = "profileAppVersion";
	public static final String PROFILE_PASSWORD = "profilePasword";
	/**
	 * Keys from here to the tech topic key hold comma-separated option lists for form pickers;
	 * updateFromServer writes them and getProfileField parses them.
	 */
	public static final String PROFILE_FIELD_COUNTRY = "countryField";
	public static final String PROFILE_FIELD_COMPANYSIZE = "companysizeField";
	public static final String PROFILE_FIELD_INDUSTRY = "industryField";
	public static final String PROFILE_FIELD_JOBFUNCTION = "jobfunctionField";
	public static final String PROFILE_FIELD_TECHTOPIC = "techtopicfield";
	
	/**
	 * Keys written by receiveConfig; most hold booleans, APP_CURRENT_VERSION and APP_LISTINGAD_PO
	 * hold ints, and the message and country keys hold strings.
	 */
	public static final String APP_IDCHECK = "idcheck";
	public static final String APP_CURRENT_VERSION = "appVersion";
	public static final String APP_SPLASH_ADS = "splashAds";
	public static final String APP_FEATURED_BANNER = "featuredBanner";
	public static final String APP_MYSHELF_BANNER = "myShelfBanner";
	public static final String APP_MYACCOUNT_BANNER = "myAccountBanner";
	public static final String APP_LIBRARY_BANNER = "libraryBanner";
	public static final String APP_SEARCH_BANNER = "searchBanner";
	public static final String APP_RELATED_BANNER = "relatedBanner";
	public static final String APP_FEATURED_ADS_LISTING = "FeaturedListing";
	public static final String APP_LISTINGAD_PO = "AdsListingPosition";
	public static final String APP_LANGUAGES = "appLanguages";
	public static final String APP_SOCIAL = "appSocial";
	public static final String APP_MESSAGE = "appMessage";
	public static final String APP_CURRENT_COUNTRY = "appCurrentCountry";
	
	
	
	/**
	 * Supplies getSharedPreferences to every method, including observer callbacks that run after
	 * the request call has returned.
	 */
	private Activity activity;
	
	public UserPreferences(Activity activity) { 
		this.activity = activity;
	}
	
	/**
	 * Turns a password into a string of decimal numbers: it URL-encodes the text as UTF-8, then
	 * appends each char's code point minus 23. For "ab", 'a' (97) gives 74 and 'b' (98) gives 75,
	 * so the result is "7475". Any exception during encoding yields an empty string.
	 */
	public static String codifyPassword(String pass) {
		String codifyPass = "";
		try {
			pass = URLEncoder.encode(pass,"UTF-8");
			// URL-encoded text contains only ASCII letters, digits, '.', '-', '*', '_', '+' and
			// '%', so each char adds exactly two digits, from 14 for '%' to 99 for 'z'.
			for (int i=0;i<pass.length(); i++) codifyPass = codifyPass + (Character.codePointAt(pass,i)-23);
			
		} catch (Exception e) {
			codifyPass = "";
		} 
		return codifyPass;
	}
	
    /**
     * Requests the profile form option lists only when Utils.hasConnection() reports a connection;
     * otherwise nothing is sent and the stored lists stay as they are.
     */
    public void updateFromServer() {
        if (Utils.hasConnection()){
         final UUID req_id = UUID.randomUUID();	
         UserDataService.getInstance().updateUserProfileFields(req_id, new MessageObserver() {
           
        	 @Override
             public void updateWithMessage(Observable observable, Message message) {
                 // Replies are matched by request id, so a message for another request is ignored
                 // and this observer stays registered until its own reply arrives.
                 if (req_id.equals(message.getRequest_id())) {
                     UserDataService.getInstance().deleteObserver(this);
                     
                     SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = pref.edit();
                     
                     // A list is written only when the reply value is not exactly the empty
                     // string, so an empty value keeps the previously stored list; a null value is
                     // stored as an empty string, which getProfileField then treats as no list.
                     if (!"".equals(message.getCompanySize())) {
                    	 editor.putString(PROFILE_FIELD_COMPANYSIZE, message.getCompanySize() != null ? message.getCompanySize().toString():"");
                     }
                     if (!"".equals(message.getCountry())) {
                    	 editor.putString(PROFILE_FIELD_COUNTRY, message.getCountry() != null ? message.getCountry().toString() : "");
                     }
                     if (!"".equals(message.getIndustry())) {
                    	 editor.putString(PROFILE_FIELD_INDUSTRY, message.getIndustry() != null ? message.getIndustry().toString() : "");
                     }
                     if (!"".equals(message.getTechtopic())) {
                    	 editor.putString(PROFILE_FIELD_TECHTOPIC, message.getTechtopic() != null ? message.getTechtopic().toString() : "");
                     }
                     if (!"".equals(message.getJobfunction())) {
                    	 editor.putString(PROFILE_FIELD_JOBFUNCTION, message.getJobfunction() != null ? message.getJobfunction().toString() : "");
                     }
                     
                     editor.commit();
                 }
             }
           });
          }
        }
    
	/**
	 * Check updates from server to app configuration
	 */
	public void receiveConfig() {
		 // Unlike updateFromServer, this sends the request without checking for a connection.
		 final UUID req_id = UUID.randomUUID();
         UserDataService.getInstance().updateAppConfiguration(req_id, new MessageObserver() {
             
			@Override
             public void updateWithMessage(Observable observable, Message message) {
                 if (req_id.equals(message.getRequest_id())) {
                     UserDataService.getInstance().deleteObserver(this);
                     AppConfigurationVO configuration = message.getAppConfiguration();
                     SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = pref.edit();
                     // With no configuration in the reply, only the received country is stored and
                     // the previous flags stay as they were.
                     if (configuration!=null) {
	                    editor.putBoolean(APP_IDCHECK, configuration.isIdCheck());
	                    editor.putInt(APP_CURRENT_VERSION, configuration.getCurrentVersion());
	                    editor.putBoolean(APP_SPLASH_ADS, configuration.isSplash_ads());
	                    editor.putBoolean(APP_FEATURED_BANNER, configuration.isFeatured_banner_ads());
	                    editor.putBoolean(APP_MYSHELF_BANNER, configuration.isMyshelf_banner_ads());
	                    editor.putBoolean(APP_MYACCOUNT_BANNER, configuration.isMyAccount_banner_ads());
	                    editor.putBoolean(APP_LIBRARY_BANNER, configuration.isLibrary_banner_ads());
	                    editor.putBoolean(APP_SEARCH_BANNER, configuration.isSearch_banner_ads());
	                    editor.putBoolean(APP_RELATED_BANNER, configuration.isRelated_banner_ads());
	                    editor.putBoolean(APP_FEATURED_ADS_LISTING, configuration.isFeatured_listing_ads());
	                    editor.putInt(APP_LISTINGAD_PO, configuration.getListing_ad_po());
	                    editor.putBoolean(APP_LANGUAGES, configuration.isLanguages());
                        editor.putBoolean(APP_SOCIAL, configuration.isSocial());
                        editor.putString(APP_MESSAGE, configuration.getMessage());
                        // The received country is written in both branches, so every matching
                        // reply refreshes it.
                        editor.putString(APP_CURRENT_COUNTRY, message.getAppReceivedCountry());
                        
	                    editor.commit();
                     } else {
                    	 editor.putString(APP_CURRENT_COUNTRY, message.getAppReceivedCountry());
                         editor.commit();
                    	 								   
                     }
                 } 
             }
           });
         }
	
	
	/**
	 * Rebuilds a picker list from a stored comma-separated string. It strips square brackets,
	 * prepends a prompt item for the job function, country, industry and company size keys (the
	 * tech topic key gets none), splits on commas, turns "%#%" back into a comma and drops one
	 * leading space. For the company size key, "[Small, Mid%#%Large]" gives "Please select your
	 * company size", "Small" and "Mid,Large". Returns null, not an empty list, when the key is
	 * missing or empty.
	 */
	public ArrayList<String> getProfileField(String fieldKey) {
		SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
		String field = pref.getString(fieldKey, "");
		ArrayList<String> list = null;
		
		if (!field.equals("")) {
			field = field.replace("[", "").replace("]", "");

			if (fieldKey.equals(PROFILE_FIELD_JOBFUNCTION))	{
	        	
				field = "Select job function,"+field;
			} else { 
			    if (fieldKey.equals(PROFILE_FIELD_COUNTRY)) {
			        field = "Please select your Country,"+field;
			    } else { 
			        if (fieldKey.equals(PROFILE_FIELD_INDUSTRY)) {
			        	field = "Please select your primary industry,"+field;
			        }else { 
	           		    if (fieldKey.equals(PROFILE_FIELD_COMPANYSIZE)) {
	           		    	field = "Please select your company size,"+field;
	           		    }
			        }
			    }
			}
			
	        list = new ArrayList<String>(Arrays.asList(field.split(",")));
	        for (int i=0;i<list.size();i++) {
	        	// Items encode literal commas as "%#%", so the split above cannot break them
	        	// apart.
	        	list.set(i, list.get(i).replace("%#%", ","));
	        	// The length check keeps substring from failing on an empty item, such as the one
	        	// between two adjacent commas.
	        	if (list.get(i).length()>0) {
	        	if (list.get(i).substring(0, 1).equals(" ")) list.set(i, list.get(i).replaceFirst(" ", ""));
	        	}
	        }
		}	
		return list;
	}
	
	/**
	 * Sends a profile request of the given connection type with the supplied information, and on a
	 * matching successful reply copies the returned user's fields into preferences. The returned
	 * user is logged before success is checked, and a failed reply leaves the stored values
	 * untouched.
	 */
	public void  getOrUpdateUserProfile(String connectionType, UserInformationVO updateInformation) {
		final UUID req_id = UUID.randomUUID();
        UserDataService.getInstance().getOrUpdateUserProfile(connectionType, updateInformation, req_id, new MessageObserver() {
        	 
			@Override
             public void updateWithMessage(Observable observable, Message message) {
                 if (req_id.equals(message.getRequest_id())) {
                     UserDataService.getInstance().deleteObserver(this);
                     Utils.log("Received userData: " + message.getUserVo());
                     
                     if (message.isSuccess()) {
                     UserInformationVO userProfile = message.getUserVo();
                     
                     SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = pref.edit();
                     
                     //store on shared preferences the user data
                     editor.putString(PROFILE_EMAIL, userProfile.getEmail());
                     editor.putString(PROFILE_SYSRC, userProfile.getSysrc());
                     editor.putString(PROFILE_USERCOUNTRY, userProfile.getCountry());
                     editor.putString(PROFILE_COMPANY_NAME,userProfile.getCompanyName());
                     editor.putString(PROFILE_JOB_FUNCTION, userProfile.getJobFunction());
                     editor.putString(PROFILE_USERINDUSTRY,userProfile.getIndustry());
                     editor.putString(PROFILE_TECHTOPIC, userProfile.getTechTopics());
                     editor.putString(PROFILE_READABLE_NAME, userProfile.getName());
                     editor.putString(PROFILE_DOWNLOAD_ARTICLES, userProfile.getDownloadedArticles());
                     editor.putString(PROFILE_APP_VERSION, userProfile.getAppVersion());
                     
                     editor.putString(PROFILE_USER_COMPANY_SIZE, userProfile.getCompanySize());
                     editor.putString(PROFILE_LANGUAGES, userProfile.getLanguages());
                     editor.putString(PROFILE_USERNAME, userProfile.getUsername());
                     // TR_getUserID reads back the ID stored here.
                     editor.putString(PROFILE_USERID, userProfile.getUserID());
                     editor.putString(PROFILE_USER_SURNAME, userProfile.getSurname());
                     editor.putString(PROFILE_PHONE, userProfile.getPhone());

                     editor.commit();
                     }
                 }
             }
           });
	}
	
	//return string with jobfunction, industry, company size and country, separated by pipes
	public String TR_demography() {
		// Segments appear in this order: job function, three pipes, industry, one pipe, company
		// size, three pipes, country; a missing key leaves its segment empty. Job "Sales",
		// industry "Retail", size "50" and country "Spain" give "Sales|||Retail|50|||Spain".
		SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
		return pref.getString(PROFILE_JOB_FUNCTION, "") + "|||" + pref.getString(PROFILE_USERINDUSTRY, "") + "|" + pref.getString(PROFILE_USER_COMPANY_SIZE, "") +
				"|||" + pref.getString(PROFILE_USERCOUNTRY, "");
	}

	//return stored user ID
	public String TR_getUserID() {
		// Returns an empty string until getOrUpdateUserProfile has stored an ID.
		SharedPreferences pref = activity.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	    return pref.getString(PROFILE_USERID, "");	
		
	}

}
