// Stand-in for the Weibo SDK's WeiboMultiMessage: a message with text, image and media object together.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
