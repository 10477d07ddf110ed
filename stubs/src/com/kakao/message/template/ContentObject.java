/*
 * Stand-in for the Kakao link SDK's content of a feed template, which the registry does not serve.
 * It keeps the title, image URL, link and description it is built with. The builder's
 * "setDescrption" is spelled as the app calls it.
 */
package com.kakao.message.template;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final String description;

    private ContentObject(Builder builder) {
        this.title = builder.title;
        this.imageUrl = builder.imageUrl;
        this.link = builder.link;
        this.description = builder.description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkObject getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private String description;

        private Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
