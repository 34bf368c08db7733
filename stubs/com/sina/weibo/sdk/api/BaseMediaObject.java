// Stand-in for the Weibo SDK's BaseMediaObject: the common fields of what a Weibo message carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
}
