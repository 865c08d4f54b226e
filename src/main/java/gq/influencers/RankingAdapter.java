/*
 * Binds a list of Ranking rows to RecyclerView items. onCreateViewHolder inflates
 * adapter_list_ranking and keeps its three TextViews in MyViewHolder; onBindViewHolder copies the
 * row at each adapter position into them. The list is kept as given, so callers that change it
 * must notify the adapter.
 */
package gq.influencers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {
    private List<Ranking> rankList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView posicio, dada1, dada2;

        public MyViewHolder(View view) {
            super(view);
            posicio = (TextView) view.findViewById(R.id.posicio);
            dada1 = (TextView) view.findViewById(R.id.dada1);
            dada2 = (TextView) view.findViewById(R.id.dada2);
        }
    }

    public RankingAdapter(List<Ranking> rankList) {
        this.rankList = rankList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_list_ranking, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Ranking ranking = rankList.get(position);
        // The int goes through String.valueOf, because setText(int) would treat it as a resource
        // id.
        holder.posicio.setText(String.valueOf(ranking.getPosicio()));
        holder.dada1.setText(ranking.getDada1());
        holder.dada2.setText(ranking.getDada2());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be built before any data arrives.
        if (rankList != null)
            return rankList.size();
        else
            return 0;
    }
}
