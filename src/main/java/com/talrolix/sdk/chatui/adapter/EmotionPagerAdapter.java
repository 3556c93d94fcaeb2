/*
 * Pager adapter over prebuilt GridView pages. instantiateItem adds the page's grid to the
 * ViewPager and returns that same view as the page key, which is why isViewFromObject compares by
 * identity; destroyItem removes the grid again. The container must be a ViewPager, since both
 * methods cast to it.
 */
package com.talrolix.sdk.chatui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {
    // 界面列表
    private List<GridView> gvs;

    public EmotionPagerAdapter(List<GridView> gvs) {
        this.gvs = gvs;
    }
    /**
     * 获得当前界面数
     */
    @Override
    public int getCount() {
        return gvs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        ((ViewPager) container).removeView(gvs.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(gvs.get(position));
        return gvs.get(position);
    }

}
