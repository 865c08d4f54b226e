/*
 * Account menu screen whose two buttons forward a choice to the host activity. Each tap casts the
 * activity saved in onAttach to OnMiCuenta and passes an option string. A host without that
 * interface makes the tap do nothing.
 */
package gq.influencers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FragmentMiCuenta extends Fragment {

    Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_mi_cuenta,container,false);

        Button button1 = v.findViewById(R.id.btn_categoritzar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((OnMiCuenta)activity).OnOptionsMiCuenta("CATEGORIZAR_VIDEOS");
                } catch (ClassCastException e) {
                }
            }
        });

        Button button2 = v.findViewById(R.id.btn_canvia_contrasenya);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((OnMiCuenta)activity).OnOptionsMiCuenta("CAMBIAR_CONTRASENA");
                } catch (ClassCastException e) {
                }
            }
        });

        return v;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved so the button listeners can reach the host, and those listeners can only fire
        // after attach.
        this.activity = activity;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Mi cuenta");
    }

    /**
     * The host receives "CATEGORIZAR_VIDEOS" or "CAMBIAR_CONTRASENA" from this screen's buttons
     * and decides what to open.
     */
    public interface OnMiCuenta {
        public void OnOptionsMiCuenta(String option);
    }
}
