// Stand-in for the YouTube player API YouTubePlayer: only a field type, never used.
package com.google.android.youtube.player;

public interface YouTubePlayer {
}
