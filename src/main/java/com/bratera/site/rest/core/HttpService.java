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

/**
 * Retrofit endpoints, all POST with a single string body passed through the Gson converter set in
 * RestFactory. Paths are relative to the endpoint set there. Every method returns a value, so each
 * call blocks the calling thread until the response is parsed.
 */
public interface HttpService {

	/**
	 * 下载版本信息接口
	 * 
	 * @return 返回版本信息
	 */
	@retrofit.http.POST("/system/version")
	public ExecuteResult<VersionEntity> version(@Body String b);

	/**
	 * 下载首页商品列表数据
	 */
	@retrofit.http.POST("/goods/indexlist")
	public ExecuteResult<GoodsEntityList> goodsList(@Body String b);

	/**
	 * 检查用户是否登录
	 */
	@retrofit.http.POST("/user/checktoken")
	public ExecuteResult<?> checktoken(@Body String b);
	
	
	/**
	 * 获取轮播图数据
	 */
	@retrofit.http.POST("/goods/banners")
	public ExecuteResult<AdDomainEntityList> banners(@Body String b);
	
	/**
	 * The result carries the user's spm data as UserSpmEntity.
	 */
	@retrofit.http.POST("/user/spm")
	public ExecuteResult<UserSpmEntity> getUserSpm(@Body String b);
	/**
	 * 下载启动广告信息接口
	 * 
	 * @return 返回启动广告信息
	 */
	@retrofit.http.POST("/system/bootad")
	public ExecuteResult<BootadEntity> systemBootad(@Body String b);

	/**
	 * 注册推送设备
	 */
	@retrofit.http.POST("/system/alipush/reg")
	public ExecuteResult<?> registerAliyunDevice(@Body String b);

	/**
	 * 获取最新招募信息
	 */
	@retrofit.http.POST("/goods/newzc")
	public ExecuteResult<NewsZC> getZC(@Body String b);

	/**
	 * The string body is the only parameter, so the upload content must travel inside it like any
	 * other request.
	 */
	@retrofit.http.POST("/system/upload")
	public ExecuteResult<UrlEntity> uploadFile(@Body String b);

	@retrofit.http.POST("/user/reg")
	public ExecuteResult<?> register(@Body String b);

	@retrofit.http.POST("/user/nopwdlogin")
	public ExecuteResult<LoginEntity> nopwdlogin(@Body String b);

	@retrofit.http.POST("/user/login")
	public ExecuteResult<LoginEntity> login(@Body String b);

	@retrofit.http.POST("/user/verificode")
	public ExecuteResult<?> verificode(@Body String b);

	@retrofit.http.POST("/user/resetpwd")
	public ExecuteResult<?> resetpwd(@Body String b);

	/**
	 * The payload is itself a list wrapper, so the ad items sit two levels below the result.
	 */
	@retrofit.http.POST("/goods/ad")
	public ExecuteResult<ExecuteResultEntityList<GoodsAD>> getGoodsAD(
			@Body String b);

	/**
	 * 获取购物车数量
	 */
	@retrofit.http.POST("/goods/cart/number")
	public ExecuteResult<CartNum> getCart(@Body String b);

	@retrofit.http.POST("/user/sendvericode")
	public ExecuteResult<?> sendvericode(@Body String b);

	@retrofit.http.POST("/message/list")
	public ExecuteResult<MessageEntityList> getMessageList(@Body String b);

	@retrofit.http.POST("/message/sys")
	public ExecuteResult<SystemEntityList> getSYSMessageList(@Body String b);

	@retrofit.http.POST("/message/order")
	public ExecuteResult<OrderMessageEntityList> getOrderMessageList(@Body String b);

	@retrofit.http.POST("/message/money")
	public ExecuteResult<MoneyMessageEntityList> getMoneyMessageList(@Body String b);

	/**
	 * Returns the full user record, including the nested siteinfo block.
	 */
	@retrofit.http.POST("/user/myinfo")
	public ExecuteResult<UsersEntity> myinfo(@Body String b);

	@retrofit.http.POST("/user/ordernums")
	public ExecuteResult<OrderNumsEntity> ordernums(@Body String b);

	/**
	 * The address list uses the nested AddrListEntity type from MyEntityList.
	 */
	@retrofit.http.POST("/user/myaddress")
	public ExecuteResult<MyEntityList.AddrListEntity> myaddress(@Body String b);

	@retrofit.http.POST("/user/addrinfo")
	public ExecuteResult<AddrEntity> addrinfo(@Body String b);

	@retrofit.http.POST("/user/setdefaultaddr")
	public ExecuteResult<?> setdefaultaddr(@Body String b);

	@retrofit.http.POST("/user/deladdr")
	public ExecuteResult<?> deladdr(@Body String b);

	@retrofit.http.POST("/user/saveaddr")
	public ExecuteResult<?> saveaddr(@Body String b);

	@retrofit.http.POST("/user/savebaseinfo")
	public ExecuteResult<?> savebaseinfo(@Body String b);

	@retrofit.http.POST("/user/myparent")
	public ExecuteResult<ReferrerEntity> myparent(@Body String b);

	@retrofit.http.POST("/user/modifypwd")
	public ExecuteResult<?> modifypwd(@Body String b);

	@retrofit.http.POST("/user/logout")
	public ExecuteResult<?> logout(@Body String b);

	@retrofit.http.POST("/message/delmsg")
	public ExecuteResult<?> deleteMessage(@Body String b);
}
