/*
 * States for a load-more footer: normal, loading and over.
 */
package com.branelia.wallsync.view;

enum LoadMoreState {
    LV_NORMAL,
    LV_LOADING,
    LV_OVER
}
