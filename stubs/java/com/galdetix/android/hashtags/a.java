/*
 * Stand-in for the map host application's hashtag content: anything that can carry hashtags.
 */
package com.galdetix.android.hashtags;

public interface a {
}
