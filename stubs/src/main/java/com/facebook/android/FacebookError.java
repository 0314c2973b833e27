// Stand-in for the Facebook Android SDK's FacebookError: an error a dialog listener may be told of.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
