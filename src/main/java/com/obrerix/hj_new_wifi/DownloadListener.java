/*
 * Callbacks a download reports through: progress, completion or error.
 */
package com.obrerix.hj_new_wifi;

public interface DownloadListener
{
    void onComplete();

    void onProgress(float progress);

    void onError();
}
