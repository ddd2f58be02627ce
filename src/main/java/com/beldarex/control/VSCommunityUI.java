package com.beldarex.control;

/**
 * UI hooks of a community request: its start and its download progress.
 */
public interface VSCommunityUI {
    void OnVideoShowInitUI();

    /**
     * @param progress the bytes read by the last step
     */
    void OnVideoShowUpdateUI(int progress);
}
