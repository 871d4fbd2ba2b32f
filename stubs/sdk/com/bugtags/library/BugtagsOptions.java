package com.bugtags.library;

/**
 * A plain stand-in for the Bugtags SDK's start options, because that SDK can't be had here. The
 * stand-in reporter (Bugtags) sends nothing, so no option changes anything.
 */
public class BugtagsOptions {

    private BugtagsOptions() {
    }

    public static class Builder {

        /**
         * Every setter drops its argument; build returns options holding nothing.
         */
        public Builder crashWithScreenshot(boolean enable) {
            return this;
        }

        public Builder trackingCrashLog(boolean enable) {
            return this;
        }

        public Builder trackingUserSteps(boolean enable) {
            return this;
        }

        public Builder versionCode(int versionCode) {
            return this;
        }

        public Builder versionName(String versionName) {
            return this;
        }

        public BugtagsOptions build() {
            return new BugtagsOptions();
        }
    }
}
