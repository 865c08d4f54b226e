/*
 * Lists videos for the user to categorise, fetched from the JSON API ten at a time with the same
 * paging scheme as the category list. onCreateView reads the user's email, starts the first
 * ObtenirVideos task and wires up pull-to-refresh and the scroll listener; reaching the bottom
 * starts the next page. Each task sends the offset held in start together with a hash of the
 * email, appends CategoritzarVideo items to videoList and rebuilds the adapter over the whole
 * list. start, loading and videoList are changed only in main-thread callbacks.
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

/**
 * Fragment del apartado categorizar vídeos.
 */

public class FragmentCategoritzarVideos extends Fragment  implements NestedScrollView.OnScrollChangeListener {

    private View view;
    RecyclerView mRecyclerView;
    /**
     * The "correu" argument; it is hashed for requests and also stored in each CategoritzarVideo.
     */
    String email;
    SwipeRefreshLayout mSwipeRefresh;
    private List<CategoritzarVideo> videoList;
    /**
     * Count of videos received since the last refresh, used as the offset of the next request; it
     * is 0 after a refresh.
     */
    private int start = 0;
    private boolean loading = false; // A page asked for at the bottom and not received yet
    private final int MAX_PUB = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_categoritzar_videos, container, false);
        // Requires arguments holding "correu".
        email = getArguments().getString("correu");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        videoList = new ArrayList<CategoritzarVideo>();

        ObtenirVideos process = new ObtenirVideos();
        process.execute(getResources().getString(R.string.api_url));


        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reset before execute, since onPreExecute runs inside execute and copies
                        // start into num, so the request asks for offset 0.
                        videoList.clear();
                        start = 0;
                        if(getView() !=null)
                            Snackbar.make(getView(),"Cargando...",Snackbar.LENGTH_SHORT)
                                    .setAction("", null).show();
                        ObtenirVideos process = new ObtenirVideos();
                        process.execute(getResources().getString(R.string.api_url));
                        if(mRecyclerView.getAdapter() !=null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        // The spinner is hidden at once, so only the Snackbar shows that loading
                        // is under way.
                        mSwipeRefresh.setRefreshing(false);
                    }
                });

        NestedScrollView mScrollView = (NestedScrollView)view.findViewById(R.id.ScrollView01);
        mScrollView.setOnScrollChangeListener(this);

        return view;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Cargar mas videos cuando se llegue al final del scroll
        View view = v.getChildAt(v.getChildCount() - 1);
        // Zero when scrolled exactly to the end, for example content bottom 3000, height 1800 and
        // scrollY 1200.
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
        // Refresh is allowed only at the top, so swipes mid-list scroll instead.
        if(v.getScrollY() == 0)
            mSwipeRefresh.setEnabled(true);
        else
            mSwipeRefresh.setEnabled(false);

        // loading stops repeat requests while one page is pending.
        if (diff == 0 && !loading) {
            loading = true;
            Snackbar.make(view,"Cargando...",Snackbar.LENGTH_SHORT)
                    .setAction("", null).show();
            ObtenirVideos process = new ObtenirVideos();
            process.execute(getResources().getString(R.string.api_url));
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Categorizar vídeos");
    }

    private class ObtenirVideos extends AsyncTask<String, String, String>{
        JSONObject response;
        int num; // start when the task was started, read on the main thread


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            num = start;
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<>();
            params.put("action","categoritzar_llista");
            // Sends MainActivity.md5 of the email under "e", not the address itself.
            params.put("e",MainActivity.md5(email));
            params.put("num",String.valueOf(num));
            params.put("maxnum",String.valueOf(MAX_PUB));

            response = httpJsonParser.makeHttpRequest(strings[0],"POST",params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared on every reply, successful or not, so scrolling can retry.
            loading = false;
            try {
                // A null response throws NullPointerException here and leads to the closing
                // dialog. A malformed reply throws JSONException and keeps any items already
                // added.
                JSONArray videos = response.getJSONArray("videos");
                for(int i = 0; i<videos.length();i++){
                    JSONObject video = videos.getJSONObject(i);
                    CategoritzarVideo vid = new CategoritzarVideo(video.getString("categoria"),
                            video.getString("titol"),
                            video.getString("url"),
                            email);
                    videoList.add(vid);
                    start++;
                }

                // A new layout manager and adapter are set for each page, both over the full
                // videoList.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(FragmentCategoritzarVideos.this.getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                mRecyclerView.setLayoutManager(mLayoutManager);
                CategoritzarVideoAdapter adapter = new CategoritzarVideoAdapter(videoList);

                mRecyclerView.setAdapter(adapter);

                // The divider goes on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                // The dialog's single button finishes the activity.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle("Sin conexión");
                alertDialog.setMessage("No tienes conexión a internet o nuestro servidor está caído. La aplicación requiere ambas cosas por lo que debe cerrarse. Disculpa las molestias");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                alertDialog.show();
            }
        }
    }
}
