/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.manage.PornFeedback: one feedback
 * item, sent as its fastjson form: the resource (as a resource id) and the label a person gave it.
 */
package com.alibaba.media.manage;

public class PornFeedback {
    private String resourceId;
    private String label;

    public PornFeedback() {
    }

    public PornFeedback(GlobalFileResource resource, String label) {
        this.resourceId = resource.toResourceId();
        this.label = label;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
