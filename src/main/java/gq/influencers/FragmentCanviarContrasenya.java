/*
 * Changes the user's password: the email comes from the "correu" argument, and a button press
 * reads the old password, the new one and its confirmation. Only when the last two match exactly
 * does Canvi post them to the server. Its onPostExecute then shows the server's message in a green
 * or red-orange box and clears the three fields on success. The view field is kept so the
 * background task can reach the widgets after onCreateView has returned.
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

public class FragmentCanviarContrasenya extends Fragment {
    private View view;
    /**
     * Read from the arguments in onCreateView, which needs a "correu" entry, and hashed into the
     * request's e field by Canvi.
     */
    String email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_canviar_contrasenya, container, false);

        Bundle bundle = getArguments();
        email = bundle.getString("correu");

        Button button = (Button) view.findViewById(R.id.txt_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) view.findViewById(R.id.edit_contrasena_antiga);
                String contrasena_antiga = editText.getText().toString();

                editText = (EditText) view.findViewById(R.id.edit_contrasena);
                String nova_contrasena = editText.getText().toString();

                editText = (EditText) view.findViewById(R.id.edit_contrasena2);
                String confirma_contrasena = editText.getText().toString();

                // Shown before the match check, so it appears even when the passwords differ and
                // the mismatch message follows it.
                Snackbar.make(view, "Procesando...", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();

                // The comparison is exact and case-sensitive: "abc" and "ABC" do not match, while
                // two empty fields do and are sent.
                if (confirma_contrasena.equals(nova_contrasena)) { // La contrasenya nova i la reintroduïda coincideixen

                    // Envia la contrasenya antiga i la nova al servidor
                    new Canvi().execute(getResources().getString(R.string.api_url),
                            contrasena_antiga, nova_contrasena);

                } else {
                    Snackbar.make(view, "La contraseña nueva y la confirmación no coinciden",
                            Snackbar.LENGTH_SHORT).setAction("", null).show();
                }

            }
        });


        return view;

    }

    // Posar títol a la barra
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Cambiar contraseña");
    }


    private class Canvi extends AsyncTask<String, String, String> {
        JSONObject response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> map = new HashMap<String, String>();
            map.put("action", "canvi_contrasenya");
            // ca holds MainActivity.md5 of the old password and e the md5 of the email, while c
            // carries the new password from params[2].
            map.put("ca", MainActivity.md5(params[1]));
            map.put("c", params[2]);
            map.put("e", MainActivity.md5(email));
            response = httpJsonParser.makeHttpRequest(params[0], "POST", map);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            String message, type;
            try {
                // Expects resposta to be an array whose first object has missatge and type; a null
                // response, as with no connection, throws NullPointerException here and reaches
                // the last catch.
                JSONObject object = response.getJSONArray("resposta").getJSONObject(0);
                message = object.getString("missatge"); //Canvi de contrasenya correcte o error
                type = object.getString("type"); // Mostra el missatge en verd o vermell

                TextView textView = view.findViewById(R.id.txt_resposta);

                textView.setText(message);
                textView.setPadding(10, 10, 10, 10);

                // Any type other than SUCCESS, compared ignoring case, is shown as a failure.
                if (type.equalsIgnoreCase("SUCCESS")) {//Mostra el missatge en verd

                    textView.setBackgroundColor(Color.rgb(69, 197, 13));

                    // Only a successful change empties the three fields; after a failure they keep
                    // what the user typed.
                    EditText editText = (EditText) view.findViewById(R.id.edit_contrasena_antiga);
                    editText.setText(""); //Requadres de text buits
                    editText = (EditText) view.findViewById(R.id.edit_contrasena);
                    editText.setText("");
                    editText = (EditText) view.findViewById(R.id.edit_contrasena2);
                    editText.setText("");


                } else {
                    textView.setBackgroundColor(Color.rgb(226, 74, 12)); //Mostra el missatge en vermell
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(view, "ERROR: respuesta inesperada del servidor", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Snackbar.make(view, "Sin conexión", Snackbar.LENGTH_SHORT).setAction("", null).show();
            }
        }
    }

}
