/*
 * Pull-to-refresh header states: idle, pulling, ready to release, and loading.
 */
package com.branelia.wallsync.view;

enum PullRefreshState {
    LV_NORMAL,
    LV_PULL_REFRESH,
    LV_RELEASE_REFRESH,
    LV_LOADING
}
