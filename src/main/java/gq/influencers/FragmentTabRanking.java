/*
 * Shows a ranking list that is fetched page by page from the server by POST. It supports
 * pull-to-refresh and loads more rows when the outer scroll view reaches its bottom. Each load
 * runs an ObtenirRanking task. The task takes `start` as the offset, appends the returned rows to
 * `rankList`, advances `start` by the number of rows and rebuilds the adapter over the whole list.
 * A refresh clears the list and resets `start` to 0, while `loading` keeps bottom-scroll requests
 * from piling up. If the response is null, an alert is shown and the host activity finishes.
 */
package gq.influencers;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabRanking extends Fragment implements NestedScrollView.OnScrollChangeListener {
    private List<Ranking> rankList;
    SwipeRefreshLayout mSwipeRefresh;
    RecyclerView mRecyclerView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Reciclado
        View root_view = inflater.inflate(R.layout.fragment_tab_descubre, container, false);
        mRecyclerView = (RecyclerView) root_view.findViewById(R.id.recycler_view);
        // With nested scrolling off, the list scrolls as part of the outer NestedScrollView, whose
        // scroll listener drives the paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        rankList = new ArrayList<>();
        // The fragment must be created with an arguments bundle, otherwise getArguments() returns
        // null and this line throws. The "type" value picks the ranking action sent to the server.
        fragmentType = this.getArguments().getString("type");
        String url = getResources().getString(R.string.api_url);
        new ObtenirRanking().execute(url);
        //Refrescar
        mSwipeRefresh = root_view.findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        rankList.clear();
                        // Resetting the offset means the next request asks again for rows from 0,
                        // which matches the cleared list.
                        start = 0;
                        if(getView()!=null) {
                            Snackbar.make(getView(), "Cargando...", Snackbar.LENGTH_LONG).setAction("", null).show();
                        }
                        new ObtenirRanking().execute(getResources().getString(R.string.api_url));
                        if(mRecyclerView.getAdapter()!= null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        mSwipeRefresh.setRefreshing(false);
                    }
                }
        );

        //Scroll
        NestedScrollView sv = root_view.findViewById(R.id.ScrollView01);
        sv.setOnScrollChangeListener(this);

        return root_view;
    }
    /**
     * Page size, sent as "maxnum" with each request.
     */
    private final int MAX_PUB = 50;
    private int start = 0;
    private boolean loading = false; // A page asked for at the bottom and not received yet

    private String fragmentType;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view = v.getChildAt(v.getChildCount() - 1);

        // Distance from the bottom edge of the last child to the bottom of the visible area. For
        // example, a child bottom of 2000, a height of 800 and a scrollY of 1200 give 0, which
        // means the view is exactly at the bottom.
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

        // Pull-to-refresh is only enabled at the very top, so the swipe gesture does not compete
        // with scrolling further down.
        if(v.getScrollY() == 0) {
            mSwipeRefresh.setEnabled(true);
        }
        else {
            mSwipeRefresh.setEnabled(false);
        }

        // Reached the bottom: load the next page
        if (diff == 0 && !loading) {
            loading = true;
            Snackbar.make(view, "Cargando...", Snackbar.LENGTH_SHORT).setAction("", null).show();
            new ObtenirRanking().execute(getResources().getString(R.string.api_url));
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private class ObtenirRanking extends AsyncTask<String, String, String> {

        JSONObject response;
        int num; // start when the task was started, read on the main thread

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offset is copied on the main thread, so the background request uses the value
            // from launch time even if another task's onPostExecute advances `start` meanwhile.
            num = start;
        }

        @Override
        protected String doInBackground(String... url) {
            //JSONParsear
            HttpJsonParser jParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<String, String>();
            // If the type matches none of the three values, no "action" parameter is sent at all.
            if("POR_VOTACIONES".equals(fragmentType))
                params.put("action", "ranking_por_votaciones");
            else if("POR_VISUALIZACIONES".equals(fragmentType))
                params.put("action", "ranking_por_visualizaciones");
            else if("POR_CANTIDAD_VIDEOS".equals(fragmentType))
                params.put("action", "ranking_por_cantidad_videos");
            // Paging example: after a first page of 50 rows, `start` is 50, so the next request
            // sends num=50 and maxnum=50.
            params.put("num", String.valueOf(num));
            params.put("maxnum", String.valueOf(MAX_PUB));
            response = jParser.makeHttpRequest(url[0], "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is cleared before parsing, so a failed or empty response still lets the
            // next bottom scroll request again.
            loading = false;
            try {
                // A null response makes this call throw NullPointerException, which leads to the
                // no-connection dialog below.
                JSONArray rankingArray = response.getJSONArray("ranking");
                for (int j = 0; j < rankingArray.length(); j++) {
                    JSONObject obj = rankingArray.getJSONObject(j);
                    Ranking ranking = new Ranking(
                            obj.getInt("posicio"),
                            obj.getString("dada1"));
                    // "dada2" is optional. When the field is missing, the ranking keeps only its
                    // position and "dada1".
                    try {
                        ranking.setDada2(obj.getString("dada2"));
                    } catch (Exception e) {
                    }
                    rankList.add(ranking);
                    // `start` counts rows actually received, so a short page advances the offset
                    // by fewer than MAX_PUB.
                    start++;
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(layoutManager);
                // A new layout manager and adapter are set over the full accumulated list on every
                // page, so the list shows all rows fetched so far.
                RankingAdapter adapter = new RankingAdapter(rankList);
                mRecyclerView.setAdapter(adapter);
                // The click listener and the divider go on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                AlertDialog mAlertDialogSinConexion = new AlertDialog.Builder(getContext()).create();
                mAlertDialogSinConexion.setTitle("Sin conexión");
                mAlertDialogSinConexion.setMessage("No tienes conexión a internet o nuestro servidor está caído. La aplicación requiere ambas cosas por lo que debe cerrarse. Disculpa las molestias");
                mAlertDialogSinConexion.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing the dialog with OK also finishes the host activity.
                        getActivity().finish();
                    }
                });
                mAlertDialogSinConexion.show();
            }
        }
    }
}
