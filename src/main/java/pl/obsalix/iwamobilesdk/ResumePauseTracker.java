/*
 * Tracks activity resume and pause calls to tell when the app returns from the background and, if
 * so, re-sends the last page view through IwaSdk.
 */
package pl.obsalix.iwamobilesdk;

public final class ResumePauseTracker {
    private int resumeDepth;
    private long pausedAt;
    public int currentActivityId;

    public void onResume(int activityId) {
        Logger.log("resume: %s", activityId);
        ++this.resumeDepth;
        Logger.log("wasInBackground, 0: " + (this.pausedAt > 0L) + ", 1: " + (System.currentTimeMillis() - this.pausedAt));

        // Needs a prior pause more than 500 ms ago: paused at 1000, resumed at 1600, counts as
        // background.
        boolean wasInBackground = this.pausedAt > 0L && System.currentTimeMillis() > this.pausedAt + 500L;
        if (wasInBackground && this.currentActivityId != activityId) {
            Logger.log("resume - send: %s", activityId);
            IwaSdk iwaSdk = IwaSdk.INSTANCE;

            Logger.log("onPageViewContinue()");
            iwaSdk.onPageView(iwaSdk.lastPage, iwaSdk.lastTitle, true);
        }

    }

    public void onPause(int activityId) {
        Logger.log("pause: %s", activityId);
        --this.resumeDepth;
        if (this.resumeDepth <= 0) {
            this.resumeDepth = 0;
        }

        this.pausedAt = System.currentTimeMillis();
        // Cleared so the next resume with any nonzero id passes the id check.
        this.currentActivityId = 0;
    }
}
