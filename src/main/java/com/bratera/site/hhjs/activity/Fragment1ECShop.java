/*
 * Builds the shop home screen: a looping banner pager, four ad images, eight category tiles, a
 * search button, a cart button with a count badge and a paged goods grid, each opening a web page
 * through WebViewApi. Network calls run on plain threads or an AsyncTask, and the handler brings
 * results back to the main thread by message code: 0 for banners, 1 for the goods grid, 3 for the
 * cart count. Ads are the exception, since their AsyncTask delivers its own result. Paging state
 * lives in pageIndex and the static hasMore; a header pull resets both and reloads everything, and
 * a footer pull fetches the next page. onCreateView must run first, because initViews needs
 * rootView and the static context it sets.
 */
package com.bratera.site.hhjs.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bratera.site.util.DialogUtils;
import com.bratera.site.util.UserPrefs;
import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.shop.view.MyGridView;
import com.bratera.site.hhjs.activity.shop.view.PullToRefreshView;
import com.bratera.site.hhjs.activity.shop.view.RedPointImageView;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.RollPagerView;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.adapter.LoopPagerAdapter;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.hintview.ColorHintView;
import com.bratera.site.hhjs.activity.shop.view.rollviewpager.OnRollItemClickListener;
import com.bratera.site.hhjs.activity.shop.view.adapter.GoodsAdapter;
import com.bratera.site.hhjs.base.BaseFragment;
import com.bratera.site.hhjs.hybrid.WebViewApi;
import com.bratera.site.hhjs.utils.NetworkUtils;
import com.bratera.site.hhjs.utils.StatusBarUtils;
import com.bratera.site.rest.command.CommandManagerShop;
import com.bratera.site.rest.entity.AdDomain;
import com.bratera.site.rest.entity.CartNum;
import com.bratera.site.rest.entity.Goods;
import com.bratera.site.rest.entity.GoodsAD;
import com.bratera.site.rest.entity.NewsZC;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself in initViews as both the header and the footer listener of the pull-to-refresh
 * view.
 */
public class Fragment1ECShop extends BaseFragment implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Shared with BannerAdapter, which sizes itself from this list and reads items by layout
     * position; message 0 replaces it only with a non-empty fetch result.
     */
    public static List<AdDomain> banners = new ArrayList<AdDomain>();
    /**
     * True while the last fetched page was full (10 or more items); being static, it outlives this
     * fragment instance and changes only in loadGoods or a header refresh.
     */
    public static boolean hasMore = true;
    /**
     * Set to the host activity in onCreateView and read by click handlers, toasts, loads and the
     * banner adapter.
     */
    private static Context context;
    RelativeLayout topRealLayout;
    private View rootView;
    private NewsZC news = null;
    /**
     * Shared by the grid adapter, the grid click handler and loadGoods; a page-1 fetch replaces
     * the reference and can set it to null.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();
    private CartNum cartNum = null;
    private Button searchButton;
    private RedPointImageView cartButton;
    private PullToRefreshView refreshView;
    private ScrollView scrollView;
    private View contentView;
    /**
     * Last settled scroll offset, recorded once a touch ends and the scroll view stops moving.
     */
    private int scrollY = 0;
    private ImageView topButton;
    /**
     * Next page to request; stays 1 until the first page returns at least 10 items.
     */
    private int pageIndex = 1;
    private LinearLayout
            crowdfundLayout,
            groupBuyLayout,
            marketLayout,
            tasteLayout,
            muslinLayout,
            dailyLayout,
            clothesLayout,
            nutritionLayout;
    private BannerAdapter bannerAdapter = null;
    private RollPagerView bannerPager;
    private DisplayImageOptions imageOptions;
    private GoodsAdHolder adHolder;
    /**
     * False until a header refresh finds banners already loaded; then refreshBanner notifies the
     * attached adapter instead of setting it again.
     */
    private boolean bannerRefresh = false;
    MyGridView goodsGrid;
    private GoodsAdapter goodsAdapter;

    /**
     * Bound to the thread that constructs the fragment, normally the main thread, so worker
     * threads post UI updates through it by message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // An empty banner result leaves the pager and the shared list as they were.
                    List<AdDomain> result = (List<AdDomain>) msg.obj;
                    if (result != null && result.size() > 0) {
                        banners = result;
                        setupBannerOptions();
                    }
                    break;
                case 1:

                    // loadGoods sets goodsList to null when page 1 returns null, so an empty list
                    // is put in place before the adapter is built.
                    if (goodsList == null)
                        goodsList = new ArrayList<Goods>();
                    // A new adapter is built and attached on every goods load, wrapping whatever
                    // list loadGoods left in goodsList.
                    goodsAdapter = new GoodsAdapter(context, goodsList);
                    goodsGrid.setAdapter(goodsAdapter);
                    break;

                case 3:
                    // cartNum stays null if getCartNum returned null, and then the badge is left
                    // unchanged.
                    if (cartNum != null) {
                        cartButton.setNumber(cartNum.getCartNum());
                    }
                    break;
            }
        }
    };

    /**
     * Wires every view and listener and starts the first data load; it must run after rootView is
     * inflated.
     */
    private void initViews() {

        adHolder = new GoodsAdHolder();
        adHolder.bindViews();
        // The holder starts its own ad fetch here, and loadData below starts another; each result
        // replaces ads and redraws the images.
        adHolder.loadAds();

        goodsGrid = (MyGridView) rootView.findViewById(R.id.gridview);
        bannerPager = (RollPagerView) rootView.findViewById(R.id.vp);
        bannerPager.setPlayDelay(3000);//3秒切换一次
        // The adapter reads the static banners list lazily, so it can be built before any banner
        // has arrived.
        bannerAdapter = new BannerAdapter(bannerPager);

        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes goodsList directly, so the grid must be bound to this same
                // list; the item URL is the base address plus /item/ plus the goods id.
                String goodsId = goodsList.get(position).getGoods_id();
                WebViewApi.starWebView(context, WebViewApi.address + "/item/" + goodsId, "商品详情");
                System.out.print(WebViewApi.address + "/item/" + goodsId);
                Log.v("address---", WebViewApi.address + "/item/" + goodsId);
            }
        });
        // Each of the eight category tiles opens its own fixed WebViewApi.Type page.
        crowdfundLayout = (LinearLayout) rootView.findViewById(R.id.zhongChou);

        crowdfundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.txspecial);
            }
        });

        groupBuyLayout = (LinearLayout) rootView.findViewById(R.id.tuanGou);

        groupBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.cowSheepMeat);
            }
        });


        marketLayout = (LinearLayout) rootView.findViewById(R.id.hhMarket);

        marketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.snackfood);
            }
        });

        tasteLayout = (LinearLayout) rootView.findViewById(R.id.msDrick);

        tasteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.taste);
            }
        });


        muslinLayout = (LinearLayout) rootView.findViewById(R.id.hfmZhuang);
        muslinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.muslin);
            }
        });
        dailyLayout = (LinearLayout) rootView.findViewById(R.id.dailyNess);
        dailyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.alixiu);
            }
        });
        clothesLayout = (LinearLayout) rootView.findViewById(R.id.clothes);
        clothesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.cuntao);
            }
        });
        nutritionLayout = (LinearLayout) rootView.findViewById(R.id.Nutrition);
        nutritionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.pavilion);
            }
        });
        searchButton = (Button) rootView.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.Search);
            }
        });
        // Starts loading before the refresh and scroll views are looked up; the results reach the
        // views only later, through the handler.
        loadData();
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        scrollView = (ScrollView) rootView.findViewById(R.id.my_scrollView);
        // A fling keeps scrolling after the finger lifts, so the final offset is read only once it
        // stops changing.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            private int lastScrollY = 0;
            // Message code used only by scrollHandler to tell its own checks apart.
            private int scrollCheckWhat = 0xff67a8ef;


            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scrollView = (View) msg.obj;
                    if (msg.what == scrollCheckWhat) {
                        // if there's no position changes
                        // in a time slot then call that is
                        // updating
                        if (lastScrollY == scrollView.getScrollY()) {
                            updateScrollY(scrollView);
                        } else {
                            // Still moving, so the new offset is stored and checked again 5 ms
                            // later. For example, offsets 800, 950 and 950 on successive checks
                            // call updateScrollY on the third.
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, scrollView), 5);
                            lastScrollY = scrollView.getScrollY();
                        }
                    }
                }
            };

            private void updateScrollY(Object scrollView) {
                ScrollView sv = (ScrollView) scrollView;
                scrollY = sv.getScrollY();
                updateTopButton();
            }

            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Starts the polling loop when the finger lifts; returning false lets the
                    // ScrollView handle the touch itself.
                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollCheckWhat, v), 5);
                }
                return false;
            }


        });
        if (contentView == null) {
            // The ScrollView's single child; its measured height tells updateTopButton when the
            // bottom is reached.
            contentView = scrollView.getChildAt(0);
        }

        topButton = (ImageView) rootView.findViewById(R.id.top_btn);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is posted to the view's queue, while the button is hidden at once
                // rather than after the scroll settles.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                topButton.setVisibility(View.GONE);
            }
        });

        cartButton = (RedPointImageView) rootView.findViewById(R.id.llCart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewApi.starWebView(context, WebViewApi.Type.Cart);
            }
        });
    }

    /**
     * Shows the back-to-top button at the bottom of the content or past 500 px, and hides it
     * otherwise. For example, with content 2000 tall and a view 800 tall, scroll 1200 reaches the
     * bottom and shows it, scroll 300 hides it, and scroll 600 shows it.
     */
    private void updateTopButton() {


        if ((contentView != null) && (contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight())) {
            topButton.setVisibility(View.VISIBLE);
        } else {

            if (scrollView.getScrollY() == 0) {
                topButton.setVisibility(View.GONE);
            } else if (scrollView.getScrollY() > 500) {
                topButton.setVisibility(View.VISIBLE);
            } else if (scrollView.getScrollY() <= 500) {
                topButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches the banners on a worker thread. Message 0 then replaces the shared list, builds the
     * image options and refreshes the pager.
     */
    private void loadBanners() {
        new Thread() {
            @Override
            public void run() {
                // The banner call runs on this worker thread, and its list, possibly null, travels
                // as msg.obj.
                handler.obtainMessage(0, CommandManagerShop.banner()).sendToTarget();
            }
        }.start();
    }

    /**
     * Runs on worker threads and is synchronized, so a footer load and a data load never page at
     * once. With an empty list or no more pages it fetches only page 1, and only while pageIndex
     * is 1; otherwise it appends page pageIndex. A full page is 10 items: page 1 with 10 moves
     * pageIndex to 2, and page 2 with 7 sets hasMore false.
     */
    private synchronized void loadGoods() {
        if (goodsList == null || (goodsList.size() <= 0 || !hasMore)) {

            // After a header refresh clears the list and sets pageIndex to 1, this branch
            // refetches the first page; with pageIndex above 1 and no more pages, nothing is
            // fetched.
            if (pageIndex == 1) {
                // Replaces the list reference, so the grid shows the new list only after message 1
                // builds a new adapter on it.
                goodsList = CommandManagerShop.getGoodList(1);
                if (goodsList == null || goodsList.size() < 10) {
                    hasMore = false;
                } else {
                    pageIndex++;
                    hasMore = true;
                }
            }
        } else {
            List<Goods> newGoods = CommandManagerShop.getGoodList(pageIndex);
            // A null page leaves pageIndex and hasMore untouched, so the same page is asked for on
            // the next pull.
            if (newGoods != null) {
                if (newGoods.size() >= 10) {
                    pageIndex++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                goodsList.addAll(newGoods);
            }
        }

    }

    /**
     * Banner and ad images share these options, which exist only after the first non-empty banner
     * result.
     */
    private void setupBannerOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.banner_img)
                .showImageForEmptyUri(R.mipmap.banner_img)
                .showImageOnFail(R.mipmap.banner_img)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        refreshBanner();
    }

    private void refreshBanner() {
        // The first load attaches the adapter. Later loads, after a header refresh, call notifyDataSetChanged()
        // instead.
        if (!bannerRefresh) {
            bannerPager.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.notifyDataSetChanged();
        }
        //设置指示器
        bannerPager.setHintView(new ColorHintView(context, Color.WHITE, Color.GRAY));
        // Clicks resolve against the current banners list by pager position and open that banner's
        // URL with its title.
        bannerPager.setOnItemClickListener(new OnRollItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WebViewApi.starWebView(context, banners.get(position).getUrl(), banners.get(position).getTitle());
            }
        });
    }


    /**
     * Goods and ads load one after the other on one worker thread before message 1 rebuilds the
     * grid, while banners load in parallel on another thread.
     */
    public void loadData() {
        new Thread() {
            @Override
            public void run() {
                loadGoods();
                adHolder.loadAds();
                handler.obtainMessage(1).sendToTarget();
            }
        }.start();
        loadBanners();
    }


    /**
     * Hands the count to message 3 through the cartNum field rather than through msg.obj.
     */
    public void loadCartNum() {
        new Thread() {
            @Override
            public void run() {
                cartNum = CommandManagerShop.getCartNum();
                handler.obtainMessage(3).sendToTarget();
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent, so layout attributes on the root element are not turned into
        // layout params.
        rootView = inflater.inflate(R.layout.shop_activity_main, null);
        topRealLayout = (RelativeLayout) rootView.findViewById(R.id.shop_top_real);
        // Must be set before initViews, whose listeners and loads read it.
        context = getActivity();
        setupStatusBar();
        initViews();
        return rootView;
    }

    public void setupStatusBar() {
        int color = getResources().getColor(R.color.myTitle);
        StatusBarUtils.setStatusBarColor(getActivity(), color, 0);
        topRealLayout.setBackgroundColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * After a 3-second delay, resets the footer and, when online, loads the next page on a worker
     * thread. The toast reads hasMore right after that thread starts, so it shows the state from
     * before this load finishes.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.resetFooter();
                //判断网络
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogUtils.showToast(context, "请检查您的网络设置");
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            loadGoods();
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }.start();
                    if (hasMore) {
                        DialogUtils.showToast(context, "加载更多数据");
                    } else {
                        DialogUtils.showToast(context, "没有更多数据");
                    }
                }
            }
        }, 3000);

    }

    /**
     * Clears the grid and the paging state at once, then after 3 seconds stamps the header with
     * the time and, when online, reloads goods, ads, banners and the cart count.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The header text is the local time of this refresh.
                refreshView.onHeaderRefreshComplete("更新于:" + Calendar.getInstance().getTime().toLocaleString());
                refreshView.resetHeader();
                //判断网络
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogUtils.showToast(context, "请检查您的网络设置");
                } else {
                    loadData();
                    loadCartNum();
                    DialogUtils.showToast(context, "数据刷新完成");

                }

            }
        }, 3000);
        if (goodsList != null) {
            goodsList.clear();
            if (goodsAdapter != null) goodsAdapter.notifyDataSetChanged();
        }
        pageIndex = 1;
        hasMore = true;
        // The next banner result updates the attached adapter instead of setting it only when
        // banners were already shown.
        if (banners != null && banners.size() > 0) {
            bannerRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the fragment resumes.
        loadCartNum();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 适配器
     */
    private class BannerAdapter extends LoopPagerAdapter {

        public BannerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        /**
         * Builds one page per banner position; in data-saving mode off Wi-Fi it shows a bundled
         * image instead of downloading one.
         */
        @Override
        public View createItemView(ViewGroup container, final int layoutPosition) {

            ImageView img = new ImageView(container.getContext());
            boolean isEconomizeFlow = UserPrefs.getPreferences(context).getBoolean("economize_flow", false);//取出省流量模式设置项
            boolean isWifi = NetworkUtils.isWifi(context);
            if (isEconomizeFlow && !isWifi) {
                img.setImageResource(R.drawable.img_banner);
            } else {
                ImageLoader.getInstance().displayImage(banners.get(layoutPosition).getPic(), img, imageOptions);
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return img;
        }

        @Override
        public int getRealCount() {
            // The pager sizes its loop from this count, so a null or empty list yields no pages.
            return banners == null ? 0 : banners.size();
        }
    }

    /**
     * Holds the four ad image views and the latest ad list; the click handlers and showAds read
     * whichever list arrived last.
     */
    class GoodsAdHolder {
        ImageView adImage1, adImage2, adImage3, adImage4;
        List<GoodsAD> ads;

        public void bindViews() {
            adImage1 = (ImageView) rootView.findViewById(R.id.ivGoodsAD1);
            adImage2 = (ImageView) rootView.findViewById(R.id.ivGoodsAD2);
            adImage3 = (ImageView) rootView.findViewById(R.id.ivGoodsAD3);
            adImage4 = (ImageView) rootView.findViewById(R.id.ivGoodsAD4);

            adImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each image maps to the ad at its own index and does nothing when that ad is
                    // absent or has no URL.
                    if (ads == null || ads.size() == 0)
                        return;
                    GoodsAD ad = ads.get(0);
                    if (ad.getUrl() == null || ad.getUrl().isEmpty())
                        return;
                    WebViewApi.starWebView(context, ad.getUrl(), ad.getTitle());
                }
            });

            adImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ads == null || ads.size() < 2)
                        return;
                    GoodsAD ad = ads.get(1);
                    if (ad.getUrl() == null || ad.getUrl().isEmpty())
                        return;
                    WebViewApi.starWebView(context, ad.getUrl(), ad.getTitle());
                }
            });

            adImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ads == null || ads.size() < 3)
                        return;
                    GoodsAD ad = ads.get(2);
                    if (ad.getUrl() == null || ad.getUrl().isEmpty())
                        return;
                    WebViewApi.starWebView(context, ad.getUrl(), ad.getTitle());
                }

            });

            adImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ads == null || ads.size() < 4)
                        return;
                    GoodsAD ad = ads.get(3);
                    if (ad.getUrl() == null || ad.getUrl().isEmpty())
                        return;
                    WebViewApi.starWebView(context, ad.getUrl(), ad.getTitle());
                }
            });
        }

        public void loadAds() {
            // doInBackground fetches off the main thread, and onPostExecute stores the result,
            // even null, before drawing.
            new AsyncTask<String, Integer, List<GoodsAD>>() {
                protected List<GoodsAD> doInBackground(String... params) {
                    return CommandManagerShop.getGoodsAD();
                }

                protected void onPostExecute(List<GoodsAD> result) {
                    super.onPostExecute(result);
                    GoodsAdHolder.this.ads = result;
                    showAds();
                }
            }.execute();
        }

        public void showAds() {
            // A null or empty result leaves the previous images in place.
            if (ads == null || ads.size() == 0)
                return;
            ImageView[] images = new ImageView[]{adImage1, adImage2, adImage3, adImage4};
            // Only the first four ads are drawn; with two ads, images 3 and 4 keep what they
            // already showed.
            for (int i = 0; i < ads.size() && i < images.length; i++) {
                GoodsAD ad = ads.get(i);
                ImageView image = images[i];
                ImageLoader.getInstance().displayImage(ad.getPic(), image, imageOptions);
            }

        }
    }

}
