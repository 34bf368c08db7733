/*
 * Maps in-app mall pages to fixed URLs and screen titles, and opens those pages through the hybrid
 * library. The three starWebView overloads pack an address and a title into a small JSON-like
 * string and pass it to HybridTools.startUi under the name UiContent. starWebViewNoActivity builds
 * a web view bound to the same hybrid API without starting a screen, then loads the address into
 * it.
 */
package com.bratera.site.hhjs.hybrid;

import android.content.Context;

import szu.bdi.hybrid.core.HybridTools;
import szu.bdi.hybrid.core.HybridWebView;

public class WebViewApi {

    /**
     * Each Type constant joins this value into its URL once, when the enum is first initialized,
     * so assigning a new address after that leaves every Type URL unchanged.
     */
    public static String address = "https://mapp.mall.example";

    /**
     * Pairs a page URL built from address with its screen title; constants ending in a slash, such
     * as GoodsItem and the three Msg ones, can be completed with a suffix through the urlSuffix
     * overload.
     */
    public enum Type {
        //常规
        Cart(address + "/trade/cart/list", "购物车"),
        Search(address + "/search/item/list", "搜索"),

        //城标特产
        txspecial(address + "/default/goods?1=1&cat=1&name=同心特产", "同心特产"),
        cowSheepMeat(address + "/default/goods?1=1&cat=2&name=牛羊肉", "牛羊肉"),
        snackfood(address + "/default/goods?1=1&cat=3&name=休闲食品", "休闲食品"),
        taste(address + "/default/goods?1=1&cat=4&name=粮油调味", "粮油调味"),
        muslin(address + "/default/goods?1=1&cat=6&name=穆斯林用品", "穆斯林用品"),

        alixiu(address + "/default/goods?1=1&cat=8&name=阿里修", "阿里修"),

        //村淘
        cuntao(address + "/default/goods?1=1&cat=8&name=村淘", "村淘"),
        //特色馆
        pavilion(address + "/default/goods?1=1&cat=9&name=特色馆", "特色馆"),

        //推广中心
        Materia(address + "/t/materia", "推广中心"),

        //我要开店
        KaiDian(address + "/user/merchant/payment", "我要开店"),

        //我的人脉
        People(address + "/partner/my/child", "我的人脉"),

        //我的店铺
        MyDianPu(address + "/distribution/shop", "我的店铺"),

        //我的收藏--收藏商品
        CollectItem(address + "/user/favorite/goods", "收藏商品"),
        //我的收藏--收藏店铺
        CollectDian(address + "/user/favorite/shop", "收藏店铺"),

        //订单列表
        OrderList(address + "/trade/order/record?status=all", "订单列表"),

        //待付款
        OrderWaitPay(address + "/trade/order/record?status=wait_pay", "待付款"),
        //待发货
        OrderWaitShip(address + "/trade/order/record?status=wait_ship", "待发货"),
        //待收货
        OrderWaitRecv(address + "/trade/order/record?status=wait_recv", "待收货"),
        //退换货
        OrderRefund(address + "/trade/order/record?status=refund", "退换货"),

        //消息详情
        MsgFinance(address + "/msg/finance/", "财富消息详情"),
        MsgOrderDetail(address + "/msg/order/", "订单消息详情"),
        MsgSystem(address + "/msg/system/", "系统消息详情"),

        //侧边栏--创客
        Maker(address + "/trade/order/hhjsmaker", "创客"),

        //商品详情页
        GoodsItem(address + "/item/", "商品详情页"),

        //静默登入
        SilentLogin(address + "/default/silent_login", "");

        private String title;
        private String url;

        /**
         * The arguments come in the order URL then title, the reverse of the getter order below.
         */
        Type(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }


    /**
     * Both values are placed inside single quotes without escaping, so neither the URL nor the
     * title may contain a single quote.
     */
    public static void starWebView(Context context, Type type) {
        String params = String.format("{address:'%s',title:'%s'}", type.getUrl(), type.getTitle());
        HybridTools.startUi("UiContent", params, context);
    }

    /**
     * Appends urlSuffix directly after the type's URL with no separator, e.g. GoodsItem with "42"
     * gives address + "/item/42" and the title 商品详情页.
     */
    public static void starWebView(Context context, Type type, String urlSuffix) {
        String params = String.format("{address:'%s%s',title:'%s'}", type.getUrl(), urlSuffix, type.getTitle());
        HybridTools.startUi("UiContent", params, context);
    }


    public static void starWebView(Context context, String url, String title) {
        String params = String.format("{address:'%s',title:'%s'}", url, title);
        HybridTools.startUi("UiContent", params, context);
    }

    //开启隐藏的webview 加载指定地址
    public static HybridWebView starWebViewNoActivity(Context context, String url) {
        // Uses the same UiContent name and address as the screen path with an empty title, parsed
        // into JSON for bindWebViewApi.
        String param = String.format("{name:'UiContent',address:'%s',title:''}", url);
        HybridWebView webview = HybridWebView.create(context);
        HybridTools.bindWebViewApi(webview, HybridTools.parseJson(param), context);
        // Loading starts only after the bindWebViewApi call above has run on this webview.
        webview.loadUrl(url);

        // The view is not added to any layout here; the caller keeps the returned instance.
        return webview;
    }

}
