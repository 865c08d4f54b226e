/*
 * Provides a search screen: when its button is pressed it reads the text typed in the search box,
 * hides the soft keyboard and passes the term to the host activity through
 * OnBuscar.onBuscarOpenFragment. The host is stored in onAttach, which must run before any click
 * can reach it.
 */
package gq.influencers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class FragmentBuscar extends Fragment {
    /**
     * The host activity implements this to receive the typed term; if the host does not implement
     * it, the cast below fails, the exception is caught and ignored, and the click does nothing.
     */
    public interface OnBuscar {
        public void onBuscarOpenFragment(String inputSelected);
    }

    Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_buscar, container, false);

        Button button = (Button) view.findViewById(R.id.txt_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is read at click time, so the term is whatever it holds then; an empty
                // box sends an empty string.
                EditText editText = (EditText) view.findViewById(R.id.edit_buscar);
                String term = editText.getText().toString();

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // Amaga el teclat

                try {
                    OnBuscar events = (OnBuscar) activity;
                    events.onBuscarOpenFragment(term);
                } catch (ClassCastException ex) { }
            }
        });

        return view;
    }

    // Posar títol a la barra
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Buscador");
    }

    // Aquest mètode carrega o inicialitza l'objecte activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
