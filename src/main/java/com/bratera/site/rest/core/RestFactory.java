/*
 * Lazily builds one shared instance that holds a Retrofit RestAdapter aimed at httpAddress, the
 * HttpService created from it, and a ParamManager. The constructor installs ElenjoyManager as the
 * process-wide default CookieHandler. As a result, response cookies are stored and Set-Cookie
 * values that contain JSESSIONID are copied into sessionId. Callers reach the service through
 * getInstance().getHttpService().
 */
package com.bratera.site.rest.core;

import com.bratera.site.rest.command.ParamManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestFactory {

	private static RestFactory restFactory;

	/**
	 * Read once when the class loads; setting rest.address after that has no effect.
	 */
	private static String httpAddress = System.getProperty("rest.address", "https://mapi.store.example");
	
	/**
	 * Written only from ElenjoyManager.put; it holds the whole Set-Cookie header text, not just
	 * the id.
	 */
	private String sessionId ;
	
	private final RestAdapter restAdapter;
	
	private HttpService  httpService;
	
	private ParamManager paramManager ;
	
	private RestFactory() {
		final Gson gson = 
				new GsonBuilder()
				// 注册日期格式化器
				.registerTypeAdapter(Date.class, new CustomDateTypeAdapter())
				.create();
		
		// Replaces whatever default handler the JVM had, for every connection that consults it.
		CookieHandler.setDefault(new ElenjoyManager());
		
		// myRequestInterceptor is an instance field initialised before the constructor body runs,
		// so it is non-null here.
		this.restAdapter = new RestAdapter.Builder()
				.setEndpoint(httpAddress)
				.setRequestInterceptor(myRequestInterceptor)
				.setConverter(new GsonConverter(gson))
				.setRequestInterceptor(myRequestInterceptor)
				.build();
		
		this.httpService = this.restAdapter.create(HttpService.class);
		
		this.paramManager = new ParamManager();
	}

	public static String getHttpAddress(){
		return httpAddress;
	}
	
	public static RestFactory getInstance() {
		// The first call constructs the instance, and later calls return that same object.
		if (restFactory == null)
			restFactory = new RestFactory();
		return restFactory;
	}

	
	public HttpService getHttpService() {
		return this.httpService;
	}
	
	public ParamManager getParamManager() {
		return paramManager;
	}

	public void setParamManager(ParamManager paramManager) {
		this.paramManager = paramManager;
	}

	RequestInterceptor myRequestInterceptor = new RequestInterceptor() {
		// Leaves every request unchanged.
		public void intercept(RequestFacade request) {
		}
	};
	
	class ElenjoyManager extends CookieManager {
		public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
			// Lets CookieManager store the cookies first, then scans the raw headers.
			super.put( uri, responseHeaders );
			System.out.println(uri);
			if ( null != responseHeaders ) {
				List<String> header = responseHeaders.get("Set-Cookie");
				if ( null != header ) {
					// When several Set-Cookie values contain JSESSIONID, the last one is kept. The
					// lookup key is the exact string Set-Cookie.
					for ( String h : header ) {
						if ( h.contains("JSESSIONID") ) {
							sessionId = h;
							System.out.println("******************: JSESSIONID received");
						}
					}
				}
			}
			
		}
	}
}
