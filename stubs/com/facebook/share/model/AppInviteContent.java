// Stand-in for the Facebook SDK's AppInviteContent and its Builder (the stand-in dialog shows nothing, so nothing is kept).
package com.facebook.share.model;

public class AppInviteContent {

    public static class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
