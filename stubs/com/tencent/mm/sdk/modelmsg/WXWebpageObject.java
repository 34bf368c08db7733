// Stand-in for the WeChat SDK's WXWebpageObject: the web page shared in a message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
