// Stand-in for the YouTube player API YouTubePlayerView: only a field type, never used.
package com.google.android.youtube.player;

public class YouTubePlayerView {
}
