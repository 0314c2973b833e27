package com.obmevio.techlibrary.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import com.obmevio.techlibrary.TechLibraryApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Several functions needed for the app to work fine
 */
public class Utils {

    /*
    PATTERN FOR CHECK EMAIL IS VALID
     */
    private static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /*
    PATTERN FOR CHECK PASSWORD IS VALID
     */
    private static final Pattern VALID_PASSWORD_REGEX =
            Pattern.compile("^[a-zA-Z0-9]*$", Pattern.CASE_INSENSITIVE);

    /**
     * Function to put the content of one InputStream to another OutputStream
     * @param is The stream with the content.
     * @param os The stream where we want to copy the content
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        // Copies in chunks of up to 1024 bytes until read() returns -1. Neither stream is closed
        // here, so the caller owns both.
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
        	   // Any read or write failure prints the trace and goes on to the caller, whose output
        	   // may be partial.
        	   ex.printStackTrace();
        	   throw ex;
        }
    }

    /*
        LOGS FOR DEBUG (disabled)
    */
    
    public static void log(String msg) {
    }
    
      public static void logPages(String msg) {
    }
    
    public static void logParsing(String msg) {
    }

    public static void logBBDD(String msg) {
    }
    
    public static void logUSER(String msg) {
    }
    
    public static void logUSERPARSING(String msg) {
    }
    
    public static void logAds(String msg) {
    }    

    public static void logDownload(String msg) {
    }

    /*
        TEST USER INTERNET CONECTIVITY
    */
    public static boolean hasConnection() {
        boolean hasConnectedWifi = false;
        boolean hasConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) TechLibraryApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null)
            hasConnectedWifi = wifi.isConnected();

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null)
            hasConnectedMobile = mobile.isConnected();

        // Reports connected if Wi-Fi, mobile or the active network is connected. A missing
        // NetworkInfo counts as not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return hasConnectedWifi || hasConnectedMobile || isConnected;
    }

    /**
     * static method to set the background of the view in a safe way, no deprecated
     * @param context Application context
     * @param view The view to which we want to set the background
     * @param id Id of the drawable to be the new background
     */
    public static void setBackground(Context context, View view, int id) {
        // View.setBackground only exists from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(context.getResources().getDrawable(id));
        } else {
            view.setBackground(context.getResources().getDrawable(id));
        }
    }

    /**
     * Function to transform dipes to pixels
     * @param dips Dips to change to pixels
     * @param context Application context
     * @return Integer value of the pixels that match the dips.
     */
    public static int dipsToPixels(int dips, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dips at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Function to format the received date
     * @param date String with the unformatted date
     * @return String with the date formatted
     */
    public static String dateFormat(String date){
        String returnDate = "";
        try {
            // Parses text such as "2013-04-05 14:30:00" and returns "05 April 2013". Null or
            // unparsable input returns "".
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date convertedDate = inputFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

            returnDate = outputFormat.format(convertedDate);
        } catch (Exception e) {
        }
        return returnDate;
    }

    public static int getFileSizeFromString(String filesize) {
        int fileSize = -1;

        // Expects exactly a number and a unit, e.g. "1,234 KB" gives 1234000 and "2.5 MB" gives
        // 2500000. Any other token count or unit gives -1.
        String[] components = filesize.split(" ");

        if (components.length == 2) {
            components[0] = components[0].replaceAll(",", "");
            // A non-numeric first token throws NumberFormatException to the caller.
            float tempSize = Float.valueOf(components[0]);

            if (components[1].equals("KB")) {
                // Units are decimal, so one KB is 1000 bytes and one MB is 1000000 bytes.
                tempSize = tempSize * 1000F;
            } else if (components[1].equals("MB")) {
                tempSize = tempSize * 1000000F;
            } else {
                tempSize = -1f;
            }

            fileSize = (int) tempSize;
        }

        return fileSize;
    }

    public static String getFileStringFromSize(int current, int filesize) {
        String returnString;
        // The unit is chosen from the total, not from current. For example, 1500000 of 3000000
        // gives "1.50 MB / 3.00 MB".
        if (filesize > 1000000) {
            double temp = current / 1000000D;
            double tempFilesize = filesize / 1000000D;

            DecimalFormat df = new DecimalFormat("#0.00");

            returnString = df.format(temp) + " MB / " + df.format(tempFilesize) + " MB";
        } else {
            double temp = current / 1000D;
            double tempFilesize = filesize / 1000D;

            DecimalFormat df = new DecimalFormat("#0.00");

            returnString = df.format(temp) + " KB / " + df.format(tempFilesize) + " KB";
        }

        return returnString;
    }

    public static int getFragmentIdFromFeedkey(String feedkey) {
        // Unknown keys give -1. The "new" and "rated" variants of a list share one fragment id.
        int fragment = -1;
        if (feedkey.equals("featured")) {
            fragment = Constants.FEATURED_LIST;
        } else if (feedkey.equals("myshelf")) {
            fragment = Constants.MYSHELF_LIST;
        } else if (feedkey.equals("librarynew") || feedkey.equals("libraryrated")) {
            fragment = Constants.LIBRARY_LIST;
        } else if (feedkey.equals("librarytopicnew") || feedkey.equals("librarytopicrated")) {
            fragment = Constants.LIBRARY_TOPICS;
        }

        return fragment;
    }

    public static String composeEmail(String fileName, ArrayList<String> content, Context context) {
        StringBuilder text = new StringBuilder();

        InputStream in = null;
        InputStreamReader input = null;
        BufferedReader reader = null;

        try {
            in = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_UNKNOWN);
            input = new InputStreamReader(in);
            reader = new BufferedReader(input);

            String line;
            // Lines are joined with no separator, so the template's line breaks are dropped. If
            // reading fails, whatever text was read so far is still used.
            while ((line = reader.readLine()) != null ) {
                text.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (in != null)
                    in.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Replace each %#i#% placeholder with the matching content entry
        for (int i = 0; i < content.size(); i++) {
            // Content index i fills "%#i#%", e.g. "%#1#%" takes content.get(1). Only the first
            // occurrence of each placeholder is replaced.
            String stringToReplace = "%#" + String.valueOf(i) + "#%";

            int beginning = text.indexOf(stringToReplace);

            if (beginning != -1) {
                text.replace(beginning, beginning + stringToReplace.length(), content.get(i));
            }
        }

        return text.toString();
    }

    /*
    METHODS TO CHECK IF PASSWORD AND EMAIL ARE IN A VALID FORMAT
    */
    public static boolean validatePassword(final String password) {
        Matcher matcher = VALID_PASSWORD_REGEX .matcher(password);
        // The pattern accepts only letters and digits. Because of the "*", an empty string also
        // matches.
        return matcher.find();
    }

    public static boolean validateEmail(final String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
        // The domain must end in a dot and 2 to 6 letters, compared case-insensitively.
        return matcher.find();
    }
}
