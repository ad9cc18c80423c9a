/*
 * Shows the current user's photo, name and balance points, and handles the account screen's
 * buttons. Upgrade and coin purchase clicks go to the host activity through
 * OnMyAccountFragmentListener, while the offer wall, credit conversion and balance refresh are
 * handled here. onAttach captures the host as listener, and onCreateView binds the views and fills
 * them from the CurrentUser singleton. onActivityCreated then starts a LanraNiaPublisherAgent
 * brand connect session with this fragment as its state listener and wires the click handlers, so
 * it relies on the views bound earlier. The agent callbacks toggle the offer wall button and
 * refresh the balance text after an ad finishes.
 */
package com.calvalor.mapmyfriends.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanrania.sdk.android.BrandConnectParameters;
import com.lanrania.sdk.android.LanraNiaPublisherAgent;
import com.lanrania.sdk.android.listeners.OnBrandConnectStateChangedListener;
import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.helpers.FacebookHelper;
import com.calvalor.mapmyfriends.helpers.PicassoCircleTransform;
import com.calvalor.mapmyfriends.helpers.ToastHelper;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.service.WebserviceCall;

import java.util.HashMap;
import java.util.Map;

public class MyAccountFragment extends Fragment implements OnBrandConnectStateChangedListener {
    private TextView balanceTv;
    private Button upgradeToProBtn;
    private Button offerWallBtn;
    private Button buy100Btn;
    private Button buy500Btn;
    private Button buy1000Btn;
    private Button addCreditsBtn;
    private ImageView updateBalanceIv;
    private ImageView userPhotoIv;
    private TextView userNameTv;

    /**
     * Photo size in dp; onCreateView multiplies it by the display density to get the pixel size
     * passed to Picasso.
     */
    private final int ICON_WIDTH = 120;
    private final int ICON_HEIGHT = 120;
    private int iconDpWidth;
    private int iconDpHeight;

    /**
     * Static, so one agent reference is shared by every instance of this fragment; it is set in
     * onActivityCreated and checked for null before the offer wall is shown.
     */
    private static LanraNiaPublisherAgent mLanraNiaAgent;

    // We will need reference to an OnMyAccountFragmentListener so we know where to forward the button clicks.
    private OnMyAccountFragmentListener fragmentListener;

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    // Required empty public constructor
    public MyAccountFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnMyAccountFragmentListener; a failed cast is rethrown
        // with the activity's class name so the message names the wrong host.
        try {
            fragmentListener = (OnMyAccountFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName() + " must implement OnMyAccountFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; every forwarding click handler checks for null first, so no click
        // reaches a detached activity.
        fragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        userPhotoIv = (ImageView)view.findViewById(R.id.user_photo_iv);
        userNameTv = (TextView)view.findViewById(R.id.user_name_tv);
        balanceTv = (TextView)view.findViewById(R.id.balance_tv);
        updateBalanceIv = (ImageView)view.findViewById(R.id.update_balance_iv);
        upgradeToProBtn = (Button)view.findViewById(R.id.upgrade_to_pro_btn);
        offerWallBtn = (Button)view.findViewById(R.id.offer_wall_btn);
        buy100Btn = (Button)view.findViewById(R.id.buy_100_btn);
        buy500Btn = (Button)view.findViewById(R.id.buy_500_btn);
        buy1000Btn = (Button)view.findViewById(R.id.buy_1000_btn);
        addCreditsBtn = (Button)view.findViewById(R.id.add_credits_btn);

        // density is pixels per dp, e.g. 2.0 on a 320 dpi screen, giving 120 * 2.0 = 240 px per
        // side; the int cast drops any fractional pixel.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        iconDpWidth = (int) (ICON_WIDTH * scale);
        iconDpHeight = (int) (ICON_HEIGHT * scale);

        String photoUrl = FacebookHelper.getFacebookProfilePicture(getActivity(), CurrentUser.getInstance().getFBID(),
                FacebookHelper.PictureType.large);
        // Picasso loads the picture asynchronously, scales and center-crops it to the square pixel
        // size, then applies PicassoCircleTransform before setting it on the ImageView.
        Picasso.with(getActivity()).load(photoUrl).resize(iconDpWidth, iconDpHeight).centerCrop().transform(new PicassoCircleTransform()).into(userPhotoIv);

        CurrentUser currentUser = CurrentUser.getInstance();

        userNameTv.setText(currentUser.getName());
        // The same "Balance points: " prefix is written by every place that updates this view, so
        // a format change must be made in all of them.
        balanceTv.setText("Balance points: " + currentUser.getBalance());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLanraNiaAgent = LanraNiaPublisherAgent.getInstance(getActivity());
        Map<String, String> additionalParamters = new HashMap<String, String>();
        additionalParamters.put("androidappid", getString(R.string.facebook_app_id));
        // Passing this fragment as listener routes onInitSuccess, onInitFail, onAdFinished and
        // noMoreOffers here; the app id string goes along as the extra parameter androidappid.
        mLanraNiaAgent.initializeBrandConnect(getActivity(), getString(R.string.supersonic_app_key), CurrentUser.getInstance().getFBID(), this, additionalParamters);

        // Set the listener for when each button is clicked.
        offerWallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Offer wall", Toast.LENGTH_SHORT).show();
                // The toast is shown even when the agent is null; only the offer wall call is
                // skipped.
                if(mLanraNiaAgent != null) {
                    mLanraNiaAgent.showOfferWall(getActivity(), getString(R.string.supersonic_app_key), CurrentUser.getInstance().getFBID());
                }
            }
        });

        upgradeToProBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Simply forward the event to our OnMyAccountFragmentListener.
                if (fragmentListener != null) {
                    fragmentListener.onUpgradeToProClick();
                }
            }
        });

        buy100Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Simply forward the event to our OnMyAccountFragmentListener.
                if (fragmentListener != null) {
                    fragmentListener.onBuy100CoinsClick();
                }
            }
        });

        buy500Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Simply forward the event to our OnMyAccountFragmentListener.
                if (fragmentListener != null) {
                    fragmentListener.onBuy500CoinsClick();
                }
            }
        });

        buy1000Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Simply forward the event to our OnMyAccountFragmentListener.
                if (fragmentListener != null) {
                    fragmentListener.onBuy1000CoinsClick();
                }
            }
        });

        addCreditsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final NumberPicker input = new NumberPicker(getActivity());
                // Each notification credit costs 10 coins, so the upper bound uses integer
                // division: 257 coins allow at most 25 credits, and the dialog message shows the
                // same figure.
                input.setMaxValue(CurrentUser.getInstance().getBalance() / 10);
                input.setMinValue(1);

                new AlertDialog.Builder(getActivity())
                    .setTitle("Add notification credits")
                    .setMessage("You have " + CurrentUser.getInstance().getBalance() + " coins in your account, so you can add more " + (CurrentUser.getInstance().getBalance()/10) + " notification credits. (This process is irreversible.)")
                    .setView(input)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The chosen count is read when OK is pressed and captured as final
                            // for the callback, so the local update uses the same value that was
                            // sent.
                            final int value = input.getValue();
                            // The count is sent as a string, and local state is changed only if
                            // the server reports success.
                            WebserviceCall.updateCreditsAndBalance(String.valueOf(value), new WebserviceCall.WebserviceGetBoolCallback() {
                                @Override
                                public void onCallback(boolean success) {
                                    if (success) {
                                        int oldBalance = CurrentUser.getInstance().getBalance();
                                        int oldCredit = CurrentUser.getInstance().getNotify();

                                        // Mirrors the server change locally: with 257 coins and 3
                                        // credits chosen, balance becomes 257 - 3 * 10 = 227 and
                                        // notify grows by 3.
                                        CurrentUser.getInstance().setBalance(oldBalance-value*10);
                                        CurrentUser.getInstance().setNotify(value+oldCredit);

                                        // post queues the text update on the UI thread that owns
                                        // balanceTv, so it is applied there whatever thread runs
                                        // this callback.
                                        balanceTv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                balanceTv.setText("Balance points: " + CurrentUser.getInstance().getBalance());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
            }
        });

        updateBalanceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes by logging in again with the stored token; on success the text is
                // rewritten from the balance CurrentUser holds after the login.
                WebserviceCall.loginUser(VFacebook.getInstance().getToken(), "true", new WebserviceCall.LoginCallBack() {
                    @Override
                    public void success() {
                        balanceTv.setText("Balance points: " + CurrentUser.getInstance().getBalance());
                    }
                });
            }
        });
    }

    // Updates the balance TextView.
    public void setBalance (int balance) {
        // Shows the given value only; CurrentUser is not changed, and balanceTv must already be
        // bound by onCreateView.
        balanceTv.setText("Balance points: " + balance);
    }

    /**
     * Implemented by the host activity, which receives the upgrade and coin purchase clicks this
     * fragment forwards.
     */
    public interface OnMyAccountFragmentListener {
        public void onUpgradeToProClick();
        public void onBuy100CoinsClick();
        public void onBuy500CoinsClick();
        public void onBuy1000CoinsClick();
    }

    @Override
    public void onInitSuccess(BrandConnectParameters brandConnectParameters) {
        // The offer wall button is enabled only when the init result reports at least one
        // available ad; zero ads leave it disabled.
        if(brandConnectParameters.getAvailableAds() > 0) {
            offerWallBtn.setEnabled(true);
        } else {
            offerWallBtn.setEnabled(false);
        }
    }

    @Override
    public void onInitFail(String errorMessage) {

    }

    @Override
    public void onAdFinished(String s, int i) {
        // After an ad finishes, the user is logged in again, this time with an empty second
        // argument, and on success the balance text is rewritten from CurrentUser.
        WebserviceCall.loginUser(VFacebook.getInstance().getToken(), "", new WebserviceCall.LoginCallBack() {
            @Override
            public void success() {
                balanceTv.setText("Balance points: " + CurrentUser.getInstance().getBalance());
            }
        });
    }

    @Override
    public void noMoreOffers() {
        // Called by the agent when no offers remain; only a toast is shown, and the button state
        // is left as it was.
        ToastHelper.showBaseToast(getActivity(), "No videos available");
    }
}
