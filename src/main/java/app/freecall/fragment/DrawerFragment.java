/*
 * Builds the navigation drawer panel. It inflates the drawer layout, sends taps on five views to
 * the hosting activity through DrawerListener, and sets an asset font on the app-name label. It
 * also decides from stored user settings whether the menu banner ad container is shown and an ad
 * loaded. The host activity must implement DrawerListener, and the listener reference lives only
 * between onAttach and onDetach.
 */
package app.freecall.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.freecall.Application;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.google.android.gms.ads.AdView;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    private DrawerListener listener;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement DrawerListener, so
        // every hosting activity must implement it.
        listener = (DrawerListener) context;
    }


    @Override
    public void onClick(View view) {
        // Only the clicked view's id is passed on, so the host decides what each row does; the
        // same ids set up in onCreateView are the ones it must handle.
        listener.onDrawerListener(view.getId());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout ll_ads;
        AdView adView;

        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        view.findViewById(R.id.iv_menu).setOnClickListener(this);
        view.findViewById(R.id.rl_my_account).setOnClickListener(this);
        view.findViewById(R.id.rl_like_us).setOnClickListener(this);
        view.findViewById(R.id.rl_faqs).setOnClickListener(this);
        view.findViewById(R.id.rl_split_tunneling).setOnClickListener(this);


        ll_ads = view.findViewById(R.id.rl_ads);
        adView = view.findViewById(R.id.ad_view_menu);

        TextView tvAppNameDrawer = view.findViewById(R.id.tv_app_name_drawer);

        Typeface myCustomFont = Typeface.createFromAsset(requireActivity().getAssets(), "myfont/Hillstown-Condensed-for-noon.ttf");
        tvAppNameDrawer.setTypeface(myCustomFont);


        UserDefaults userDefaults = new UserDefaults(requireActivity().getApplicationContext());

        // When the tier value is 3 and the pin-based premium banner flag is off, the container
        // becomes INVISIBLE, which keeps its layout space. Otherwise it is shown only if the menu
        // banner flag is on, and if that flag is off its visibility stays as the layout sets it.
        // The ad loads only when the shared adRequest exists, so the container can be visible yet
        // empty.
        if (userDefaults.getIsFreeOrTrialOrPremium() == 3 && !userDefaults.getShowMainScreenBannerAdForPinBasedPremiumUser()) {
            ll_ads.setVisibility(View.INVISIBLE);
        } else {
            if (userDefaults.getDisplayMenuScreenBannerAd()) {
                ll_ads.setVisibility(View.VISIBLE);
                if (Application.getInstance().adRequest != null) {
                    adView.loadAd(Application.getInstance().adRequest);
                }
            }
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not keep the activity after detaching.
        listener = null;
    }


    public interface DrawerListener {
        void onDrawerListener(int viewId);
    }
}
