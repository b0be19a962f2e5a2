package com.dalvomex.qrcode.barcode.scanner.reader;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Runs on the UI thread. The review flow starts only when the task yields a ReviewInfo; its
 * outcome is not used.
 */
class ReviewFlowRunnable implements Runnable {

    final MainFragmentActivity activity;
    final r1.i_2<ReviewInfo> task;
    final s1.b_2 reviewManager;

    ReviewFlowRunnable(MainFragmentActivity activity,
                       r1.i_2<ReviewInfo> task,
                       s1.b_2 reviewManager) {
        this.activity = activity;
        this.task = task;
        this.reviewManager = reviewManager;
    }

    private static void handleReviewTask(r1.i_2<Void> reviewTask) {
    }

    @Override
    public void run() {
        ReviewInfo reviewInfo = task.j();
        if (reviewInfo != null) {
            r1.i_2<Void> reviewFlow = reviewManager.a(activity, reviewInfo);
            reviewFlow.c(reviewTask -> handleReviewTask(reviewTask));
        }
    }

}
