package wang.buxiang.wheel.activity;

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
 * Shows the pages of getPages() in a pager; finishIntro() goes on to getNextActivity().
 */
public abstract class GuideActivity extends AppCompatActivity {

    public abstract List<View> getPages();

    public abstract Class getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<View> pages = getPages();
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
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
        startActivity(new Intent(this, getNextActivity()));
        finish();
    }
}
