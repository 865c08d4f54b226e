/*
 * Shows one category's videos in a list that grows ten at a time from a JSON API and can be reset
 * by pull-to-refresh. onCreateView reads the category, starts the first ObtenirVideos task and
 * hooks up the swipe and scroll listeners; onScrollChange starts further pages when the scroll
 * reaches the bottom. Each ObtenirVideos posts the offset held in start, appends the parsed videos
 * to videoList and launches one LoadImage per video, which later puts the downloaded thumbnail
 * into the same list by index. start, loading and videoList are shared by these tasks and are
 * changed only in main-thread callbacks.
 */
package gq.influencers;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
Fragment que mostra els videos d'una mateixa categoria.
 */

public class FragmentCategoria extends Fragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Host set in onAttach; item clicks cast it to OnShowVideo to open a video.
     */
    Activity activity;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefresh;
    private List<Video> videoList;
    /**
     * Number of videos received since the last refresh. It is both the offset sent for the next
     * page and the index the next video takes in videoList: after one full page it is 10, and the
     * next video lands at index 10.
     */
    private int start = 0;
    private boolean loading = false; // A page asked for at the bottom and not received yet
    /**
     * Page size, sent as maxnum with every request.
     */
    private final int MAX_PUB = 10;
    /**
     * Category filter from the "cat" argument, sent with every request.
     */
    private String catName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inicio, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The list sits inside a NestedScrollView, so the outer view does the scrolling and its
        // listener drives paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        videoList = new ArrayList<Video>();

        // Needs arguments with a "cat" entry; getArguments() must not be null here.
        catName = getArguments().getString("cat");

        // First page, requested with offset 0.
        ObtenirVideos process = new ObtenirVideos();
        process.execute(getResources().getString(R.string.api_url));

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The list is cleared and start reset before the task starts, because its
                        // onPreExecute runs inside execute and copies start into num; the new
                        // request therefore asks for offset 0.
                        videoList.clear();
                        start = 0;
                        if(getView() !=null)
                            Snackbar.make(getView(),"Cargando...",Snackbar.LENGTH_SHORT)
                                    .setAction("", null).show();
                        ObtenirVideos process = new ObtenirVideos();
                        process.execute(getResources().getString(R.string.api_url));
                        if(mRecyclerView.getAdapter() !=null)
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        // The spinner is hidden at once, so the Snackbar is the only progress sign
                        // while the page loads.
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
        // Distance between the bottom of the scroll content and the bottom of the visible area.
        // For example, content bottom 2400, view height 1600 and scrollY 800 give 0, which is the
        // end of the list.
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
        // Pull-to-refresh works only at the very top, so a downward swipe mid-list scrolls instead
        // of reloading.
        if(v.getScrollY() == 0)
            mSwipeRefresh.setEnabled(true);
        else
            mSwipeRefresh.setEnabled(false);

        // Only an exact 0 triggers a request, and loading blocks a second request until the
        // pending page's onPostExecute clears it.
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

        getActivity().setTitle("Inicio");
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
    }

    /**
    Obtenir llista de videos de la API.
    Recupera dades i les formata en un ArrayList amb la llista de vídeos.
     */

    private class ObtenirVideos extends AsyncTask<String, String, String>{
        /**
         * One page request: onPreExecute fixes the offset, doInBackground posts it with the
         * category and page size, and onPostExecute parses the reply on the main thread and
         * rebuilds the adapter.
         */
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
            params.put("action","categoria");
            params.put("cat",catName);
            params.put("num",String.valueOf(num));
            params.put("maxnum",String.valueOf(MAX_PUB));

            // The first argument passed to execute is the API URL.
            response = httpJsonParser.makeHttpRequest(strings[0],"POST",params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared before parsing, so a failed or empty reply still lets the next scroll
            // request a page.
            loading = false;
            try {
                // A null response makes this line throw NullPointerException, which leads to the
                // no-connection dialog below. A reply without "videos" or with a missing field
                // throws JSONException and keeps the videos added so far.
                JSONArray videos = response.getJSONArray("videos");
                for(int i = 0; i<videos.length();i++){
                    JSONObject video = videos.getJSONObject(i);
                    Video vid = new Video(video.getString("id"),
                            video.getString("titol"),
                            video.getString("usuari"),
                            video.getString("visites"),
                            video.getString("visites_youtube"),
                            video.getString("data_publicacio"),
                            video.getString("duracio"),
                            video.getString("canal"),
                            video.getString("vot_positiu"),
                            video.getString("vot_negatiu"),
                            video.getString("descripcio"),
                            video.getString("tags"));

                    // The thumbnail task gets start before it is incremented, which is the index
                    // this video takes in the add below. The URL is built by putting the id in
                    // place of [ID] in the youtube_images_url string.
                    LoadImage thread = new LoadImage(start,getResources().getString(R.string.youtube_images_url).replace("[ID]",video.getString("id")));
                    thread.execute();
                    videoList.add(vid);
                    start++;
                }

                // A new layout manager and a new adapter over the same videoList are set on every
                // page, so the view shows the whole accumulated list.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(FragmentCategoria.this.getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                mRecyclerView.setLayoutManager(mLayoutManager);
                VideoAdapter adapter = new VideoAdapter(videoList);

                mRecyclerView.setAdapter(adapter);

                // The click listener and the divider go on the list once, with its first page
                if (mRecyclerView.getItemDecorationCount() > 0)
                    return;
                // The listener reads videoList at click time, so it also covers pages added later.
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // If the host does not implement OnShowVideo, the cast fails and the click
                        // does nothing.
                        try{
                            ((OnShowVideo) activity).onShowVideoFragment(videoList.get(position).getId(),
                                    videoList.get(position).getTitol(),
                                    videoList.get(position).getUsuari(),
                                    videoList.get(position).getVisites(),
                                    videoList.get(position).getVisites_youtube(),
                                    videoList.get(position).getDataPub(),
                                    videoList.get(position).getDuracio(),
                                    videoList.get(position).getCanal(),
                                    videoList.get(position).getVot_positiu(),
                                    videoList.get(position).getVot_negatiu(),
                                    videoList.get(position).getDescripcio(),
                                    videoList.get(position).getTags());
                        }catch (ClassCastException e){}
                    }

                    @Override public void onLongClick(View view, int position) {
                    }
                }));
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                // Reached mainly when there was no response; the dialog's only button closes the
                // whole activity.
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

    /**
    Url to Bitmap => aixi convertim la url de l'imatge a un Bitmap i el cridem desde la llista de videos.
     */

    private class LoadImage extends AsyncTask<Void, Void, String> {

        /**
         * Downloads one thumbnail in the background, stores it into videoList at the given
         * position and then refreshes the list.
         */
        private Bitmap bitmap;
        private int posicio;
        private String url;
        public LoadImage(int p, String path) {
               super();
               posicio = p;
               url = path;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();
                InputStream is = con.getInputStream();
                // On IOException, bitmap stays null and onPostExecute still stores that null.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                con.disconnect();
                return  "";
            } catch (IOException e) {}
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // If a refresh has cleared the list and it is now shorter, the index is out of
                // range and the image is dropped.
                videoList.get(posicio).setThumbnail(bitmap);
            }catch (IndexOutOfBoundsException e){}
            // Redraws the whole list once per finished image.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
