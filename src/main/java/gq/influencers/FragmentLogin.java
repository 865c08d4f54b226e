/*
 * Shows a login form, sends the typed email and password to the API in a background task, and
 * reports the reply with a Snackbar. A tap stores the email and starts DoLogin. DoLogin posts both
 * fields and, back on the main thread, hands the email and nickname to the host through OnLogin2
 * on success. The two links ask the host to open another screen through OnLogin. The host is
 * reached only by casting the activity saved in onAttach, so a host lacking an interface ignores
 * that event.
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
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {
    /**
     * Kept from the tap so onPostExecute, which runs later, can pass the same email to the host.
     */
    String email;
    View view;
    Activity activity;
    InputMethodManager imm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login,container,false);

        Button button = view.findViewById(R.id.txt_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = ((EditText)view.findViewById(R.id.edit_email)).getText().toString();
                String password = ((EditText)view.findViewById(R.id.edit_contrasena)).getText().toString();
                // Arguments by position are API URL, email and password, which doInBackground
                // reads as params[0], params[1] and params[2].
                new DoLogin().execute(getResources().getString(R.string.api_url),email,password);
            }
        });

        TextView textView = view.findViewById(R.id.link);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host activity doesn't implement OnLogin, the cast throws and the tap does
                // nothing.
                try {
                    ((FragmentLogin.OnLogin)activity).onLoginOpenFragment("CONTRA_PERDUDA");
                } catch (ClassCastException e) {
                }
            }
        });

        TextView textView1 = view.findViewById(R.id.link2);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((OnLogin)activity).onLoginOpenFragment("CREAR_COMPTE");
                } catch (ClassCastException e) {
                }
            }
        });

        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Iniciar sesión");
        // Set here, after the view exists and before any tap can start DoLogin, because
        // onPostExecute uses imm to hide the keyboard.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved for the listeners and DoLogin, which cast it to the callback interfaces.
        this.activity = activity;
    }

    private class DoLogin extends AsyncTask<String, String, String> {

        JSONObject response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Building Parameters
            HttpJsonParser httpJsonParser = new HttpJsonParser();

            Map<String, String> httpParams = new HashMap<>();
            httpParams.put("action", "login");
            // The email and password go out only as the results of MainActivity.md5, not as typed.
            httpParams.put("e", MainActivity.md5(params[1]));
            httpParams.put("c", MainActivity.md5(params[2]));

            // Getting JSON Object
            response = httpJsonParser.makeHttpRequest(params[0], "POST", httpParams);

            // The reply is left in the response field for onPostExecute; if makeHttpRequest
            // returned null, response.getJSONArray there throws the NullPointerException handled
            // as no connection.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Expects a reply shaped like {"resposta":[{"type":...,"nick":...}]}, and only the
                // first element is read.
                JSONArray array = response.getJSONArray("resposta");
                JSONObject object = array.getJSONObject(0);

                String type = object.getString("type");
                String nick = object.getString("nick");

                // Compruebo si ha iniciado sesión
                if (type.equalsIgnoreCase("SUCCESS")) {
                    // On success the keyboard is hidden before the welcome message, and the host
                    // gets the email kept from the tap plus the nickname from the reply.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    Snackbar.make(view, "Bienvenido @"+nick, Snackbar.LENGTH_SHORT).setAction("", null).show();

                    try {
                        ((OnLogin2)activity).onLoginInfo2(email, nick);
                    } catch (ClassCastException e) {}

                } else {
                    Snackbar.make(view, "ERROR: Email y/o contraseña incorrectos", Snackbar.LENGTH_SHORT).setAction("", null).show();
                }

            } catch (JSONException e) {
                // A malformed reply is only logged, with no message to the user.
                e.printStackTrace();
            } catch (NullPointerException e) { // Sense resposta: servidor caigut o sense internet
                Snackbar.make(view, "Sin conexión", Snackbar.LENGTH_SHORT).setAction("", null).show();
            }
        }
    }

    /**
     * Implemented by the host to open another screen; this fragment sends "CONTRA_PERDUDA" or
     * "CREAR_COMPTE".
     */
    public interface OnLogin {
        public void onLoginOpenFragment(String option);
    }

    /**
     * Implemented by the host to receive the email and nickname after a successful login.
     */
    public interface OnLogin2 {
        public void onLoginInfo2(@Nullable String email, @Nullable String nick);
    }
}
