/*
 * Fills one video's page from the string extras of the intent that started it, and wires two kinds
 * of taps. The title starts a view intent on the YouTube watch URL built from the url_video extra.
 * Each non-empty entry of the tags extra becomes a TextView whose tap starts MainActivity with the
 * tag in the TagTextClickFromVideoActivity extra.
 */
package gq.influencers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the video that MainActivity.onShowVideoFragment puts in the intent. A tap on the title
 * plays it in YouTube; a tap on a tag opens MainActivity on the search results for that tag.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Final so that the title's click listener can read url_video when the tap happens.
        final Intent intent = getIntent();
        TextView titol = (TextView) findViewById(R.id.titol);
        titol.setText(intent.getStringExtra("titol"));
        titol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + intent.getStringExtra("url_video"))));
            }
        });

        ((TextView) findViewById(R.id.usuari)).setText("@" + intent.getStringExtra("usuari") + " · " + intent.getStringExtra("canal"));
        ((TextView) findViewById(R.id.dades)).setText(
                intent.getStringExtra("visites") + " visitas · " + intent.getStringExtra("visites_youtube") + " en YouTube\n"
                + "Publicado el " + intent.getStringExtra("data") + " · Duración " + intent.getStringExtra("duracio") + "\n"
                + "Votos: +" + intent.getStringExtra("vot_positiu") + " / -" + intent.getStringExtra("vot_negatiu"));
        ((TextView) findViewById(R.id.descripcio)).setText(intent.getStringExtra("descripcio"));

        // tags is a comma-separated list; each tag is a link to its search results
        LinearLayout tags = (LinearLayout) findViewById(R.id.tags);
        for (String tag : intent.getStringExtra("tags").split(",")) {
            // Trimming and skipping empty entries turns "a, ,b," into just #a and #b, because
            // split drops the trailing empty string.
            final String term = tag.trim();
            if (term.isEmpty())
                continue;
            TextView tagView = new TextView(this);
            tagView.setText("#" + term);
            tagView.setTextColor(0xFF1565C0);
            // setPadding takes raw pixels, not dp.
            tagView.setPadding(0, 8, 0, 8);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent search = new Intent(VideoActivity.this, MainActivity.class);
                    // term is a new final variable on each pass, so every listener keeps its own
                    // tag.
                    search.putExtra("TagTextClickFromVideoActivity", term);
                    startActivity(search);
                }
            });
            tags.addView(tagView);
        }
    }
}
