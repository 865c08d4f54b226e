/*
 * Sends a contact form to the JSON API and shows the server's reply under the form. The button
 * handler reads the name, email and message and starts a Contacta task, which posts them with
 * action "contacta". onPostExecute writes the first entry of the "resposta" array into
 * txt_resposta and colours it by its type. A success clears the three fields, and no reply shows a
 * "Sin conexión" Snackbar.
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

public class FragmentContactar extends Fragment{

    /**
     * Kept so the task can reach the form after the request completes.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacta, container, false);
        ((Button) view.findViewById(R.id.txt_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usuari = ((EditText)view.findViewById(R.id.edit_usuari)).getText().toString();
                String email = ((EditText)view.findViewById(R.id.edit_email)).getText().toString();
                String mensaje = ((EditText)view.findViewById(R.id.edit_mensaje)).getText().toString();

                Snackbar.make(view,"Enviando...",Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();
                Contacta contacta = new Contacta();
                // Argument order matters: doInBackground reads the URL at index 0 and the user,
                // email and message at indexes 1 to 3.
                contacta.execute(getResources().getString(R.string.api_url),usuari,email,mensaje);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle("Contacta con nosotros");
    }

    private class Contacta extends AsyncTask<String, String, String>{
        JSONObject response;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();
            Map<String, String> params = new HashMap<>();
            params.put("action","contacta");
            params.put("usuari",strings[1]);
            params.put("email",strings[2]);
            params.put("mensaje",strings[3]);

            // No field is checked before sending, so empty inputs go out as empty strings.
            response = httpJsonParser.makeHttpRequest(strings[0],"POST",params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Only the first object of "resposta" is used.
                JSONObject resposta = response.getJSONArray("resposta").getJSONObject(0);
                String missatge = resposta.getString("missatge");
                String type = resposta.getString("type");

                TextView resposta_server = (TextView) view.findViewById(R.id.txt_resposta);
                resposta_server.setText(missatge);
                resposta_server.setPadding(10,10,10,10);
                // The type is compared without regard to case; any other value gets the error
                // colour and keeps the inputs.
                if(type.equalsIgnoreCase("SUCCESS")) {
                    resposta_server.setBackgroundColor(Color.rgb(69, 197, 13));
                    ((EditText)view.findViewById(R.id.edit_usuari)).setText("");
                    ((EditText)view.findViewById(R.id.edit_email)).setText("");
                    ((EditText)view.findViewById(R.id.edit_mensaje)).setText("");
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
