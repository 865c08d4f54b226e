/*
 * Ranking screen with three swipeable tabs, each a FragmentTabRanking told by its "type" argument
 * which ranking to show. The TabLayout gets three blank tabs so that its count can size
 * PagerAdapter. setupWithViewPager then rebuilds the tabs from the adapter's titles, and the
 * listeners keep the selected tab and the visible page in step both ways.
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

public class FragmentRanking extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_ranking,container,false);

        // Obtengo las referencias a los componentes view
        final TabLayout tabLayout = ((TabLayout) v.findViewById(R.id.tabs));
        // Three placeholder tabs make getTabCount() return 3, the page count handed to
        // PagerAdapter; that count must not exceed the three titles and cases below.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        final ViewPager viewPager = ((ViewPager) v.findViewById(R.id.viewpager));

        // Creo el adapter que muestra mis pestañas
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        // Asocio el adapter
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Replaces the placeholder tabs with one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to that page, while swipes update the tab through
                // the page change listener added above.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        return v;
    }

    // Adapter para mostrar el contenido de cada fragment
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        /**
         * Indexed by page position, matching the cases in getItem.
         */
        private String tabTitles[] = new String[] {"Por votaciones", "Por visualizaciones", "Por cantidad de vídeos"};

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();

            // Builds a fresh page with its ranking type for each position, for example position 1
            // gives "POR_VISUALIZACIONES"; FragmentStatePagerAdapter may call this again for a
            // page it has destroyed.
            switch (position) {
                case 0:
                    bundle.putString("type", "POR_VOTACIONES");
                    FragmentTabRanking tab1 = new FragmentTabRanking();
                    tab1.setArguments(bundle);
                    return tab1;

                case 1:
                    bundle.putString("type", "POR_VISUALIZACIONES");
                    FragmentTabRanking tab2 = new FragmentTabRanking();
                    tab2.setArguments(bundle);
                    return tab2;

                case 2:
                    bundle.putString("type", "POR_CANTIDAD_VIDEOS");
                    FragmentTabRanking tab3 = new FragmentTabRanking();
                    tab3.setArguments(bundle);
                    return tab3;

                default:
                    // Reached only if the count passed to the constructor exceeds three.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
