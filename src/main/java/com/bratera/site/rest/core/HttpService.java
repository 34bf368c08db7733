/*
 * Declares the server's POST endpoints as a Retrofit interface; RestFactory creates the
 * implementation with its endpoint and Gson converter. Each method sends its String argument as
 * the request body to a path relative to that endpoint. It returns the decoded response wrapped in
 * ExecuteResult, typed with the payload entity. Methods declared as ExecuteResult<?> name no
 * payload type. The methods return values rather than taking callbacks, so each call blocks the
 * calling thread until the response is decoded.
 */
package com.bratera.site.rest.core;

import com.bratera.site.rest.entity.AddrEntity;
import com.bratera.site.rest.entity.BootadEntity;
import com.bratera.site.rest.entity.CartNum;
import com.bratera.site.rest.entity.GoodsAD;
import com.bratera.site.rest.entity.LoginEntity;
import com.bratera.site.rest.entity.NewsZC;
import com.bratera.site.rest.entity.OrderNumsEntity;
import com.bratera.site.rest.entity.ReferrerEntity;
import com.bratera.site.rest.entity.UrlEntity;
import com.bratera.site.rest.entity.UserSpmEntity;
import com.bratera.site.rest.entity.UsersEntity;
import com.bratera.site.rest.entity.VersionEntity;
import com.bratera.site.rest.entitylist.AdDomainEntityList;
import com.bratera.site.rest.entitylist.ExecuteResultEntityList;
import com.bratera.site.rest.entitylist.GoodsEntityList;
import com.bratera.site.rest.entitylist.MessageEntityList;
import com.bratera.site.rest.entitylist.MoneyMessageEntityList;
import com.bratera.site.rest.entitylist.MyEntityList;
import com.bratera.site.rest.entitylist.OrderMessageEntityList;
import com.bratera.site.rest.entitylist.SystemEntityList;

import retrofit.http.Body;
import retrofit.http.POST;

public interface HttpService {

	/**
	 * 下载版本信息接口
	 * 
	 * @return 返回版本信息
	 */
	@POST("/system/version")
	public ExecuteResult<VersionEntity> version(@Body String body);

	/**
	 * 下载首页商品列表数据
	 */
	@POST("/goods/indexlist")
	public ExecuteResult<GoodsEntityList> goodsList(@Body String body);

	/**
	 * 检查用户是否登录
	 */
	@POST("/user/checktoken")
	public ExecuteResult<?> checktoken(@Body String body);
	
	
	/**
	 * 获取轮播图数据
	 */
	@POST("/goods/banners")
	public ExecuteResult<AdDomainEntityList> banners(@Body String body);
	
	/**
	 * Posts to /user/spm and decodes the payload as UserSpmEntity.
	 */
	@POST("/user/spm")
	public ExecuteResult<UserSpmEntity> getUserSpm(@Body String body);
	/**
	 * 下载启动广告信息接口
	 * 
	 * @return 返回启动广告信息
	 */
	@POST("/system/bootad")
	public ExecuteResult<BootadEntity> systemBootad(@Body String body);

	/**
	 * 注册推送设备
	 */
	@POST("/system/alipush/reg")
	public ExecuteResult<?> registerAliyunDevice(@Body String body);

	/**
	 * 获取最新招募信息
	 */
	@POST("/goods/newzc")
	public ExecuteResult<NewsZC> getZC(@Body String body);

	/**
	 * The payload is a UrlEntity. The body is still a String here, like every other method in the
	 * interface.
	 */
	@POST("/system/upload")
	public ExecuteResult<UrlEntity> uploadFile(@Body String body);

	/**
	 * No payload type is declared, so only the ExecuteResult wrapper carries meaning for the
	 * caller.
	 */
	@POST("/user/reg")
	public ExecuteResult<?> register(@Body String body);

	/**
	 * Shares the LoginEntity payload type with login, although the two post to different paths.
	 */
	@POST("/user/nopwdlogin")
	public ExecuteResult<LoginEntity> nopwdlogin(@Body String body);

	@POST("/user/login")
	public ExecuteResult<LoginEntity> login(@Body String body);

	/**
	 * A different path from sendvericode; the two are separate endpoints with untyped results.
	 */
	@POST("/user/verificode")
	public ExecuteResult<?> verificode(@Body String body);

	@POST("/user/resetpwd")
	public ExecuteResult<?> resetpwd(@Body String body);

	/**
	 * The payload is nested: an ExecuteResultEntityList whose elements are GoodsAD.
	 */
	@POST("/goods/ad")
	public ExecuteResult<ExecuteResultEntityList<GoodsAD>> getGoodsAD(
			@Body String body);

	/**
	 * 获取购物车数量
	 */
	@POST("/goods/cart/number")
	public ExecuteResult<CartNum> getCart(@Body String body);

	@POST("/user/sendvericode")
	public ExecuteResult<?> sendvericode(@Body String body);

	/**
	 * This method and the three after it post to sibling /message paths, and each decodes into its
	 * own list type.
	 */
	@POST("/message/list")
	public ExecuteResult<MessageEntityList> getMessageList(@Body String body);

	@POST("/message/sys")
	public ExecuteResult<SystemEntityList> getSYSMessageList(@Body String body);

	@POST("/message/order")
	public ExecuteResult<OrderMessageEntityList> getOrderMessageList(@Body String body);

	@POST("/message/money")
	public ExecuteResult<MoneyMessageEntityList> getMoneyMessageList(@Body String body);

	/**
	 * The payload UsersEntity carries the nested siteinfo object.
	 */
	@POST("/user/myinfo")
	public ExecuteResult<UsersEntity> myinfo(@Body String body);

	/**
	 * The counts in OrderNumsEntity arrive as strings, not numbers.
	 */
	@POST("/user/ordernums")
	public ExecuteResult<OrderNumsEntity> ordernums(@Body String body);

	/**
	 * The payload type is the nested AddrListEntity class inside MyEntityList.
	 */
	@POST("/user/myaddress")
	public ExecuteResult<MyEntityList.AddrListEntity> myaddress(@Body String body);

	/**
	 * Returns a single AddrEntity, unlike myaddress, which returns a list type.
	 */
	@POST("/user/addrinfo")
	public ExecuteResult<AddrEntity> addrinfo(@Body String body);

	/**
	 * This method and the three after it change server state and declare no payload type.
	 */
	@POST("/user/setdefaultaddr")
	public ExecuteResult<?> setdefaultaddr(@Body String body);

	@POST("/user/deladdr")
	public ExecuteResult<?> deladdr(@Body String body);

	@POST("/user/saveaddr")
	public ExecuteResult<?> saveaddr(@Body String body);

	@POST("/user/savebaseinfo")
	public ExecuteResult<?> savebaseinfo(@Body String body);

	/**
	 * The payload is a ReferrerEntity.
	 */
	@POST("/user/myparent")
	public ExecuteResult<ReferrerEntity> myparent(@Body String body);

	@POST("/user/modifypwd")
	public ExecuteResult<?> modifypwd(@Body String body);

	/**
	 * No payload type is declared; cookies set by the response still pass through the default
	 * CookieHandler installed by RestFactory.
	 */
	@POST("/user/logout")
	public ExecuteResult<?> logout(@Body String body);

	@POST("/message/delmsg")
	public ExecuteResult<?> deleteMessage(@Body String body);
}
