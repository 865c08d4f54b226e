/*
 * Provides a form for submitting a video link with a category. The click handler reads the link
 * and the selected spinner item and starts EnviarVideo, which posts them to the API URL with
 * action enviar_video and an MD5 of the user's email. When the reply arrives, the server's message
 * is shown in txt_resposta. On SUCCESS the box is coloured for success and the inputs are reset;
 * any other type gets the failure colour.
 */
package gq.influencers;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEnviarVideo extends Fragment {

    private View view;
    private String email;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enviar_video, container, false);
        // The fragment must be created with an arguments Bundle holding "correu"; the email read
        // here is sent with every submission.
        email = getArguments().getString("correu");

        Button btn = (Button) view.findViewById(R.id.txt_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = ((EditText) view.findViewById(R.id.edit_link)).getText().toString();
                // The category is sent as the text of the selected spinner item.
                String categoria = ((Spinner) view.findViewById(R.id.spinner1)).getSelectedItem().toString();

                Snackbar.make(view, "Enviando...", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();

                // The argument order is fixed: 0 URL, 1 email, 2 link, 3 category.
                new EnviarVideo().execute(getResources().getString(R.string.api_url), email, link, categoria);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Títol
        getActivity().setTitle("Enviar vídeo");

    }

    /* ASYNCTASK ENVIAR VIDEO */

    private class EnviarVideo extends AsyncTask<String, String, String> {

        JSONObject response;

        /**
         * Before starting background thread
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Rebre datos del servidor
         * */
        @Override
        protected String doInBackground(String... args) {

            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<>();
            // Parametres conexió
            params.put("action", "enviar_video");
            // Only the MD5 of the email is sent, under key "e", produced by MainActivity.md5.
            params.put("e", MainActivity.md5(args[1]));
            params.put("l", args[2]);
            params.put("c", args[3]);
            String url = args[0];
            response = httpJsonParser.makeHttpRequest(url, "POST", params);
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String result) {
            try {
                // A null response throws NullPointerException here, which is shown below as no
                // connection.
                JSONArray resposta_array = response.getJSONArray("resposta");
                JSONObject resposta = resposta_array.getJSONObject(0);

                // Both "missatge" and "type" must be present; if either is missing, a
                // JSONException is thrown and the message box is left unchanged.
                String missatge = resposta.getString("missatge");
                String type = resposta.getString("type");
                TextView txt_resposta = view.findViewById(R.id.txt_resposta);
                txt_resposta.setText(missatge);
                txt_resposta.setPadding(10, 10, 10, 10);

                // Exact, case-sensitive match; any other type, including "success", counts as a
                // failure.
                if ("SUCCESS".equals(type)) {
                    // Reset inputs
                    txt_resposta.setBackgroundColor(Color.rgb(69, 197, 13));
                    ((EditText) view.findViewById(R.id.edit_link)).setText("");
                    ((Spinner) view.findViewById(R.id.spinner1)).setSelection(0);
                } else {
                    txt_resposta.setBackgroundColor(Color.rgb(226, 74, 12));
                }

            } catch (JSONException e) {
                // Parse errors are only printed and not shown to the user.
                e.printStackTrace();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Snackbar.make(view, "Sin conexión", Snackbar.LENGTH_SHORT).setAction("", null).show();
            }
        }

    }

}
