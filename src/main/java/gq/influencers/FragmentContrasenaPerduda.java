/*
 * Asks the JSON API to recover a lost password for an entered email and shows the server's answer.
 * The button starts a RecuperaContrasena task with the API URL and the address, and the task posts
 * action "recuperar_contrasena". onPostExecute puts the "missatge" of the first "resposta" entry
 * into txt_resposta, coloured by its "type". Success clears the email field, and a missing reply
 * shows a "Sin conexión" Snackbar.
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContrasenaPerduda extends Fragment{

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contrasena_perduda, container, false);
        ((Button) view.findViewById(R.id.txt_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((EditText)view.findViewById(R.id.edit_email)).getText().toString();

                Snackbar.make(view,"Enviando...",Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();
                RecuperaContrasena recupera = new RecuperaContrasena();
                // doInBackground reads the URL at index 0 and the email at index 1.
                recupera.execute(getResources().getString(R.string.api_url),email);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Recuperar contraseña");
    }

    private class RecuperaContrasena extends AsyncTask<String, String, String>{
        JSONObject response;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<>();
            params.put("action","recuperar_contrasena");
            // The address is sent as typed, with no check on the client.
            params.put("email",strings[1]);

            response = httpJsonParser.makeHttpRequest(strings[0],"POST",params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A null response throws NullPointerException here, which is caught below as no
                // connection.
                JSONObject resposta = response.getJSONArray("resposta").getJSONObject(0);
                String missatge = resposta.getString("missatge");
                String type = resposta.getString("type");

                TextView resposta_server = (TextView) view.findViewById(R.id.txt_resposta);
                resposta_server.setText(missatge);
                resposta_server.setPadding(10,10,10,10);
                // Exact, case-sensitive match on "SUCCESS"; any other type keeps the email and
                // uses the error colour.
                if(type.equals("SUCCESS")) {
                    resposta_server.setBackgroundColor(Color.rgb(69, 197, 13));
                    ((EditText)view.findViewById(R.id.edit_email)).setText("");
                }
                else
                    resposta_server.setBackgroundColor(Color.rgb(226, 74, 12));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Snackbar.make(view, "Sin conexión", Snackbar.LENGTH_SHORT).setAction("", null).show();
            }
        }
    }
}
