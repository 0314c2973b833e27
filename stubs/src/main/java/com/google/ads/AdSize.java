// Stand-in for the ads SDK's AdSize: the banner sizes the app asks for.
package com.google.ads;

public enum AdSize { BANNER, IAB_LEADERBOARD }
