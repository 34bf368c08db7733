/*
 * Wraps the shop endpoints for goods lists, goods advertisements, banners, the ZC news item and
 * the cart count. Each method builds a body through getRequestBody, posts it with rest's HTTP
 * service and casts res to the expected entity or entity list. Any RuntimeException is printed and
 * the method returns null; this includes a ClassCastException or a NullPointerException from an
 * absent res. getGoodList and getGoodsAD send no token, while the others send the authenticated
 * envelope.
 */
package com.bratera.site.rest.command;

import com.bratera.site.rest.core.ExecuteResult;
import com.bratera.site.rest.entity.AdDomain;
import com.bratera.site.rest.entity.CartNum;
import com.bratera.site.rest.entity.Goods;
import com.bratera.site.rest.entity.GoodsAD;
import com.bratera.site.rest.entity.NewsZC;
import com.bratera.site.rest.entitylist.AdDomainEntityList;
import com.bratera.site.rest.entitylist.ExecuteResultEntityList;
import com.bratera.site.rest.entitylist.GoodsEntityList;
import com.bratera.site.util.RequestUtils;

import java.util.List;

public class CommandManagerShop extends CommandManager {

    public static List<Goods> getGoodList(int page) {
        List<Goods> list = null;
        try {
            // Builds an int JSON of the page first and returns null when RequestUtils yields null,
            // before any body is built or sent. The request itself then carries page as a decimal
            // string, e.g. 3 as "3".
            if (RequestUtils.buildIntJson(
                    new String[]{"page"},
                    new int[]{page}) == null)
                return null;
            String requestBody = getRequestBody(new String[]{"page"},
                    new String[]{page + ""}, false);
            ExecuteResult execResult = rest.getHttpService().goodsList(requestBody);
            GoodsEntityList res = (GoodsEntityList) execResult.getRes();
            list = res.getGoodslist();
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    public static NewsZC getZC() {
        NewsZC entity = null;
        try {
            String requestBody = getRequestBody(null, null, true);
            ExecuteResult execResult = rest.getHttpService().getZC(requestBody);
            // A null res casts to null without an exception, so an absent item and a failed call
            // both give null.
            entity = (NewsZC) execResult.getRes();
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return entity;
    }

    public static List<GoodsAD> getGoodsAD() {
        List<GoodsAD> list = null;
        try {
            // Sent without a token, like getGoodList.
            String requestBody = getRequestBody(null, null, false);
            ExecuteResult execResult = rest.getHttpService().getGoodsAD(requestBody);
            ExecuteResultEntityList res = (ExecuteResultEntityList) execResult.getRes();
            list = res.getLists();
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    /**
     * Unlike getGoodsAD, banners use the authenticated envelope.
     */
    public static List<AdDomain> banner() {
        List<AdDomain> list = null;
        try {
            String requestBody = getRequestBody(null, null, true);
            ExecuteResult execResult = rest.getHttpService().banners(requestBody);
            AdDomainEntityList res = (AdDomainEntityList) execResult.getRes();
            list = res.getLists();
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }
        return list;
    }

    public static CartNum getCartNum() {
        CartNum cartNum = null;
        try {
            String requestBody = getRequestBody(null, null, true);
            ExecuteResult execResult = rest.getHttpService().getCart(requestBody);
            // As in getZC, a null res yields a null CartNum rather than an exception.
            cartNum = (CartNum) execResult.getRes();
        } catch (RuntimeException ex) {
            System.out.println("错误:" + ex.getMessage());
        }

        return cartNum;
    }
}
