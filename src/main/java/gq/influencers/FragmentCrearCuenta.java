/*
 * Provides the account sign-up screen: a button click reads the form, checks that both password
 * fields are equal, and starts a Registrar task that posts the data to the API URL with action
 * crear_cuenta. When the reply's first "resposta" entry has type OK, the task hides the keyboard,
 * greets the user and hands the email and username to the host activity through OnLogin. The click
 * handler writes the usuari and email fields and the task reads them later, while onAttach and
 * onViewCreated set the activity and keyboard manager the task uses.
 */
package gq.influencers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCrearCuenta extends Fragment {

    // Interface
    public interface OnLogin {
        /**
         * Called only after the server answers OK, with the email first and the username second; a
         * host activity that does not implement this interface is skipped silently.
         */
        public void onLoginInfo(String correu, String username);
    }

    /**
     * Root of the inflated layout, used by the click handler to read inputs and by every Snackbar.
     */
    View view;
    /**
     * Stored in onAttach and cast to OnLogin after a successful sign-up.
     */
    Activity activity;
    /**
     * Set in onViewCreated and used only to hide the keyboard after a successful reply.
     */
    InputMethodManager imm;
    /**
     * Written on every click and read when the reply arrives, so a second click before the first
     * reply overwrites both values.
     */
    String usuari;
    String email;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_crearcuenta, container, false);
        Button enviar = view.findViewById(R.id.txt_btn);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usuari = ((EditText) view.findViewById(R.id.edit_usuari)).getText().toString();
                email = ((EditText) view.findViewById(R.id.edit_email)).getText().toString();
                String contrasennya = ((EditText)view.findViewById(R.id.edit_contrasena)).getText().toString();
                String contrasennya2 = ((EditText) view.findViewById(R.id.edit_contrasena2)).getText().toString();
                String url_canal = ((EditText) view.findViewById(R.id.edit_url_canal)).getText().toString();
                String data_naixament = ((EditText) view.findViewById(R.id.edit_data_naix)).getText().toString();
                // The checkbox state is sent to the server as the string "1" or "0".
                boolean checkAutoload = ((CheckBox) view.findViewById(R.id.checkbox)).isChecked();
                String autoload;
                if(checkAutoload)
                    autoload = "1";
                else
                    autoload = "0";

                // Plain string equality, so two empty passwords also pass and are sent.
                if(contrasennya.equals(contrasennya2)) {
                    // The argument order is fixed: 0 URL, 1 user, 2 email, 3 password, 4 channel
                    // URL, 5 birth date, 6 autoload. doInBackground reads the arguments by these
                    // indices.
                    new Registrar().execute(getResources().getString(R.string.api_url), usuari, email, contrasennya, url_canal, data_naixament, autoload);
                } else {
                    Snackbar.make(view, "ERROR: las contraseñas no coinciden", Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Títol
        getActivity().setTitle("Crear cuenta");

        // Teclat
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /* ASYNCTASK REGISTRAR */

    private class Registrar extends AsyncTask<String, String, String> {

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
            params.put("action", "crear_cuenta");
            params.put("usuari", args[1]);
            params.put("email", args[2]);
            // The password goes to the server under the key "c".
            params.put("c", args[3]);
            params.put("url_canal", args[4]);
            params.put("data_naix", args[5]);
            params.put("autoload", args[6]);
            String url = args[0];
            response = httpJsonParser.makeHttpRequest(url, "POST", params);
            // Returns the fragment's usuari field, which onPostExecute receives as its parameter.
            return usuari;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String usuari) {
            try {
                // A null response makes this line throw NullPointerException, which is caught
                // below as no connection. Only element 0 of the "resposta" array is examined.
                JSONArray resposta_array = response.getJSONArray("resposta");
                JSONObject resposta = resposta_array.getJSONObject(0);

                // The comparison ignores case, so "ok" also counts as success; any other type
                // shows the long error message.
                if(resposta.getString("type").equalsIgnoreCase("OK")) {
                    // Amagar teclat
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Resposta al usuari
                    Snackbar.make(view, "Bienvenido @" + usuari, Snackbar.LENGTH_SHORT).setAction("", null).show();
                    // Onlogin
                    try {
                        OnLogin listener = (OnLogin) activity;
                        // Uses the fragment fields, not the task parameter, so these are the
                        // values from the latest click.
                        listener.onLoginInfo(email, FragmentCrearCuenta.this.usuari);
                    } catch (ClassCastException e){
                    }
                } else {
                    Snackbar.make(view, "ERROR: se ha producido un problema al crear la cuenta. Revisa los datos" +
                            " e intentalo de nuevo. Si sigue fallando, contacta con nosotros", Snackbar.LENGTH_LONG).setAction("", null).show();
                }

            } catch (JSONException e) {
                // Missing keys or a badly formed reply are only printed, and the user sees
                // nothing.
                e.printStackTrace();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Snackbar.make(view, "Sin conexión", Snackbar.LENGTH_SHORT).setAction("", null).show();
            }
        }

    }

}
