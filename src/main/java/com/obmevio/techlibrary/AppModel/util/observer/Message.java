/*
 * Carries one notification between MessageObservable and its observers: a message string, which
 * MessageObservable.answer reads back when it dispatches, plus optional request and result data.
 * That data covers feed key and type, query, cache flag, request UUID, a list of value objects, a
 * cursor, login and user details, profile filter values, rating, passwords and file download
 * details with the views that show progress. Only the message is set by a constructor. Every other
 * field keeps Java's default (null, false or 0) until its setter is called, so a receiver must
 * check any field the sender may not have filled.
 */
package com.obmevio.techlibrary.AppModel.util.observer;

import android.database.Cursor;
import android.view.View;

import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.UserModel.AppConfigurationVO;
import com.obmevio.techlibrary.UserModel.UserInformationVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Message implements Serializable {
	/**
	 * String keys spelled like the feedKey, feedType, query, useCache, request_id, vos and
	 * isSuccess fields; this class itself never reads them.
	 */
	public static final String MESSAGE_FEEDKEY = "feedKey";
	public static final String MESSAGE_FEEDTYPE = "feedType";
	public static final String MESSAGE_QUERY = "query";
	public static final String MESSAGE_USE_CACHE = "useCache";
	public static final String MESSAGE_REQUEST_ID = "request_id";
	public static final String MESSAGE_USE_VOS = "vos";
	public static final String MESSAGE_IS_SUCCESS = "isSuccess";

	/**
	 * Both constructors overwrite this initial empty string with the value they are given.
	 */
	private String message = "";
	private String feedKey;
	private String feedType;
	private boolean useCache;
	/**
	 * Set by the sender; nothing here generates it, so it stays null unless setRequest_id is
	 * called.
	 */
	private UUID request_id;	
	/**
	 * The list reference is stored and returned as given, so sender and receiver share the same
	 * list.
	 */
	private ArrayList<ValueObject> vos;
	/**
	 * Only the Cursor reference is held; this class never opens, moves or closes it.
	 */
	private Cursor cursor;
	private boolean isRefresh;
	private String userName;
	private String password;
	private String userId;
	private String loginMessage;
	private UserInformationVO userVo;
	/**
	 * Stays 0 until set, so a receiver cannot tell zero pages from a value that was never filled
	 * in.
	 */
	private int numberOfPages;
	private boolean htmlSource;
	private String fileName;
	/**
	 * Like progressText, this is a live View reference that a receiver can update directly.
	 */
	private View progressBar;
	private String filesize;
	private String articleId;
	private String fileUrl;
	private AppConfigurationVO appConfiguration;
	private String appReceivedCountry;
	private String query;
	private boolean isSuccess;
	/**
	 * These five profile filter fields accept any Serializable, so the receiver has to know which
	 * concrete type the sender stored.
	 */
	private Serializable jobfunction;
	private Serializable techtopic;
	private Serializable industry;
	private Serializable country;
	private Serializable companySize;
	/**
	 * Defaults to 0 when setRate is never called.
	 */
	private int rate;
	private String newPassword;
	private String oldPassword;
	private View progressText;
	
	public View getProgressText() {
		return progressText;
	}

	public void setProgressText(View progressText) {
		this.progressText = progressText;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getAppReceivedCountry() {
		return appReceivedCountry;
	}

	public void setAppReceivedCountry(String appReceivedCountry) {
		this.appReceivedCountry = appReceivedCountry;
	}

	public AppConfigurationVO getAppConfiguration() {
		return appConfiguration;
	}

	public void setAppConfiguration(AppConfigurationVO appConfiguration) {
		this.appConfiguration = appConfiguration;
	}

	public Serializable getJobfunction() {
		return jobfunction;
	}

	public void setJobfunction(Serializable jobfunction) {
		this.jobfunction = jobfunction;
	}

	public Serializable getTechtopic() {
		return techtopic;
	}

	public void setTechtopic(Serializable techtopic) {
		this.techtopic = techtopic;
	}

	public Serializable getIndustry() {
		return industry;
	}

	public void setIndustry(Serializable industry) {
		this.industry = industry;
	}

	public Serializable getCountry() {
		return country;
	}

	public void setCountry(Serializable country) {
		this.country = country;
	}

	public Serializable getCompanySize() {
		return companySize;
	}

	public void setCompanySize(Serializable companySize) {
		this.companySize = companySize;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public boolean isHtmlSource() {
		return htmlSource;
	}

	public void setHtmlSource(boolean htmlSource) {
		this.htmlSource = htmlSource;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public View getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(View progressBar) {
		this.progressBar = progressBar;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	/**
	 * Stores only the message text.
	 */
	public Message(String message, Object objectPassed) {
		this.message = message;
	}
	
	/**
	 * MessageObservable.notifyObserversWithMessage(String) uses this constructor to wrap a bare
	 * text notification.
	 */
	public Message(String message) {
		this.message = message;
	}
	
	public UserInformationVO getUserVo() {
		return userVo;
	}

	public void setUserVo(UserInformationVO userVo) {
		this.userVo = userVo;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public String getLoginMessage() {
		return loginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The isRefresh field is exposed as isRefresh/setRefresh, a boolean property named "refresh".
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * The boolean getter here is named getUseCache, not isUseCache, so bean-style lookups see a
	 * property called "useCache".
	 */
	public boolean getUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}
	
	public ArrayList<ValueObject> getVos() {
		return vos;
	}

	public void setVos(ArrayList<ValueObject> vos) {
		this.vos = vos;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFeedKey() {
		return feedKey;
	}

	public void setFeedKey(String feedKey) {
		this.feedKey = feedKey;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public UUID getRequest_id() {
		return request_id;
	}

	public void setRequest_id(UUID request_id) {
		this.request_id = request_id;
	}

	/**
	 * Defaults to false, so a message whose sender never calls setSuccess reads as a failure.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
