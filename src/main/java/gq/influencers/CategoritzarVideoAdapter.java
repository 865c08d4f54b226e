package gq.influencers;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoritzarVideoAdapter extends RecyclerView.Adapter<CategoritzarVideoAdapter.MyViewHolder> {

    // Objecte que conté tots els videos del JSON i s'utilitza per
    // mostrar la llista seguint el patró RecyclerView.
    private List<CategoritzarVideo> catList;
    private boolean isSpinnerIniciated = false;

    /**
     * Creem un ViewHolder per a guardar la informació de categories.
     * Aquesta classe es part del PATRO ViewHolder
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Spinner categoria;
        public TextView titol;
        CategoritzarVideo video; // The video that the row shows now

        /**
         * Aquest constructor troba les Views descrites a adapter_list_categoritzar_videos.xml
         * i únicament es crida un sol cop. Això es part del PATRO ViewHolder.
         * @param view View que conté adapter_list_categoritzar_videos.xml
         */
        public MyViewHolder(View view) {
            super(view);
            categoria = (Spinner) view.findViewById(R.id.spinner1);
            titol = (TextView) view.findViewById(R.id.titol);

            categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View spinnerView, int position, long id) {
                    // Ací programem les accions que s'executen quant l'usuari toca un spinner

                    // Binding a row selects its video's own category, which is no choice of the user's
                    if(isSpinnerIniciated && position != getIndex(categoria, video.getCategoria())) {
                        // Només si l'usuari fa click...
                        String cadens[] = categoria.getTag().toString().split("#");
                        video.setCategoria(categoria.getSelectedItem().toString());
                        new CategoritzarVideoCall().execute(
                                parent.getContext().getResources().getString(R.string.api_url),
                                cadens[0], categoria.getSelectedItem().toString(), cadens[1]);
                    }
                    else {
                        // ...perquè el codi es va a cridar sempre al inflarse el Spinner
                        // el que s'esta fent es "pasar" per la primera crida que sempre es va
                        // a fer al carregar les vistes.
                        isSpinnerIniciated = true;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }
    }

    /**
     * Constructor que inicialitza l'objecte que conté els videos
     * @param catList
     */
    public CategoritzarVideoAdapter(List<CategoritzarVideo> catList) {
        this.catList = catList;
    }

    /**
     * Creem el ViewHolder de cada video de la llista
     * @return retorna el ViewHolder de cada vista
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_list_categoritzar_videos, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Ací unicament es guarda la informació en del video que s'indica a la posició position
     * de la llista.
     * @param holder ViewHolder inflat que conté els camps de la vista que s'ha de editar
     * @param position La posició del Video a la llista
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CategoritzarVideo cat = catList.get(position);
        holder.video = cat;
        // Guardem una tira al camp tag amb la informació que utilitzem al call
        holder.categoria.setTag(cat.getUrl() + "#" + cat.getEmail());
        holder.categoria.setSelection(getIndex(holder.categoria, cat.getCategoria()));
        holder.titol.setText(cat.getVideoTitol());
    }

    /**
     * @return el número d'elements de la llista.
     */
    @Override
    public int getItemCount() {
        if(catList != null){
            return catList.size();
        }
        else {
            return 0;
        }
    }

    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++)
        {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Aquest call crida al servidor demanant que es guardi la categorització
     * del video que l'usuari especifique, ja que ha canviat el spinner respectiu.
     */
    private class CategoritzarVideoCall extends AsyncTask<String, String, String>
    {
        JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> map = new HashMap<String, String>();

            map.put("action", "categoritzar");
            map.put("url", params[1]);
            map.put("nc", params[2]);
            map.put("e", MainActivity.md5(params[3]));

            response = httpJsonParser.makeHttpRequest(params[0], "POST", map);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject object = response.getJSONArray("resposta").getJSONObject(0);
                String message = object.getString("missatge");
                String type = object.getString("type");
                Log.d("INFLUENCERS", message);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Log.d("INFLUENCERS", "Sin conexión");
            }
        }
    }
}
