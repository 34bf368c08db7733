// Stand-in for the Weibo SDK's WebpageObject: the web page of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
