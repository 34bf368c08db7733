package com.bratera.site.hhjs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.base.BaseActivity;
import com.bratera.site.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 新特性引导界面
 */
public class AppGuideWhatsnewActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Clearing "start_app_one" stops AppStartActivity from opening this guide on later launches.
     * commit() writes it synchronously, before MainActivity starts.
     */
    private void openMain() {
        SharedPreferences.Editor editor = UserPrefs.getEditor(getApplicationContext());
        editor.putBoolean("start_app_one", false);
        editor.commit();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide_whatsnew);
        viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 布局view
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The views are inflated without a parent because the adapter attaches each one to the
        // ViewPager itself.
        View moduleOne = layoutInflater.inflate(R.layout.view_whats1, null);
        View moduleTwo = layoutInflater.inflate(R.layout.view_whats2, null);
        View moduleThree = layoutInflater.inflate(R.layout.view_whats3, null);
        View moduleFour = layoutInflater.inflate(R.layout.view_whats4, null);

        // Only the fourth page has the start button, so the guide can be left only from its last
        // page.
        moduleFour.findViewById(R.id.ivStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMain();
            }
        });

        // The page order is the order of insertion. The list holds all four views for as long as
        // the activity lives.
        final List<View> views = new ArrayList<View>();
        views.add(moduleOne);
        views.add(moduleTwo);
        views.add(moduleThree);
        views.add(moduleFour);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            // The page view itself is returned as the key for its position, which is what the
            // identity check in isViewFromObject depends on.
            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(adapter);

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
