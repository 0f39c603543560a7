/*
 * Holds one media entry's id, texts, path, thumbnail, progress and download state, with empty
 * strings rather than null for the text fields.
 */
package com.obrerix.hj_new_wifi;

import android.graphics.Bitmap;

public class MediaItem
{
    public static int defaultLevel = 1;
    public static int defaultId;

    public int id;

    public String  title;
    public String  subtitle;
    public String  path;
    public long    progress;
    public Bitmap  thumbnail;
    public  int downloadState =0;

    public MediaItem()
    {
        // Takes the shared static defaultId, which is 0 unless code assigns it.
        this(defaultId);
        this.thumbnail = null;
        this.title     = "";
        this.path      = "";
        this.subtitle  = "";
    }

    public MediaItem(int id)
    {
        this.id        = id;
        this.thumbnail = null;
        this.title     = "";
        this.path      = "";
        this.subtitle  = "";
    }
}
