package com.beldarex.materialdownload;

/**
 * Progress of a material download. The object is the task's {@code SiteInfoBean}, or the
 * {@code ItemsStationsEntity} of an online track.
 */
public interface DownloadListener {
    /** More bytes arrived. */
    void updateProcess(Object bean);

    /** The download failed with {@code e}; {@code msg} says why. */
    void updateProcess(Exception e, String msg, Object bean);

    /** The download finished. */
    void updateFinish(Object bean);
}
