// Stand-in for the Facebook Android SDK's DialogError: an error a dialog listener may be told of.
package com.facebook.android;

public class DialogError extends Throwable {
}
