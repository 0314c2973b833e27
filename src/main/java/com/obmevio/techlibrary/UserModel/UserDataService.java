package com.obmevio.techlibrary.UserModel;

import android.app.Activity;
import android.net.Uri;

import com.obmevio.techlibrary.AppModel.TechLibraryFeeds.TechLibraryFeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedDataService;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedModel;
import com.obmevio.techlibrary.AppModel.feedParsing.FeedParser;
import com.obmevio.techlibrary.AppModel.feedParsing.ValueObject;
import com.obmevio.techlibrary.AppModel.util.observer.Message;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObservable;
import com.obmevio.techlibrary.AppModel.util.observer.MessageObserver;
import com.obmevio.techlibrary.R;
import com.obmevio.techlibrary.TechLibraryApp;
import com.obmevio.techlibrary.Utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Shared service for the user's account, the app configuration, the profile field lists,
 * languages and feedback. Each request runs off the main thread; its answer is a Message carrying
 * the request id, given to the observers on the main thread, with isSuccess false when the server
 * could not be reached or refused the request.
 */
public class UserDataService extends MessageObservable {

    private static UserDataService instance;

    /**
     * Fills the answer; an exception marks it failed.
     */
    private interface Call {
        void run(Message m) throws IOException;
    }

    public static synchronized UserDataService getInstance() {
        if (instance == null)
            instance = new UserDataService();
        return instance;
    }

    /**
     * User requests need neither the feed model nor an activity; setModel, setActivity and
     * stopService are kept for the callers and do nothing.
     */
    public void setModel(FeedModel model) {
    }

    public void setActivity(Activity activity) {
    }

    public void stopService() {
    }

    /**
     * mode is the query's start ("mode=login", "mode=register", "mode=profile", "mode=update",
     * "mode=forgotpassword"). The answer's user is never null: on failure it has updated "0" and
     * the errorUpdate text as reason.
     */
    public void getOrUpdateUserProfile(final String mode, final UserInformationVO info, UUID reqId,
                                       MessageObserver observer) {
        request("user", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                UserInformationVO failed = new UserInformationVO();
                failed.setUpdated("0");
                failed.setReason(TechLibraryApp.getContext().getString(R.string.errorUpdate));
                m.setUserVo(failed);
                UserParser parser = new UserParser();
                fetch("user?" + mode + info.getQueryString(), parser);
                m.setUserVo((UserInformationVO) parser.getParsedObject());
            }
        });
    }

    public void updateAppConfiguration(UUID reqId, MessageObserver observer) {
        request("configuration", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                AppConfigurationParser configuration = new AppConfigurationParser();
                fetch("config", configuration);
                m.setAppConfiguration((AppConfigurationVO) configuration.getParsedObject());
                CurrentCountryParser country = new CurrentCountryParser();
                fetch("country", country);
                m.setAppReceivedCountry((String) country.getParsedObject());
            }
        });
    }

    /**
     * Each field list is an ArrayList of titles, stored by UserPreferences.updateFromServer.
     */
    public void updateUserProfileFields(UUID reqId, MessageObserver observer) {
        request("fields", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                m.setJobfunction(field("jobfunction"));
                m.setCountry(field("country"));
                m.setIndustry(field("industry"));
                m.setCompanySize(field("companysize"));
                m.setTechtopic(field("techtopic"));
            }
        });
    }

    /**
     * The languages come as LanguageInformationVOs in getVos, an empty list on failure.
     */
    public void getLanguageItems(UUID reqId, MessageObserver observer) {
        request("languages", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                m.setVos(new ArrayList<ValueObject>());
                LanguageParser parser = new LanguageParser();
                fetch("languages", parser);
                m.setVos(parser.parseItems());
            }
        });
    }

    public void sendFeedbackMessage(final String email, final String name, final String text, UUID reqId,
                                    MessageObserver observer) {
        request("feedback", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                UserParser parser = new UserParser();
                fetch("feedback?email=" + Uri.encode(email) + "&name=" + Uri.encode(name)
                        + "&message=" + Uri.encode(text), parser);
                if (!((UserInformationVO) parser.getParsedObject()).isCheck())
                    throw new IOException("feedback refused");
            }
        });
    }

    /**
     * Passwords come already coded. The answer's user tells isPasswordChanged; getNewPassword
     * gives the coded new password.
     */
    public void updatePassword(final String email, final String oldPassword, final String newPassword, UUID reqId,
                               MessageObserver observer) {
        request("password", reqId, observer, new Call() {
            @Override
            public void run(Message m) throws IOException {
                m.setUserVo(new UserInformationVO());
                m.setNewPassword(newPassword);
                UserParser parser = new UserParser();
                parser.setChangingPassword(true);
                fetch("password?email=" + Uri.encode(email) + "&oldpassword=" + Uri.encode(oldPassword)
                        + "&newpassword=" + Uri.encode(newPassword), parser);
                m.setUserVo((UserInformationVO) parser.getParsedObject());
            }
        });
    }

    private void request(final String name, final UUID reqId, MessageObserver observer, final Call call) {
        addObserver(observer);
        FeedDataService.runInBackground(new Runnable() {
            @Override
            public void run() {
                Message m = new Message(name);
                m.setRequest_id(reqId);
                try {
                    call.run(m);
                    m.setSuccess(true);
                } catch (Exception e) {
                    Utils.logUSER(name + " request failed: " + e);
                }
                answer(m);
            }
        });
    }

    private static void fetch(String path, FeedParser parser) throws IOException {
        parser.setData(FeedDataService.connect(TechLibraryFeedModel.getServerURL() + path).getInputStream());
    }

    private static Serializable field(String name) throws IOException {
        ProfileParser parser = new ProfileParser();
        fetch("fields?name=" + name, parser);
        return (Serializable) parser.getParsedObject();
    }
}
