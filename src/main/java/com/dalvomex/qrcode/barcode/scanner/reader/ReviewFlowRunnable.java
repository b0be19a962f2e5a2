/*
 * Runs on the UI thread after a successful request for review info and starts the in-app review
 * flow with the activity and the ReviewInfo obtained. A completion listener is attached to the
 * flow's Task and passes it to handleReviewTask.
 */
package com.dalvomex.qrcode.barcode.scanner.reader;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

class ReviewFlowRunnable implements Runnable {

    final MainFragmentActivity activity;
    final Task<ReviewInfo> task;
    final ReviewManager reviewManager;

    ReviewFlowRunnable(MainFragmentActivity activity,
                       Task<ReviewInfo> task,
                       ReviewManager reviewManager) {
        this.activity = activity;
        this.task = task;
        this.reviewManager = reviewManager;
    }

    private static void handleReviewTask(Task<Void> reviewTask) {
    }

    @Override
    public void run() {
        // This is reached only after handleReviewInfo has checked isSuccessful; on an unsuccessful
        // Task, getResult would throw.
        ReviewInfo reviewInfo = task.getResult();
        if (reviewInfo != null) {
            Task<Void> reviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo);
            reviewFlow.addOnCompleteListener(reviewTask -> handleReviewTask(reviewTask));
        }
    }

}
