/*
 * Supplies the main pager's fragments and tab titles. Page 0 is an AllRecordFragment, every other
 * position is an AllSavedRecordFragment, and the page count is the number of titles passed in.
 */
package com.fenleno.callrecorder.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenleno.callrecorder.fragment.AllRecordFragment;
import com.fenleno.callrecorder.fragment.AllSavedRecordFragment;

/**
 * The main screen's two pages: all records, then saved records.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private String[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Any index other than 0 gives the saved-records page, so a title array longer than two
        // repeats that page.
        if (position == 0) {
            return AllRecordFragment.newInstance(0);
        }
        return AllSavedRecordFragment.newInstance(1);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
