/*
 * Feeds a ViewPager from a fragment list built by the caller. The page count and each page come
 * straight from that list, so the list order is the page order.
 */
package com.example.xcxyewu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

//首页四个页面的适配器
public class MyViewPager extends FragmentPagerAdapter {

    private ArrayList<Fragment> arrayList;

    public MyViewPager(FragmentManager fm, ArrayList<Fragment> arrayList) {
        super(fm);
        // The list is kept by reference, not copied.
        this.arrayList = arrayList;
    }

    @Override
    public Fragment getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }
}
