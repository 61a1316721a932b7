// Stand-in for the Pangle/TT ad SDK (com.bytedance.sdk.openadsdk): an ad request's placement and sizes.
package com.bytedance.sdk.openadsdk;

/**
 * Setters write one instance that build() returns; toString omits the deep-link flag and express
 * size.
 */
public class AdSlot {

    String codeId;
    boolean deepLink;
    int imageWidth, imageHeight;
    float expressWidth, expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.deepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }

    @Override
    public String toString() {
        return "AdSlot{codeId=" + codeId + ", image=" + imageWidth + "x" + imageHeight + "}";
    }
}
