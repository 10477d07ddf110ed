/*
 * Stand-in for the Kakao link SDK's template button, which the registry does not serve. It keeps
 * the title and link it is made with.
 */
package com.kakao.message.template;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public LinkObject getLink() {
        return link;
    }
}
