/*
 * Runs a one-time introduction. On first start the subclass's page views are shown in a ViewPager.
 * finishIntro, which is public so pages or subclasses can call it, records "introFinished" in the
 * "info" preferences, opens getNextActivity() and closes this screen. On each later start onCreate
 * finds the flag and calls finishIntro at once, so no layout is set and getPages is never called.
 */
package wang.buxiang.wheel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import wang.buxiang.wheel.R;

/**
 * Shows the pages of getPages() in a pager; finishIntro() keeps that the intro was finished and
 * goes on to getNextActivity(), as every later start does at once.
 */
public abstract class GuideActivity extends AppCompatActivity {

    public abstract List<View> getPages();

    public abstract Class getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("introFinished", false)) {
            finishIntro();
            return;
        }
        final List<View> pages = getPages();
        ViewPager pager = new ViewPager(this);
        // The pager needs an id for Android to save and restore its state; this one comes from the
        // library's resources.
        pager.setId(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is the View itself, as instantiateItem returns it, so an
                // identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position has a single View instance; destroyItem removes it from the
                // container before the pager can add it again.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    public void finishIntro() {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        getSharedPreferences("info", Context.MODE_PRIVATE).edit().putBoolean("introFinished", true).apply();
        startActivity(new Intent(this, getNextActivity()));
        finish();
    }
}
