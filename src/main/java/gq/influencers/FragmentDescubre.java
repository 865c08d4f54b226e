/*
 * Builds a two-tab screen, where a ViewPager shows one FragmentTabDescubre per tab and passes each
 * one a "type" argument that picks its list. The tab count goes into PagerAdapter, which creates
 * the pages and supplies their titles. Tab selection and page swipes are linked both ways by the
 * listeners added here.
 */
package gq.influencers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentDescubre extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_descubre, container, false);

        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        // Two tabs are added so that getTabCount gives the adapter its page count of 2.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // setupWithViewPager fills the tabs from the adapter, so the visible labels come from
        // tabTitles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Moves the pager to a tab's position when the tab is tapped; reselecting or leaving a tab
        // does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }


    // [B] ViewPager TabLayout Adapter
    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count; it must not exceed the two entries of tabTitles or the two cases of getItem.
         */
        int mNumOfTabs;
        private String[] tabTitles = new String[] { "Más vistos de la semana", "Recién empiezan"};

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();

            // Both pages are the same fragment class and differ only in the "type" argument:
            // position 0 gets MES_VISTOS_SEMANA and position 1 gets ACABA_COMENCAR. Any other
            // position yields null.
            switch (position) {
                case 0:
                    bundle.putString("type", "MES_VISTOS_SEMANA");
                    FragmentTabDescubre tab1 = new FragmentTabDescubre();
                    tab1.setArguments(bundle);
                    return tab1;
                case 1:
                    bundle.putString("type", "ACABA_COMENCAR");
                    FragmentTabDescubre tab2 = new FragmentTabDescubre();
                    tab2.setArguments(bundle);
                    return tab2;
                default:
                    return null;
            }
        }


        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed directly, so a position of 2 or more throws ArrayIndexOutOfBoundsException.
            return tabTitles[position];
        }
    }
// [E] ViewPager TabLayout Adapter
}
