/*
 * Binds a list of Video objects to rows inflated from adapter_list_videos, each row showing a
 * thumbnail, the title, @user and the visit count. The holder looks up its four views once per
 * inflated row. onBindViewHolder only sets their contents, so a recycled row is refilled for
 * whatever position it now shows. The adapter keeps the caller's list reference rather than a
 * copy.
 */
package gq.influencers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
    private List<Video> videoList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titol, usuari, visites;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            titol = (TextView) view.findViewById(R.id.titol);
            usuari = (TextView) view.findViewById(R.id.usuari);
            visites = (TextView) view.findViewById(R.id.visites);
        }
    }

    public VideoAdapter(List<Video> videoList) {
        this.videoList = videoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_list_videos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Video video = videoList.get(position);
        // Null until LoadImage brings it: the layout's grey background shows meanwhile
        holder.thumbnail.setImageBitmap(video.getThumbnail());
        holder.titol.setText(video.getTitol());
        holder.usuari.setText("@" + video.getUsuari());
        holder.visites.setText(video.getVisites() + " visitas");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        if (videoList != null)
            return videoList.size();
        else
            return 0;
    }
}
